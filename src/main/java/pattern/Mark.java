/*
 * Holds a red mark line drawn on a piece. The stroke is resampled at spacing 10 and ends in an
 * arrowhead. paint draws a solid wide line, or a dotted one when the piece is reversed, with the
 * arrowhead at the last point. slide, scale and reverse move the stored points in place.
 */
package pattern;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

import teddy.Vector2;
import teddy.Vertex2D;

public 
class Mark {
public List points;	// stroke of the line
public Piece piece;
public static final int MARK_WIDTH = 6;

public Mark(Piece piece, List stroke)
{
	this.piece = piece;
    points = StrokeAnalyzer.resample(stroke, 10);
}
public
void paint(Graphics g)
{
 g.setColor(Color.red);
 if (!piece.reversed) {
  Graphics2.paint_wide_stroke(g, points,
	    		      MARK_WIDTH);
 } else {
  Graphics2.paint_wide_dotted_stroke(g, points,
                                     MARK_WIDTH);
 }
 // The arrow direction runs from the last point back to the third-last, so points needs at least
 // three entries.
 paint_arrow_head((Vertex2D)points.get(points.size()-1), new Vector2((Vertex2D)points.get(points.size()-1), (Vertex2D)points.get(points.size()-3)), g);
}
public
void paint_arrow_head(Vertex2D v, Vector2 vec, Graphics g)
{
    vec.normalize();
    Vector2 cross = Vector2.rotate90(vec);
    // The arrowhead's base is 20 units behind the tip, and its wings reach 10 units to each side.
    Vertex2D base = Vertex2D.translate(v, Vector2.multiply(vec, 20));
    Vertex2D v0 = Vertex2D.translate(base, Vector2.multiply(cross, 10));
    Vertex2D v1 = Vertex2D.translate(base, Vector2.multiply(cross, -10));
    Graphics2.drawWideLine(g, (int)v.x, (int)v.y, (int)v0.x, (int)v0.y, MARK_WIDTH);
    Graphics2.drawWideLine(g, (int)v.x, (int)v.y, (int)v1.x, (int)v1.y, MARK_WIDTH);
}
//******************************************************************
//      transformations
//******************************************************************
public
void slide(Vector2 dv) 
{
 for (int i = 0; i < points.size(); i++) {
  Vertex2D v = (Vertex2D)points.get(i);
  v.x += dv.x;
  v.y += dv.y;
 }
}

public
void scale(Vertex2D center, double ratio) 
{
 for (int i = 0; i < points.size(); i++) {
  Vertex2D v = (Vertex2D)points.get(i);
  // Scales about center: with center 0 and ratio 2, x=5 becomes 10.
  v.x = center.x + (v.x - center.x)*ratio;
  v.y = center.y + (v.y - center.y)*ratio;
 }
}

public
void reverse(int axis_x) 
{
 for (int i = 0; i < points.size(); i++) {
  Vertex2D v = (Vertex2D)points.get(i);
  // Mirrors across the vertical line x=axis_x: with axis 50, x=30 becomes 70. The y values are
  // unchanged.
  v.x = axis_x - (v.x - axis_x);
 }
}
}
