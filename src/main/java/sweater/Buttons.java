/*
 * Builds the AWT button panel and routes clicks to actions on the Sweater instance. Each button
 * type calls buttonPressed with its own label on mouse press, and buttonPressed picks the action
 * by comparing that label with fixed strings. Most branches call a Sweater method or flip a mode
 * flag; some call a static routine from another class directly.
 */
package sweater;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import teddy.Inflate;
import teddy.StuffInflation;

/**
	The button panel
*/


public class Buttons extends Panel {
    public static Applet applet;
    Sweater target;
    TextField filename;

	public static Font font = new Font("Helvetica", Font.PLAIN, 12);

	public Buttons(Sweater target) {
		// store the arguments
		this.target = target;
		
		// set up our layout manager
		setLayout(new FlowLayout());

		// set the colours
		setBackground(Color.lightGray);


	    // the buttons
	    add(new MyButton("clear"));
	    // This label is matched next to "inflate" in buttonPressed, so it runs the same branch.
	    add(new MyButton("膨らます"));
        ButtonGroup modes = new ButtonGroup();

    }

    public void buttonPressed(String label) {

		System.out.println("buttonPressed");
	    if (label.equals("clear")) 			{ target.clear(); }
	    else if (label.equals("again")) 			{ target.again(); }
	    else if (label.equals("divide")) 			{ target.divide(); }
	    else if (label.equals("drift")) 			{ target.drift(); }
		else if (label.equals("adjust"))             { 
			// Flips the static flag held by AdjustmentInputStroke rather than any state on the
			// target.
			AdjustmentInputStroke.setAdjust(!AdjustmentInputStroke.isAdjust());

		}	
	    else if (label.equals("remesh")) { target.remesh(); }
	    else if (label.equals("tick")) 			{ target.tick(); }
	    else if (label.equals("laser")) 		{ target.laser(); }
	    else if (label.equals("delete")) 			{ target.delete(); }
	    else if (label.equals("remesh")) 			{ target.remesh(); }

	    else if (label.equals("ぷく")) 			{ target.inflate_debug(); }
	    else if (label.equals("inflate") || label.equals("膨らます") ) {
	     	// Acts on the picked model; the target lengths are updated before inflation, the same
	     	// order finishStroke in AddingParts uses.
	     	Model model = Sweater.sweater.getPickedModel();
			Inflate.update_target_length(model);
			target.inflate();

	    } 
	    else if (label.equals("seams")) 			{ target.makeSeams(); }
	    else if (label.equals("spread")) 			{ Flattening.ABF(target.getPickedModel(),true); }
		else if (label.equals("pressure")) { teddy.Inflate.pressure = !teddy.Inflate.pressure;  }
		else if (label.equals("convert")) { target.convert(); }
	   	else if (label.equals("UNDO")) { target.undo(); }
		else if (label.equals("stuff inflate")) { StuffInflation.StuffInflate( Sweater.sweater.getPickedModel() ); }
		else if (label.equals("modeling")) {
			// Each mode button toggles its flag, so a second press turns the mode back off.
			target.setModelingMode(  !target.isModelingMode() );

		}
		else if (label.equals("deforming")) {
			target.setDeformingMode(  !target.isDeformingMode() );
		}
		else if (label.equals("clearStroke")) {
			target.setClearStroke(  !target.isClearStroke() );
		}

		else if (label.equals("pull")){
			target.setPullMode(!target.isPullMode() );

		}else if(label.equals("print")){ 
			// A print failure is only logged, so the panel stays usable.
			try{ 
				Print.print(Sweater.jaliceFrame);
			}catch(PrinterException e){ 
				e.printStackTrace();
			}
		
		}else if(label.equals("AutoRotate")){ //here the auto rotation button
			// The stroke being drawn is replaced with an empty list before rotation starts.
			Sweater.sweater.stroke = new ArrayList();
			target.start_auto_rotation();


		}else if( label.equals("eye") ){ 
			// Eye and nose modes exclude each other: turning one on also switches the other off.
			target.setEyeMode( !target.isEyeMode() );
			if(target.isNoseMode())target.setNoseMode( false );
		}else if( label.equals("nose") ){ 
			target.setNoseMode( !target.isNoseMode() );
			if(target.isEyeMode())target.setEyeMode( false );

		}

	}

    /**
     * Draws a light gray 3D border around the whole panel; passing false draws it sunken.
     */
    public void paint(Graphics g) {
		Rectangle r = getBounds();
	
		g.setColor(Color.lightGray);
		g.draw3DRect(0+0, 0+0, r.width, r.height, false);
    }

    class MyRadioButton extends JRadioButton {
		MyRadioButton(String s, boolean b) {
	    	super(s, b);
			setLabel(s);
			setFont(font);
	    
			// Acts on mouse press instead of an action event, so the action fires when the button
			// goes down.
			addMouseListener(new MouseAdapter() {
		    	@Override
		    	public void mousePressed(MouseEvent e) { 
		    		buttonPressed( getLabel() );
		    	}
		    });
		}
    }


    class MyCheckbox extends Checkbox {
		MyCheckbox(String s, ButtonGroup group, boolean b) {
	    	super(s, b);
			setFont(font);
			setLabel(s);

			addMouseListener(new MouseAdapter() {
		    	@Override
		    	public void mousePressed(MouseEvent e) { 
					buttonPressed( getLabel() );
				}
		    });
		}
    }

    class MyButton extends Button {
		MyButton(String s) {
			setFont(font);
			setLabel(s);

			addMouseListener(new MouseAdapter() {
					@Override
		    	public void mousePressed(MouseEvent e) { 
		    		buttonPressed( getLabel() );
		    	}
		    });
		}
    }
}
