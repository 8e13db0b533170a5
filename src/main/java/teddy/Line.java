/*
 * Straight 3D line with a base point and a direction; get_foot projects a point onto it.
 */
package teddy;

public class Line {

    public Vertex base;
    public Vector3 direction;

	Line () {
		base = new Vertex();
		direction = new Vector3();
	}
	
	public Line(Vertex _base, Vector3 _direction) {
		base = _base;
		direction = _direction;
		direction.normalize();
	}
	
	public Vertex get_foot(Vertex v) {
		// Because the constructor normalizes direction, t is the signed distance along the line.
		// For base (0,0,0), direction (1,0,0) and v (3,4,0): t = 3, and the foot is (3,0,0).
		double t = Vector3.dot_product(new Vector3(base, v), direction);
		return Vertex.translate(base, Vector3.multiply(direction, t));
	}
	
}
