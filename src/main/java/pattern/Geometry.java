package pattern;

import teddy.Vector2;
import teddy.Vertex2D;

public class Geometry {
 /**
  * Picks the intersection of the two circles closest to hint. It returns hint when the circles do
  * not cross at two points. That check also rules out zero l0 and l2 in the divisions below.
  */
 public
  static Vertex2D cross_of_two_circles(Vertex2D v0, double l0, Vertex2D v1,
				       double l1, Vertex2D hint)
	{

	double l2 = Vertex2D.distance(v0, v1);
	if(l2 >= l0 + l1 ||
	   l1 >= l2 + l0 ||
	   l0 >= l1 + l2)
	  {
	    return hint;
	  }
	// Law of cosines: l0=3, l1=4, l2=5 gives cos 0.6 and sin 0.8.
	double cos = (l0*l0 + l2*l2 - l1*l1) / (2.0*l0*l2);
	double sin = Math.sqrt(1 - cos*cos);
	Vector2 vec = new Vector2(v0, v1);
	Vertex2D base =
	  Vertex2D.translate(v0, Vector2.multiply(vec, l0 * cos / l2));
	Vector2 cross_vec = Vector2.rotate90(vec);
	cross_vec.multiply(l0 * sin / l2);
	Vertex2D p = Vertex2D.translate(base, cross_vec);
	Vertex2D q = Vertex2D.translate(base, Vector2.negate(cross_vec));

	if(Vertex2D.distance(p , hint) < Vertex2D.distance(q , hint))
	  {
	    return p;
	  }
	return q;
}
}
