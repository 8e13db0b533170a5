/*
 * Draws wide and dashed lines by briefly swapping a Java2D stroke into the caller's Graphics. The
 * public helpers build a BasicStroke and pass it to draw, which sets it, draws one Line2D.Double,
 * then puts the previous stroke back; paint joins each pair of neighbouring points.
 */
package pattern;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.List;

import teddy.Vector2;

/**
 * Wide and dotted lines on an AWT Graphics, in its current colour.
 */
public class Graphics2 {

	public static void drawLine(Graphics g, int x0, int y0, int x1, int y1) {
		g.drawLine(x0, y0, x1, y1);
	}

	public static void drawWideLine(Graphics g, double x0, double y0, double x1, double y1, double width) {
		draw(g, new BasicStroke((float) width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND), x0, y0, x1, y1);
	}

	/** Joins the points of the stroke (Vertex2Ds) with wide lines. */
	public static void paint_wide_stroke(Graphics g, List stroke, int width) {
		paint(g, stroke, new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	}

	/** As paint_wide_stroke, in dashes. */
	public static void paint_wide_dotted_stroke(Graphics g, List stroke, int width) {
		// Dashes and gaps are both 2*width long, so width 3 gives 6 px on and 6 px off.
		paint(g, stroke, new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10,
				new float[] { 2 * width, 2 * width }, 0));
	}

	private static void paint(Graphics g, List stroke, Stroke line) {
		// A list of fewer than two points draws nothing.
		for (int i = 0; i < stroke.size() - 1; i++) {
			Vector2 p = (Vector2) stroke.get(i);
			Vector2 q = (Vector2) stroke.get(i + 1);
			draw(g, line, p.x, p.y, q.x, q.y);
		}
	}

	private static void draw(Graphics g, Stroke line, double x0, double y0, double x1, double y1) {
		// The cast throws ClassCastException unless g is a Graphics2D.
		Graphics2D g2 = (Graphics2D) g;
		// Restoring the old stroke keeps later drawing on g unaffected.
		Stroke old = g2.getStroke();
		g2.setStroke(line);
		g2.draw(new Line2D.Double(x0, y0, x1, y1));
		g2.setStroke(old);
	}
}
