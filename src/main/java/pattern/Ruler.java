/*
 * Draws a ruler along the top and right edges of the drawing panel at its current size, with tick
 * marks spaced by a shared static scale that adjustScale changes in place.
 */
package pattern;

import java.awt.Dimension;
import java.awt.Graphics;

import teddy.Vertex2D;

public class Ruler {

	static final int SCALE_LINE = 10;
	static final int SCALE_LINE_LONG = 15;
	/**
	 * Tick spacing in pixels, shared by every caller; adjustScale multiplies it, so a ratio of 2
	 * turns 20 into 40.
	 */
	static double scale = 20;
	
	static void paint(Graphics g) {
		paint_base_line(g);
	}

	private static void paint_base_line(Graphics g) {
		Dimension dimension = DrawPanel.getInstance().getSize();
		Vertex2D start = new Vertex2D(0, 0);
		Vertex2D end = new Vertex2D(dimension.getWidth(), 0);
		paint_line(g, start, end);
		int i;
		// Ticks step by scale from x=0 until past the width, and even indices get the long tick:
		// with scale 20, ticks at 0, 40 and 80 are 15 long, while those at 20 and 60 are 10.
		for (i = 0;; i++) {
			start = new Vertex2D(scale * i, 0);
			if (start.x > dimension.getWidth()) {
				break;
			}
			if (i % 2 == 0) {
				end = new Vertex2D(start.x, start.y + SCALE_LINE_LONG);
			} else {
				end = new Vertex2D(start.x, start.y + SCALE_LINE);
			}
			paint_line(g, start, end);
		}
		start = new Vertex2D(dimension.getWidth(), 0);
		end = new Vertex2D(dimension.getWidth(), dimension.getHeight());
		paint_line(g, start, end);
		for (i = 0;; i++) {
			start = new Vertex2D(dimension.getWidth(), scale * i);
			if (start.y > dimension.getHeight()) {
				break;
			}
			if (i % 2 == 0) {
				// Right-edge ticks grow toward negative x so they stay inside the panel.
				end = new Vertex2D(start.x - SCALE_LINE_LONG, start.y);
			} else {
				end = new Vertex2D(start.x - SCALE_LINE, start.y);
			}
			paint_line(g, start, end);
		}

	}

	private static void paint_line(Graphics g, Vertex2D start, Vertex2D end) {
		// Coordinates are truncated to int, not rounded.
		g.drawLine((int) start.x, (int) start.y, (int) end.x, (int) end.y);
	}

	public static void adjustScale(double ratio) {
		scale *= ratio;
	}
}
