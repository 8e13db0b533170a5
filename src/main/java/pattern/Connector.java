/*
 * Links two seams and draws the link as a gray curve between their midpoints. Creating a Connector
 * first deletes any connector already on either seam, then registers itself on both seams and in
 * the static DrawPanel.connectores list. delete undoes all three of those steps. paint rebuilds
 * the curve from the seams' current midpoints and normals each time. distance measures against the
 * last stroke built, so it is null until paint or set_stroke has run.
 */
package pattern;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.Vector2;
import teddy.Vertex2D;

public
class Connector {
private Seam seam0;
private Seam seam1;
private List stroke;
public static final int CONNECTOR_WIDTH = 4;

/**
 * Each seam holds at most one connector. Deleting the old one also clears the seam at its other
 * end.
 */
Connector(Seam seam0, Seam seam1)
{
	this.seam0 = seam0;
	this.seam1 = seam1;
	Connector c;
 	if(((c=seam0.getConnector()) != null) )
	{
	    c.delete();
	}

	if(((c=seam1.getConnector()) != null) )
   	{
      	c.delete();
   	}
	seam0.setConnector(this);
	seam1.setConnector(this);
	DrawPanel.connectores.add(this);
}
public void delete()
{
	seam0.setConnector(null);
	seam1.setConnector(null);
	DrawPanel.connectores.remove(this);
}
/**
 * Returns null for a seam that this connector does not join.
 */
public Seam get_opposite_seam(Seam seam)
{
	if (seam == seam0) return seam1;
	if (seam == seam1) return seam0;
	return null;
}
public 
void paint(Graphics g)
{
    g.setColor(Color.gray);
    Vertex2D p = seam0.get_mid_point();
    Vertex2D q = seam1.get_mid_point();

    Vector2 m = seam0.get_mid_point_normal();
    Vector2 n = seam1.get_mid_point_normal();
    set_stroke( p,q,m,n ,g);
    Graphics2.paint_wide_stroke(g, stroke, CONNECTOR_WIDTH);
}
public  
double distance(Point p)
{
	return StrokeAnalyzer.distance(stroke, new Vertex2D(p));
}
//************************************************************************
// connects the midpoints of the seams with a bezier curve
// whose control points are pushed out along the seam normals
//****************************************************************************

public 
void set_stroke(Vertex2D p, Vertex2D q, Vector2 m, Vector2 n, Graphics g)
{
	stroke = new ArrayList();
	// Scales the caller's normal vectors in place, so m and n are changed after the call.
	m.multiply(100);
    n.multiply(100);
    Vector2 a = new Vector2(q); // end points of the bezier curve
    Vector2 d = new Vector2(p);
    // The curve is v = a·t³ + b·t²(1−t) + c·t(1−t)² + d·(1−t)³, without the binomial 3 in the
    // middle terms. Putting 3a+n into b supplies it, so the effective control points are q+100n/3
    // and p+100m/3. At t=0.5 every weight is 1/8.
    Vector2 b = Vector2.add(Vector2.multiply(a, 3), n);
    Vector2 c = Vector2.add(Vector2.multiply(d, 3), m);
    stroke.add(new Vertex2D(p));
    

    // Gives 15 interior samples plus the two endpoints, 17 points in all, from p at t=0 to q at
    // t=1.
    final int STEP = 16;
    for(int i=1; i<STEP; i++)
    {
     	double t = (1.0 * i) / STEP;
     	double t0 = t*t*t;
     	double t1 = t*t*(1-t);
     	double t2 = t*(1-t)*(1-t);
     	double t3 = (1-t)*(1-t)*(1-t);

	 Vector2 v = Vector2.add(
	 	     Vector2.add(Vector2.multiply(a,t0),
		     Vector2.multiply(b,t1)),
		     Vector2.add(Vector2.multiply(c,t2),
		     Vector2.multiply(d,t3)));
	 stroke.add(new Vertex2D(v));
    }
    stroke.add(new Vertex2D(q));
}
public double getSeamLength()
{
	// Only seam0's length is used.
	return seam0.get_length();
}
public Seam getSeam0()
{
	return seam0;
}
public void setSeam0(Seam seam0)
{
	this.seam0 = seam0;
}
public Seam getSeam1()
{
	return seam1;
}
public void setSeam1(Seam seam1)
{
	this.seam1 = seam1;
}
public List getStroke()
{
	return stroke;
}

public void setStroke(List stroke)
{
	this.stroke = stroke;
}

}
