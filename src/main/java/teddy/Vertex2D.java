package teddy;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import pattern.Piece;
import pattern.Seam;

/**
 * A 2D point of a stroke or of a pattern piece's mesh. As a mesh vertex it lists its edges; on a
 * piece's outline it knows the seams that end and start on it (prev_seam, next_seam) and the 3D
 * vertex it stands for.
 */
public class Vertex2D extends Vector2 {
	public int index;
	public boolean fixed;
	public List edges = new ArrayList();
	public Seam prev_seam, next_seam;
	public Piece piece;
	public transient Vertex2D child;
	Vertex vertex;
	boolean stitchPoint;

	public Vertex2D() {
	}

	public Vertex2D(double x, double y) {
		super(x, y);
	}

	public Vertex2D(Vector2 v) {
		super(v);
	}

	public Vertex2D(Point p) {
		super(p.x, p.y);
	}

	/** The copy keeps position, index and flags, but no edges; this.child points at it. */
	public Vertex2D copy() {
		Vertex2D v = new Vertex2D(x, y);
		v.index = index;
		v.fixed = fixed;
		v.piece = piece;
		v.vertex = vertex;
		v.stitchPoint = stitchPoint;
		child = v;
		return v;
	}

	/** Swaps the edges for their copies (see Edge2D.copy). */
	public void renew_network() {
		List new_edges = new ArrayList();
		for (int i = 0; i < edges.size(); i++)
			new_edges.add(((Edge2D) edges.get(i)).child);
		edges = new_edges;
	}

	public Point point() {
		return new Point((int) x, (int) y);
	}

	public void warp(Vector2 v) {
		x = v.x;
		y = v.y;
	}

	public void translate_self(Vector2 v) {
		add(v);
	}

	public boolean same_position(Vertex2D v) {
		return x == v.x && y == v.y;
	}

	/** Compares positions, not identity. */
	public boolean same(Vertex2D v) {
		return same_position(v);
	}

	public Vertex getVertex() {
		return vertex;
	}

	public void setVertex(Vertex v) {
		vertex = v;
	}

	public boolean getStitchPoint() {
		return stitchPoint;
	}

	public void setStitchPoint(boolean b) {
		stitchPoint = b;
	}

	public void remove_edge(Edge2D e) {
		edges.remove(e);
	}

	public Edge2D get_common_edge(Vertex2D v) {
		for (int i = 0; i < edges.size(); i++) {
			Edge2D e = (Edge2D) edges.get(i);
			if (e.contains(v))
				return e;
		}
		return null;
	}

	/** The seam of this vertex's two that ends on v. */
	public Seam get_common_seam(Vertex2D v) {
		if (next_seam != null && next_seam.get_opposite_vertex(this) == v)
			return next_seam;
		if (prev_seam != null && prev_seam.get_opposite_vertex(this) == v)
			return prev_seam;
		return null;
	}

	/** The other of the two seams that meet at this vertex. */
	public Seam get_opposite_seam(Seam seam) {
		return seam == prev_seam ? next_seam : prev_seam;
	}

	/** The outline normal at this vertex, from the seam of its piece that holds it. */
	public Vector2 get_normal() {
		for (int i = 0; piece != null && i < piece.seams.size(); i++) {
			Seam seam = (Seam) piece.seams.get(i);
			if (seam.get_target_point_index(this) != -1)
				return seam.get_target_point_normal(this);
		}
		return new Vector2(0, 0);
	}

	public double distance(Vector2 v) {
		return distance(this, v);
	}

	public static double distance(Vector2 a, Vector2 b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	public static double distance(Vector2 a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	public static double distance(Point a, Point b) {
		return a.distance(b);
	}

	public static Vertex2D mid_vertex(Vector2 a, Vector2 b) {
		return interporate(a, b, 0.5);
	}

	/** The point t of the way from a to b. */
	public static Vertex2D interporate(Vector2 a, Vector2 b, double t) {
		return new Vertex2D(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
	}

	public static Vertex2D translate(Vector2 v, Vector2 vec) {
		return new Vertex2D(v.x + vec.x, v.y + vec.y);
	}
}
