package teddy;

/** A plane through a base point with a normal. */
public class Plane {
	public Vertex base;
	public Vector3 normal;

	public Plane(Vertex base, Vector3 normal) {
		this.base = base;
		this.normal = normal;
	}

	/** The plane through three points. */
	public Plane(Vertex v0, Vertex v1, Vertex v2) {
		this(v0, Vector3.normalize(Vector3.cross_product(new Vector3(v0, v1), new Vector3(v0, v2))));
	}

	/** Where the line meets the plane; null when it runs parallel to it. */
	public Vertex cross_point(Line line) {
		double d = Vector3.dot_product(normal, line.direction);
		if (d == 0)
			return null;
		double t = Vector3.dot_product(normal, new Vector3(line.base, base)) / d;
		return Vertex.translate(line.base, Vector3.multiply(line.direction, t));
	}
}
