/*
 * Builds a light-gray AWT panel of command buttons for a DrawPanel, with a sunken border. Each
 * MyButton or MyCheckbox sends its own label text to buttonPressed when the mouse is pressed on
 * it. buttonPressed picks the operation to run on the target panel by that label. The constructor
 * adds only the "clear" button.
 */
package pattern;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;

import javax.swing.ButtonGroup;

import sweater.Model;
import sweater.Sweater;

import teddy.Inflate;

public class Buttons
	extends Panel
{
	DrawPanel target;
	public static Font font = new Font("Helvetica", Font.PLAIN, 12);

	public
	Buttons(DrawPanel target)
	{
		this.target = target;
		setLayout(new FlowLayout());
		setBackground(Color.lightGray);

		add(new MyButton("clear"));
	}
	/**
	 * Matching is exact and case-sensitive, and a label that matches no branch does nothing. The
	 * mode branches ("layout", "mergeSeam") flip a flag on the target and run the operation only
	 * when the flag has just turned on.
	 */
	public void buttonPressed(String name)
	{
		if(name.equals("clear"))
			target.clear();
			else
		if(name.equals("delete"))
			target.delete();
			else
		if(name.equals("reverse"))
			target.reverse();
			else
		if(name.equals("mirror"))
			target.flip();
			else
		if(name.equals("symmetry"))
		{
		target.symmetry();
		}
			else
		if(name.equals("laser"))
		{
		target.laser();
		}
			else

		if(name.equals("pieceSmoothing"))
		{
		target.piecesSmoothing();
		}
			else

		if(name.equals("mergeSeams"))
		{
		target.mergeSeams();
		}
			else
		if(name.equals("print"))
		{
		System.out.println("print");
			try
			{
				Print.print(target);
			}
		catch(PrinterException e)
		{
		e.printStackTrace();		
		}
		}
			else
		if(name.equals("layout"))
		{
		// Leaving layout mode only clears the flag; layout() runs only on entry.
		target.setLayoutMode(!target.isLayoutMode());
		if(target.isLayoutMode())
			target.layout();	
		}
			else
		if(name.equals("mergeSeam"))
		{
		target.setMergeSeamsMode(!target.isMergeSeamsMode());
		if(target.isMergeSeamsMode())
			target.mergeSeams();	
		}
			else
		if(name.equals("connector"))
		{
		target.setConnectorPaintMode(!target.isConnectorPaintMode());
		target.repaint();
		}
			else
		if(name.equals("setLength"))
		{
			// "setLength" acts on the model picked in Sweater.sweater, not on the target panel.
			Model m = Sweater.sweater.getPickedModel();
			Inflate.update_target_length(m);
		}
			else
		if(name.equals("meshBeautify"))
		{
			target.meshBeautify();
		}
	}

	public void paint(Graphics g)
	{
		Rectangle r = getBounds();
		g.setColor(Color.lightGray);
		// Passing false to draw3DRect draws the border lowered rather than raised.
		g.draw3DRect(0, 0, r.width, r.height, false);
	}

	class MyButton
		extends Button
	{
		MyButton(String label)
		{
			setFont(font);
			setLabel(label);
			// Mouse-press listeners fire the command as soon as the button is pressed, before it
			// is released.
			addMouseListener(
				new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						buttonPressed(getLabel());
					}
				}
			);
		}
	}
	class MyCheckbox
		extends Checkbox
	{
		MyCheckbox(String label, ButtonGroup group, boolean flag)
		{
			super(label, flag);
			setFont(font);
			setLabel(label);
			addMouseListener(
				new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						buttonPressed(getLabel());
					}
				}
			);
		}
	}
}
