/*
 * Draws a light-gray labelled bar centred at the bottom edge of the target panel. It appears
 * raised or sunken depending on pressed, and its rectangle is kept in bbox.
 */
package pattern;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ZoomControl{

    DrawPanel target;

		ZoomControl(DrawPanel target){

								  this.target = target;

								  }


					public	boolean pressed = false;

					public final static int	 WIDTH =70;
					public final static int	  HEIGHT=14;

					Rectangle bbox;


					public void	paint(Graphics g){

								  // The offset 35 is half of WIDTH, which centres the bar. The bar
								  // sits 2 pixels above the bottom edge.
								  int x = target.getSize().width/2-35;
												   											int y = target.getSize().height-HEIGHT-2;

												   											// bbox is rebuilt on every paint, so it follows
												   											// panel resizes and is null until the first paint.
												   											bbox = new Rectangle(x,y,WIDTH,HEIGHT);

														g.setColor(Color.lightGray);
						
														g.fillRect(bbox.x,bbox.y,bbox.width,bbox.height);

														g.draw3DRect(bbox.x,bbox.y,bbox.width,bbox.height,!pressed);

													 g.setColor(Color.black);

													 g.setFont(new Font("Helvetica",Font.PLAIN,12));
													   												   g.drawString("<- scale ->",bbox.x+7,bbox.y+12);
													   
													   }
				
		
}
