package pattern;

import teddy.Vector2;
import teddy.Vertex2D;

public class Geometry {
 /**
  * Picks the intersection of the two circles closest to hint. It returns hint when the circles do
  * not cross at two points. That check also rules out zero r0 and d in the divisions below.
  */
 public
  static Vertex2D cross_of_two_circles(Vertex2D v0, double r0, Vertex2D v1,
				       double r1, Vertex2D hint)
	{

	double d = Vertex2D.distance(v0, v1);
	if(d >= r0 + r1 ||
	   r1 >= d + r0 ||
	   r0 >= r1 + d)
	  {
	    return hint;
	  }
	// Law of cosines: r0=3, r1=4, d=5 gives cos 0.6 and sin 0.8.
	double cos = (r0*r0 + d*d - r1*r1) / (2.0*r0*d);
	double sin = Math.sqrt(1 - cos*cos);
	Vector2 vec = new Vector2(v0, v1);
	Vertex2D base =
	  Vertex2D.translate(v0, Vector2.multiply(vec, r0 * cos / d));
	Vector2 cross_vec = Vector2.rotate90(vec);
	cross_vec.multiply(r0 * sin / d);
	Vertex2D p = Vertex2D.translate(base, cross_vec);
	Vertex2D q = Vertex2D.translate(base, Vector2.negate(cross_vec));

	if(Vertex2D.distance(p , hint) < Vertex2D.distance(q , hint))
	  {
	    return p;
	  }
	return q;
}
}
