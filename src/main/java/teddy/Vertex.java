package teddy;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A vertex of a 3D mesh: its position, the edges that meet at it (each Edge registers itself),
 * its normal, its flattened (u, v), and the links the program keeps to copies (child,
 * child_vertices: the patch vertices standing for it), to its pattern point and to its input
 * stroke vertex.
 */
public class Vertex extends Vector3 {
	public int index;
	public List edges = new ArrayList();
	public Vector3 normal = new Vector3();
	public double u, v;
	public boolean fixed;
	public boolean disposed;
	public boolean stitchPoint;
	public transient Vertex child;
	public List child_vertices = new ArrayList();
	public Vertex body_vertex;
	public Object body_element;
	Vertex2D patternCoord;
	Vertex inputVertex;

	public Vertex() {
	}

	public Vertex(double x, double y, double z) {
		super(x, y, z);
	}

	public Vertex(Vector3 v) {
		super(v);
	}

	/** A copy of v's position, normal and (u, v), with no edges. */
	public Vertex(Vertex v) {
		super(v);
		normal = new Vector3(v.normal);
		u = v.u;
		this.v = v.v;
	}

	/**
	 * The copy shares this vertex's edges until renew_network swaps in their copies; this.child
	 * points at it.
	 */
	public Vertex copy() {
		Vertex c = new Vertex(this);
		c.index = index;
		c.edges = new ArrayList(edges);
		c.fixed = fixed;
		c.disposed = disposed;
		c.stitchPoint = stitchPoint;
		c.child_vertices = child_vertices;
		c.patternCoord = patternCoord;
		c.inputVertex = inputVertex;
		child = c;
		return c;
	}

	public void renew_network() {
		for (int i = 0; i < edges.size(); i++)
			edges.set(i, ((Edge) edges.get(i)).child);
	}

	/** As Vector3's, but the sum of a vertex is a vertex (PNsubdivision sets positions from it). */
	public Vertex add2(Vector3 v) {
		return new Vertex(add(this, v));
	}

	public Vertex multiple(double d) {
		return new Vertex(multiply(this, d));
	}

	public void set_position(Vertex p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	public void translate_self(Vector3 vec) {
		add(vec);
	}

	public void setTextureCoord(double u, double v) {
		this.u = u;
		this.v = v;
	}

	public Vertex2D getPatternCoord() {
		return patternCoord;
	}

	public void setPatternCoord(Vertex2D p) {
		patternCoord = p;
	}

	/** Moves the pattern point this vertex has, or gives it one. */
	public void setPatternCoord(double x, double y) {
		if (patternCoord == null)
			patternCoord = new Vertex2D(x, y);
		else
			patternCoord.warp(new Vector2(x, y));
	}

	public Vertex getInputVertex() {
		return inputVertex;
	}

	public void setInputVertex(Vertex v) {
		inputVertex = v;
	}

	public void remove_edge(Edge e) {
		edges.remove(e);
	}

	public Edge get_common_edge(Vertex v) {
		for (int i = 0; i < edges.size(); i++) {
			Edge e = (Edge) edges.get(i);
			if (e.contains(v))
				return e;
		}
		return null;
	}

	public List get_faces() {
		List faces = new ArrayList();
		for (int i = 0; i < edges.size(); i++) {
			Edge e = (Edge) edges.get(i);
			if (e.left_face != null && !faces.contains(e.left_face))
				faces.add(e.left_face);
			if (e.right_face != null && !faces.contains(e.right_face))
				faces.add(e.right_face);
		}
		return faces;
	}

	/** The edges of the surrounding faces that do not touch this vertex. */
	public List get_surrounding_edges() {
		List faces = get_faces();
		List ring = new ArrayList();
		for (int i = 0; i < faces.size(); i++)
			ring.add(((Face) faces.get(i)).get_opposite_edge(this));
		return ring;
	}

	public Vector get_sorrounding_vertices_on_seam() {
		Vector vs = new Vector();
		for (int i = 0; i < edges.size(); i++) {
			Edge e = (Edge) edges.get(i);
			if (e.seam)
				vs.add(e.get_opposite_vertex(this));
		}
		return vs;
	}

	public boolean on_seam() {
		for (int i = 0; i < edges.size(); i++)
			if (((Edge) edges.get(i)).seam)
				return true;
		return false;
	}

	public boolean on_sharp() {
		for (int i = 0; i < edges.size(); i++)
			if (((Edge) edges.get(i)).sharp)
				return true;
		return false;
	}

	/** The mean of the surrounding faces' normals (the faces' own normals must be set). */
	public void set_normal() {
		normal = mean_normal(get_faces());
	}

	public Vector3 get_normal() {
		return normal;
	}

	/**
	 * The normal on face's side of the creases: the mean normal of the faces around this vertex
	 * that can be reached from face without crossing a sharp edge.
	 */
	public Vector3 get_sharp_normal(Face face) {
		List side = new ArrayList();
		side.add(face);
		for (int i = 0; i < side.size(); i++) {
			Face f = (Face) side.get(i);
			for (int j = 0; j < f.edges.length; j++) {
				Edge e = f.edges[j];
				Face g = e.get_opposite_face(f);
				if (e.contains(this) && !e.sharp && g != null && !side.contains(g))
					side.add(g);
			}
		}
		return mean_normal(side);
	}

	private static Vector3 mean_normal(List faces) {
		Vector3 n = new Vector3();
		for (int i = 0; i < faces.size(); i++)
			n.add(((Face) faces.get(i)).normal);
		n.normalize();
		return n;
	}

	public boolean same_position(Vector3 p) {
		return x == p.x && y == p.y && z == p.z;
	}

	public static double distance(Vector3 a, Vector3 b) {
		return new Vector3(a, b).length();
	}

	/** The point t of the way from a to b. */
	public static Vertex interpolate(Vector3 a, Vector3 b, double t) {
		return new Vertex(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
	}

	public static Vertex translate(Vector3 v, Vector3 vec) {
		return new Vertex(add(v, vec));
	}
}
