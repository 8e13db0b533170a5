package teddy;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sweater.Util;

/**
 * A path on the surface of a mesh. Each point is a Vertex kept together with the element it lies
 * on: a mesh vertex (the point is then that vertex itself), an edge or a face.
 *
 * A path built from a screen stroke runs face point, edge crossings, face point, edge crossings,
 * ...: every stroke point that hits the mesh becomes a point inside the face it hits, and between
 * two of them the path crosses the edges that the stroke passes over. Two consecutive points
 * always share a face, and the point after an edge point lies in the face on the other side of
 * that edge, which is how Remesh and LaplacianRemesh walk it. Points on edges and faces are new
 * vertices, not yet part of the mesh; they are kept a little away from the face corners so that
 * splitting the faces along the path gives no degenerate triangles.
 *
 * A path along seam edges (extend_and_get_surfacePath) holds mesh vertices only.
 */
public class SurfacePath {

	public boolean loop = false;

	List vertices = new ArrayList(); // the points
	List elements = new ArrayList(); // the Vertex, Edge or Face each point lies on

	// how close (as a fraction) a stroke point may come to the border of its face, and an edge
	// crossing to the ends of its edge
	static final double FACE_MARGIN = 0.05;
	static final double EDGE_MARGIN = 0.05;

	public SurfacePath() {
	}

	public SurfacePath(Polyhedron h, List stroke, CameraInterface camera, boolean loop) {
		this(h, stroke, camera, loop, false, null, null);
	}

	/**
	 * With snap_ends set, the path starts on the mesh vertex start_v instead of the first stroke
	 * point and ends on end_v instead of the last one.
	 */
	public SurfacePath(Polyhedron h, List stroke, CameraInterface camera, boolean loop,
			   boolean snap_ends, Vertex start_v, Vertex end_v) {
		this.loop = loop;

		// project the stroke points onto the mesh
		List hits = new ArrayList();
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D p = to_vertex2D(stroke.get(i));
			Hit hit = cast(h, p, camera);
			if (hit == null) {
				// an open path ends where the stroke leaves the mesh; a loop skips the miss
				if (!loop && hits.size() > 0) break;
				continue;
			}
			hit.keep_inside_face();
			hits.add(hit);
		}
		if (snap_ends) {
			if (start_v != null) {
				Hit hit = vertex_hit(start_v, camera);
				if (hits.size() > 0) hits.set(0, hit);
				else hits.add(hit);
			}
			if (end_v != null) {
				Hit hit = vertex_hit(end_v, camera);
				if (hits.size() > 1) hits.set(hits.size() - 1, hit);
				else hits.add(hit);
			}
		}
		if (hits.size() == 0) return;

		// connect them over the surface
		Hit prev = (Hit) hits.get(0);
		add_hit(prev);
		for (int i = 1; i < hits.size(); i++) {
			Hit next = (Hit) hits.get(i);
			List crossings = walk(prev, next, camera);
			// a stroke point that cannot be reached over the surface is left out
			if (crossings == null) continue;
			add_crossings(crossings);
			add_hit(next);
			prev = next;
		}
		// a loop crosses back into the face of its first point, which is not repeated
		if (loop && size() > 1) {
			List crossings = walk(prev, (Hit) hits.get(0), camera);
			if (crossings != null) add_crossings(crossings);
		}
	}

	//--------------------------------
	// points
	//--------------------------------
	public void add(Vertex v, Vertex parent) {
		vertices.add(v);
		elements.add(parent);
	}

	public void add(Vertex v, Edge edge) {
		vertices.add(v);
		elements.add(edge);
	}

	public void add(Vertex v, Face face) {
		vertices.add(v);
		elements.add(face);
	}

	public int size() {
		return vertices.size();
	}

	// indices wrap around, so a loop can be read one point past either end
	public Vertex getVertex(int i) {
		return (Vertex) vertices.get(Util.mod(i, vertices.size()));
	}

	Object getElement(int i) {
		return elements.get(Util.mod(i, elements.size()));
	}

	public boolean onVertex(int i) {
		return getElement(i) instanceof Vertex;
	}

	public boolean onEdge(int i) {
		return getElement(i) instanceof Edge;
	}

	public boolean onFace(int i) {
		return getElement(i) instanceof Face;
	}

	/** The mesh vertex the point lies on, or null if it is not on a vertex. */
	public Vertex getParentVertex(int i) {
		Object element = getElement(i);
		return element instanceof Vertex ? (Vertex) element : null;
	}

	/** The edge the point lies on, or null. */
	public Edge getEdge(int i) {
		Object element = getElement(i);
		return element instanceof Edge ? (Edge) element : null;
	}

	/** The face the point lies in, or null. */
	public Face getFace(int i) {
		Object element = getElement(i);
		return element instanceof Face ? (Face) element : null;
	}

	/** The surface normal at the point, from the face, edge or vertex it lies on. */
	public Vector3 getNormal(int i) {
		Object element = getElement(i);
		if (element instanceof Face) return ((Face) element).normal;
		if (element instanceof Edge) return ((Edge) element).get_normal();
		return ((Vertex) element).get_normal();
	}

	//--------------------------------
	// picking
	//--------------------------------
	/**
	 * The mesh vertex under the screen point: the corner nearest to where the view ray first hits
	 * the mesh. Off the mesh it is the vertex facing the camera whose screen position is nearest.
	 */
	public static Vertex pickVertex(Polyhedron h, Point p, CameraInterface camera) {
		Hit hit = cast(h, new Vertex2D(p), camera);
		if (hit != null) {
			Vertex closest = null;
			double min = Double.MAX_VALUE;
			for (int i = 0; i < 3; i++) {
				Vertex v = hit.face.get_vertex(i);
				double d = Vertex.distance(v, hit.point);
				if (d < min) {
					min = d;
					closest = v;
				}
			}
			return closest;
		}
		Vertex closest = null;
		Vertex closest_front = null;
		double min = Double.MAX_VALUE;
		double min_front = Double.MAX_VALUE;
		for (int i = 0; i < h.vertices.size(); i++) {
			Vertex v = h.vertices(i);
			double d = Vertex2D.distance(camera.local_coords_to_screen_coords(v), p);
			if (d < min) {
				min = d;
				closest = v;
			}
			if (d < min_front && camera.front_facing(v, v.get_normal())) {
				min_front = d;
				closest_front = v;
			}
		}
		return closest_front != null ? closest_front : closest;
	}

	/**
	 * The point where the view ray through the screen point first hits the mesh, as a new vertex
	 * carrying the normal of the face hit; null when the ray misses the mesh.
	 */
	public static Vertex getVertex_onFace(Polyhedron h, Point p, CameraInterface camera) {
		Hit hit = cast(h, new Vertex2D(p), camera);
		if (hit == null) return null;
		hit.point.normal = new Vector3(hit.face.normal);
		return hit.point;
	}

	//--------------------------------
	// seam lines
	//--------------------------------
	/**
	 * The chain of seam edges through edge, as a path of mesh vertices. The chain runs on through
	 * vertices where exactly two seam edges meet and stops at the ends and branchings of the seams;
	 * a chain that comes back to where it began is a loop (its first vertex is not repeated). Every
	 * edge taken is marked in visited, which is indexed by edge index.
	 */
	public static SurfacePath extend_and_get_surfacePath(Edge edge, boolean[] visited) {
		visited[edge.index] = true;
		List forward = new ArrayList();
		List backward = new ArrayList();
		boolean closed = extend_seam(edge, edge.end, edge.start, visited, forward);
		if (!closed) extend_seam(edge, edge.start, edge.end, visited, backward);

		SurfacePath path = new SurfacePath();
		for (int i = backward.size() - 1; i >= 0; i--) {
			Vertex v = (Vertex) backward.get(i);
			path.add(v, v);
		}
		path.add(edge.start, edge.start);
		path.add(edge.end, edge.end);
		for (int i = 0; i < forward.size(); i++) {
			Vertex v = (Vertex) forward.get(i);
			path.add(v, v);
		}
		path.loop = closed;
		return path;
	}

	/**
	 * Follows the seam on from v, away from edge, adding the vertices reached to chain. Returns
	 * true when it arrives at stop_v, which is not added.
	 */
	static boolean extend_seam(Edge edge, Vertex v, Vertex stop_v, boolean[] visited, List chain) {
		Edge prev = edge;
		while (true) {
			Edge next = next_seam_edge(v, prev);
			if (next == null || visited[next.index]) return false;
			visited[next.index] = true;
			v = next.get_opposite_vertex(v);
			if (v == stop_v) return true;
			chain.add(v);
			prev = next;
		}
	}

	// the other seam edge at v, when v has exactly two
	static Edge next_seam_edge(Vertex v, Edge prev) {
		Edge next = null;
		int count = 0;
		for (int i = 0; i < v.edges.size(); i++) {
			Edge e = (Edge) v.edges.get(i);
			if (!e.seam) continue;
			count++;
			if (e != prev) next = e;
		}
		if (count != 2) return null;
		return next;
	}

	//--------------------------------
	// building from a stroke
	//--------------------------------
	/** A stroke point on the mesh. */
	static class Hit {
		Vertex2D p;       // screen point
		Face face;        // face it lies in (for a vertex hit, one of the vertex's faces)
		Vertex point;     // position on the mesh
		Vertex on_vertex; // the mesh vertex for a vertex hit, else null
		double[] bary;    // barycentric coordinates in face (face hits)

		// moves the point away from the face's corners and edges
		void keep_inside_face() {
			double total = 0;
			for (int i = 0; i < 3; i++) {
				if (bary[i] < FACE_MARGIN) bary[i] = FACE_MARGIN;
				total += bary[i];
			}
			Vertex v = new Vertex();
			for (int i = 0; i < 3; i++) {
				bary[i] /= total;
				v.add(Vector3.multiply(face.get_vertex(i), bary[i]));
			}
			point = v;
		}
	}

	static Vertex2D to_vertex2D(Object o) {
		if (o instanceof Point) return new Vertex2D((Point) o);
		return (Vertex2D) o;
	}

	/** The nearest hit of the view ray through p on the faces of h, or null. */
	static Hit cast(Polyhedron h, Vertex2D p, CameraInterface camera) {
		Vertex origin = camera.screen_coords_to_local_coords(p);
		Vector3 dir = camera.get_camera_lay(p);
		Hit best = null;
		double best_t = Double.MAX_VALUE;
		for (int i = 0; i < h.faces.size(); i++) {
			Face face = h.faces(i);
			Vertex v0 = face.get_vertex(0);
			Vertex v1 = face.get_vertex(1);
			Vertex v2 = face.get_vertex(2);
			Vector3 e1 = new Vector3(v0, v1);
			Vector3 e2 = new Vector3(v0, v2);
			Vector3 pv = Vector3.cross_product(dir, e2);
			double det = Vector3.dot_product(e1, pv);
			if (det == 0) continue;
			Vector3 tv = new Vector3(v0, origin);
			double u = Vector3.dot_product(tv, pv) / det;
			if (u < 0 || u > 1) continue;
			Vector3 qv = Vector3.cross_product(tv, e1);
			double w = Vector3.dot_product(dir, qv) / det;
			if (w < 0 || u + w > 1) continue;
			double t = Vector3.dot_product(e2, qv) / det;
			// the line is taken whole; the smallest t is the hit nearest the viewer
			if (t < best_t) {
				best_t = t;
				best = new Hit();
				best.p = p;
				best.face = face;
				best.bary = new double[] { 1 - u - w, u, w };
			}
		}
		if (best == null) return null;
		best.point = Vertex.translate(origin, Vector3.multiply(dir, best_t));
		return best;
	}

	static Hit vertex_hit(Vertex v, CameraInterface camera) {
		Hit hit = new Hit();
		hit.p = camera.local_coords_to_screen_coords(v);
		hit.point = v;
		hit.on_vertex = v;
		hit.face = (Face) v.get_faces().get(0);
		return hit;
	}

	void add_hit(Hit hit) {
		if (hit.on_vertex != null) {
			add(hit.on_vertex, hit.on_vertex);
		} else {
			hit.point.normal = new Vector3(hit.face.normal);
			add(hit.point, hit.face);
		}
	}

	void add_crossings(List crossings) {
		for (int i = 0; i < crossings.size(); i++) {
			Object[] crossing = (Object[]) crossings.get(i);
			Vertex x = (Vertex) crossing[0];
			Edge edge = (Edge) crossing[1];
			x.normal = new Vector3(edge.get_normal());
			add(x, edge);
		}
	}

	static boolean arrived(Face f, Hit b) {
		if (f == b.face) return true;
		return b.on_vertex != null && f.contains(b.on_vertex);
	}

	/**
	 * The edge crossings (Object[]{Vertex, Edge}) met going over the surface from a to b: the
	 * surface is cut by the plane that holds the view rays through both screen points, and the
	 * walk goes from face to face along that cut, starting toward b, until it enters b's face.
	 * Returns null when b's face is not reached before the walk passes b on the screen, leaves the
	 * mesh or comes back on itself.
	 */
	static List walk(Hit a, Hit b, CameraInterface camera) {
		List crossings = new ArrayList();

		// the faces a starts in
		List start_faces = new ArrayList();
		if (a.on_vertex == null) start_faces.add(a.face);
		else start_faces.addAll(a.on_vertex.get_faces());
		for (int i = 0; i < start_faces.size(); i++) {
			if (arrived((Face) start_faces.get(i), b)) return crossings;
		}

		Vector3 normal = Vector3.cross_product(new Vector3(a.point, b.point), camera.get_camera_lay(a.p));
		Vector2 screen_vec = new Vector2(a.p, b.p);
		double screen_length2 = Vector2.dot_product(screen_vec, screen_vec);
		if (normal.length() == 0 || screen_length2 == 0) return null;

		// leave the start through the crossed edge that lies furthest toward b
		Face f = null;
		Edge entry = null;
		Vertex first = null;
		double max = 0;
		for (int i = 0; i < start_faces.size(); i++) {
			Face g = (Face) start_faces.get(i);
			for (int j = 0; j < g.edges.length; j++) {
				Edge e = g.edges[j];
				if (a.on_vertex != null && e.contains(a.on_vertex)) continue;
				Vertex x = crossing_point(e, a.point, normal);
				if (x == null) continue;
				double s = screen_progress(x, a.p, screen_vec, screen_length2, camera);
				if (s > max) {
					max = s;
					first = x;
					entry = e;
					f = e.get_opposite_face(g);
				}
			}
		}
		if (first == null) return null;
		crossings.add(new Object[] { first, entry });

		Set visited = new HashSet();
		while (f != null && !arrived(f, b)) {
			if (!visited.add(f)) return null;
			Edge exit = null;
			Vertex x = null;
			for (int j = 0; j < f.edges.length; j++) {
				Edge e = f.edges[j];
				if (e == entry) continue;
				x = crossing_point(e, a.point, normal);
				if (x != null) {
					exit = e;
					break;
				}
			}
			if (exit == null) return null;
			if (screen_progress(x, a.p, screen_vec, screen_length2, camera) > 1.5) return null;
			crossings.add(new Object[] { x, exit });
			entry = exit;
			f = exit.get_opposite_face(f);
		}
		if (f == null) return null;
		return crossings;
	}

	/**
	 * Where the plane (through base, with the given normal) crosses the edge, kept a little away
	 * from its ends; null when both ends are on the same side. An end on the plane counts as the
	 * positive side, so a triangle is crossed at two edges or none.
	 */
	static Vertex crossing_point(Edge e, Vertex base, Vector3 normal) {
		double s0 = Vector3.dot_product(normal, new Vector3(base, e.start));
		double s1 = Vector3.dot_product(normal, new Vector3(base, e.end));
		if ((s0 >= 0) == (s1 >= 0)) return null;
		double t = s0 / (s0 - s1);
		if (t < EDGE_MARGIN) t = EDGE_MARGIN;
		if (t > 1 - EDGE_MARGIN) t = 1 - EDGE_MARGIN;
		return Vertex.interpolate(e.start, e.end, t);
	}

	// how far x has come from a to b on the screen: 0 at a, 1 at b
	static double screen_progress(Vertex x, Vertex2D a, Vector2 screen_vec, double screen_length2,
				      CameraInterface camera) {
		Vertex2D xs = camera.local_coords_to_screen_coords(x);
		return Vector2.dot_product(new Vector2(a, xs), screen_vec) / screen_length2;
	}
}
