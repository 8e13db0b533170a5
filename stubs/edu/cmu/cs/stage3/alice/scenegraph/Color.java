// Stand-in for the outside scene-graph library's Color, written for this project from its callers:
// red, green and blue from 0 to 1.
package edu.cmu.cs.stage3.alice.scenegraph;

public class Color {
	public static final Color BLACK = new Color(0.0, 0.0, 0.0);
	public static final Color WHITE = new Color(1.0, 1.0, 1.0);
	public static final Color RED = new Color(1.0, 0.0, 0.0);
	public static final Color BLUE = new Color(0.0, 0.0, 1.0);

	public final double red, green, blue;

	public Color(double red, double green, double blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
