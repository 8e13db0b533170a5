/*
 * 2D line given by a base point and a direction that is not normalized; cross_point intersects two
 * such lines.
 */
package teddy;

public class Line2D {
	Vertex2D base;
	Vector2 direction;
	
	public Line2D(Vertex2D _base, Vector2 _direction){
		base = _base;
		direction = _direction;
	}
	
	public static Vertex2D cross_point(Line2D v, Line2D u){
		Vector2 v0 = v.base;
		Vector2 v1 = v.direction;
		Vector2 u0 = u.base;
		Vector2 u1 = u.direction;
		
		// Solves v0 + t·v1 = u0 + s·u1 with the inverse of a 2×2 matrix, returning null for
		// parallel lines. For v = (0,0)+t(1,0) and u = (2,−1)+s(0,1): det = −1, t = 2, point
		// (2,0).
		double a00 = v1.x, a01 = -u1.x;
		double a10 = v1.y, a11 = -u1.y;
		double b0 = u0.x - v0.x, b1 = u0.y - v0.y;
		
		double det = a00*a11 - a01*a10;
		if(det == 0)
			return null;
		double inv00 = a11 / det, inv01 = -a01/det;
		double inv10 = -a10/det, inv11 = a00/det;
		
		double t = inv00 * b0 + inv01*b1;
		double s = inv10 * b0 + inv11*b1;
		
		double x = v0.x + v1.x * t;
		double y = v0.y + v1.y * t;
		return new Vertex2D(x, y);
	}
}
