package teddy;

/** The line through two points. */
public class _Line2D {
	Vertex2D p, q;

	public _Line2D(Vertex2D p, Vertex2D q) {
		this.p = p;
		this.q = q;
	}

	/** The distance from v to the line. */
	public double distance(Vertex2D v) {
		Vector2 dir = new Vector2(p, q);
		return Math.abs(Vector2.cross_product(dir, new Vector2(p, v))) / dir.length();
	}
}
