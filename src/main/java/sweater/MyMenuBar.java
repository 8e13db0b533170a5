/*
 * Adds a File menu (load, save, print) and an Option menu (texture, wireframe, rendering piece
 * number), with every item reporting to this bar. actionPerformed chooses the action by comparing
 * the item's label text, so renaming an item means changing its branch as well. Most branches call
 * Sweater through target or the static Sweater.sweater. IO and printer errors are printed, not
 * thrown.
 */
package sweater;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.IOException;

public class MyMenuBar extends MenuBar implements ActionListener {
	Sweater target;

	MyMenuBar(Sweater target) {
		this.target = target;

		Menu menuFile = new Menu();
		menuFile.setLabel("File");
		this.add(menuFile);
		{
			menuFile.add(new MyMenuItem("load", this));
			menuFile.add(new MyMenuItem("save", this));
			menuFile.add(new MyMenuItem("print", this));
		}

		Menu menuOption = new Menu();
		menuOption.setLabel("Option");
		this.add(menuOption);
		{
			menuOption.add(new MyMenuItem("texture", this));
			menuOption.add(new MyMenuItem("wireframe", this));
			menuOption.add(new MyMenuItem("rendering piece number", this));
		}

	}

	/**
	 * Ignores events from anything that is not a MyMenuItem. Labels are compared exactly and the
	 * first equal branch wins.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source instanceof MyMenuItem) {
			String str = ((MyMenuItem) source).getLabel();

			if (str.equals("load")) {
				target.load();
			} else if (str.equals("save")) {
				try{
					target.save();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			} else if (str.equals("print")) {
				try{
					// The Sweater timer is turned off before the shared frame is printed.
					Sweater.sweater.timer.turn_off();
					Print.print(Sweater.jaliceFrame);
				}catch(PrinterException pe){
					pe.printStackTrace();
				}

			} else if (str.equals("exit")) {
				System.exit(0);
			} else if (str.equals("texture")) {
				target.texture();
			} else if (str.equals("wireframe")){
					target.style();
			} else if (str.equals("rendering piece number")){
				// Flips the current setting, so each click toggles piece numbers on or off.
				target.setRenderinPieceNumbers(!target.isRenderingPieceNumbers());
			} else if (str.equals("circle")){
				InputStrokeExample.drawCircle();
			} else if (str.equals("box")){
				InputStrokeExample.drawBox();
			}else if (str.equals("slender box")){
				InputStrokeExample.drawSlenderBox();
			}else if (str.equals("concave")){
				InputStrokeExample.drawConcave();
			}else if (str.equals("star")){
				InputStrokeExample.drawStar();
			}else if (str.equals("green check")){
				// The texture branches load an image by a relative path under texture and apply it
				// to the picked model.
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\check_big_clear.jpg"));
			}else if (str.equals("flower")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\flower.jpg"));
			}else if (str.equals("red")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\red.jpg"));
			}else if (str.equals("burberry check")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\burberry.png"));
			}else if (str.equals("teddy")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\teddy.jpg"));
			}else if (str.equals("black")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\black.png"));
			}else if (str.equals("blue")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\blue.png"));
			}else if (str.equals("pink")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\pink.png"));
			}else if (str.equals("yellow")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\yellow.png"));
			}else if (str.equals("brown")){
				Sweater.sweater.getPickedModel().setTexture(Sweater.jaliceFrame.getToolkit().getImage("texture\\brown.png"));}
			else if (str.equals("load texture")){
				Sweater.sweater.getPickedModel().loadTexture();
			}else if (str.equals("clear stroke")){
				target.setClearStroke(!target.isClearStroke());
			}
		}
	}

	/**
	 * Sets the label and the listener together, so each item dispatches through actionPerformed by
	 * its label.
	 */
	class MyMenuItem extends MenuItem {
		MyMenuItem(String title, ActionListener listener) {
			this.setLabel(title);
			this.addActionListener(listener);
		}
	}
}
