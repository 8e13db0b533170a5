package teddy;

import java.util.ArrayList;
import java.util.List;

import pattern.Seam;

/**
 * An edge of a 3D mesh. The constructor registers it with both end vertices; Face sets
 * left_face (the face whose cycle runs start to end) and right_face. A patch's edge points at the
 * body's edge it copies (parent_edge), which lists it among its child_edges.
 */
public class Edge {
	public int index;
	public Vertex start, end;
	public Face left_face, right_face;
	public boolean seam, sharp, disposed;
	public transient Edge child;
	public Edge parent_edge;
	public List child_edges = new ArrayList();
	public double target_length;
	public Edge2D common_edge2D;
	public Seam include_seam;

	private Edge() {
	}

	public Edge(Vertex start, Vertex end) {
		this.start = start;
		this.end = end;
		start.edges.add(this);
		end.edges.add(this);
	}

	public Edge(Vertex start, Vertex end, boolean sharp) {
		this(start, end);
		this.sharp = sharp;
	}

	/**
	 * The copy points at the same vertices and faces, without registering with them, until
	 * renew_network swaps in their copies; this.child points at it.
	 */
	public Edge copy() {
		Edge e = new Edge();
		e.index = index;
		e.start = start;
		e.end = end;
		e.left_face = left_face;
		e.right_face = right_face;
		e.seam = seam;
		e.sharp = sharp;
		e.disposed = disposed;
		e.parent_edge = parent_edge;
		e.child_edges = child_edges;
		e.target_length = target_length;
		e.common_edge2D = common_edge2D;
		e.include_seam = include_seam;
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
		return Vertex.distance(start, end);
	}

	public Vector3 vector3() {
		return new Vector3(start, end);
	}

	public Vertex mid_vertex() {
		return Vertex.interpolate(start, end, 0.5);
	}

	/** The mean of the normals of the faces on either side (an absent face is left out). */
	public Vector3 get_normal() {
		Vector3 n = new Vector3();
		if (left_face != null)
			n.add(left_face.normal);
		if (right_face != null)
			n.add(right_face.normal);
		n.normalize();
		return n;
	}

	public void move(Vector3 vec) {
		start.add(vec);
		end.add(vec);
	}

	public boolean contains(Vertex v) {
		return v == start || v == end;
	}

	public Vertex get_opposite_vertex(Vertex v) {
		if (v == start)
			return end;
		if (v == end)
			return start;
		return null;
	}

	public Vertex get_common_vertex(Edge e) {
		if (e.contains(start))
			return start;
		if (e.contains(end))
			return end;
		return null;
	}

	public Face get_opposite_face(Face f) {
		if (f == left_face)
			return right_face;
		if (f == right_face)
			return left_face;
		return null;
	}

	public void remove_face(Face f) {
		if (left_face == f)
			left_face = null;
		else if (right_face == f)
			right_face = null;
	}

	/** The other patch's edge on the same body edge, or null. */
	public Edge get_common_edge() {
		if (parent_edge == null)
			return null;
		for (int i = 0; i < parent_edge.child_edges.size(); i++) {
			Edge e = (Edge) parent_edge.child_edges.get(i);
			if (e != this)
				return e;
		}
		return null;
	}
}
