package teddy;

/**
 * An edge of a pattern piece's 2D mesh. The constructor registers it with both end vertices;
 * Face2D sets left_face and right_face. common_edge is the body's 3D edge it stands for.
 */
public class Edge2D {
	public int index;
	public Vertex2D start, end;
	public Face2D left_face, right_face;
	public boolean seam, disposed;
	public transient Edge2D child;
	public Edge common_edge;

	private Edge2D() {
	}

	public Edge2D(Vertex2D start, Vertex2D end) {
		this.start = start;
		this.end = end;
		start.edges.add(this);
		end.edges.add(this);
	}

	/** As Edge.copy. */
	public Edge2D copy() {
		Edge2D e = new Edge2D();
		e.index = index;
		e.start = start;
		e.end = end;
		e.left_face = left_face;
		e.right_face = right_face;
		e.seam = seam;
		e.disposed = disposed;
		e.common_edge = common_edge;
		child = e;
		return e;
	}

	public void renew_network() {
		start = start.child;
		end = end.child;
		if (left_face != null)
			left_face = left_face.child;
		if (right_face != null)
			right_face = right_face.child;
	}

	public double length() {
		return Vertex2D.distance(start, end);
	}

	/** The length on the body that this pattern length stands for (see Piece.scale). */
	public double length_from_pattern_to_3D() {
		return length() / pattern.Piece.scale;
	}

	public Vector2 vector2() {
		return new Vector2(start, end);
	}

	public boolean contains(Vertex2D v) {
		return v == start || v == end;
	}

	public Vertex2D get_opposite_vertex(Vertex2D v) {
		if (v == start)
			return end;
		if (v == end)
			return start;
		return null;
	}

	public Vertex2D get_common_vertex(Edge2D e) {
		if (e.contains(start))
			return start;
		if (e.contains(end))
			return end;
		return null;
	}

	public void remove_face(Face2D f) {
		if (left_face == f)
			left_face = null;
		else if (right_face == f)
			right_face = null;
	}

	/** The distance from p to the nearest point of this segment. */
	public double distance(Vertex2D p) {
		Vector2 vec = vector2();
		double l2 = Vector2.dot_product(vec, vec);
		double t = l2 == 0 ? 0 : Vector2.dot_product(vec, new Vector2(start, p)) / l2;
		return Vertex2D.distance(Vertex2D.interporate(start, end, Math.max(0, Math.min(1, t))), p);
	}

	/** True when the two segments cross; touching at an end does not count. */
	public boolean cross(Edge2D e) {
		return side(e.start) * side(e.end) < 0 && e.side(start) * e.side(end) < 0;
	}

	private double side(Vector2 p) {
		return Vector2.cross_product(vector2(), new Vector2(start, p));
	}
}
