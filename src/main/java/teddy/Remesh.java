/*
 * Cuts a triangle mesh along a SurfacePath and remeshes the faces it crosses. First, each mesh
 * edge the path passes over is paired with the path points on it, and seam edges join consecutive
 * path points, grouped by the face they run through. Next, each crossed edge is split into a chain
 * of sub-edges. Then, for each touched face, find_loop walks its boundary and seam edges into
 * closed loops through find_next_edge. Each three-edge loop becomes a face and any other loop goes
 * to triangulate; the old face is then removed.
 */
package teddy;

import sweater.Util;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class Remesh {

	/**
	 * dead_edges collects the crossed original edges so that the loop search never walks along
	 * them.
	 */
	public static void remesh_no_loop(Polyhedron h, SurfacePath surfacePath) {
		List dead_edges = new ArrayList();
		Hashtable vertices_on_edge = new Hashtable();

		for (int i = 0; i < surfacePath.size(); i++) {
			if (surfacePath.onEdge(i)) {
				Edge e = surfacePath.getEdge(i);
				Vertex v = surfacePath.getVertex(i);
				List vs = new ArrayList();
				if (vertices_on_edge.containsKey(e)) {
					vs = (List) vertices_on_edge.get(e);
				} else {
					vertices_on_edge.put(e, vs);
					dead_edges.add(e);
				}
				vs.add(v);
			}
		}

		Face f;
		List faces = new ArrayList();
		Edge e;
		List fixed_vertices = new ArrayList();
		Vertex next_v, prev_v;
		prev_v = surfacePath.getVertex(0);

		f = surfacePath.getFace(0);
		faces.add(f);
		List boundary_edges = new ArrayList();

		h.add(prev_v);
		Hashtable edges_on_face = new Hashtable(); // key:polygon,value:edges list

		// The walk starts in face 0 and moves to the face across an edge each time a path point
		// lies on that edge; a point on an edge that is already a seam goes into fixed_vertices.
		for (int i = 1; i < surfacePath.size(); i++) { // create seam edges
			next_v = surfacePath.getVertex(i);
			h.add(next_v);
			e = new Edge(prev_v, next_v);
			e.seam = true;
			h.add(e);
			List vs = new ArrayList();
			if (edges_on_face.containsKey(f)) {
				vs = (List) edges_on_face.get(f);
			} else {
				edges_on_face.put(f, vs);
			}
			vs.add(e);
			if (surfacePath.onEdge(i)) {
				f = surfacePath.getEdge(i).get_opposite_face(f);
				if (!faces.contains(f))
					faces.add(f);
				if (surfacePath.getEdge(i).seam) {
					fixed_vertices.add(next_v);
				}
			}
			boundary_edges.add(e);
			prev_v = next_v;
		}

		// Sorts the points on each crossed edge by distance from e.start and chains them to e.end.
		// Example: points at distances 0.7 and 0.2 give start→p(0.2)→p(0.7)→end. The map value
		// becomes the list of new sub-edges, which keep the seam and sharp flags.
		Enumeration en = vertices_on_edge.keys();
		while (en.hasMoreElements()) {
			e = (Edge) en.nextElement();
			List vs = (List) vertices_on_edge.get(e);
			vs = sort_vertices_on_edge(vs, e.start);
			vs.add(e.end);
			prev_v = e.start;
			List new_edges = new ArrayList();
			for (int i = 0; i < vs.size(); i++) {
				next_v = (Vertex) vs.get(i);
				Edge new_e = new Edge(prev_v, next_v);
				new_edges.add(new_e);
				new_e.seam = e.seam;
				new_e.sharp = e.sharp;
				h.add(new_e);
				prev_v = next_v;
			}
			vertices_on_edge.put(e, new_edges);
		}

		for (int i = 0; i < faces.size(); i++) {
			f = (Face) faces.get(i);
			List edges = new ArrayList(); // list of edges of a face
			// Builds the face's boundary, swapping in the sub-edge chain for each crossed edge;
			// the chain is reversed when the face is not the edge's left face.
			for (int j = 0; j < 3; j++) {
				e = f.edges[j];
				if (vertices_on_edge.containsKey(e)) {
					List vs = (List) vertices_on_edge.get(e);
					if (e.left_face != f) {
						vs = Util.reverse(vs);
					}
					edges = Util.connect(edges, vs);
				} else {
					edges.add(e);
				}
			}
			List border_edges = (List) edges_on_face.get(f);
			border_edges = Util.connect(border_edges, border_edges);
			border_edges = Util.connect(border_edges, edges);

			List loops = new ArrayList();
			List visited = new ArrayList();
			// A loop starts at each boundary edge not yet visited and heads into the vertex it
			// shares with the next boundary edge.
			for (int j = 0; j < edges.size(); j++) {
				Edge e0 = (Edge) edges.get(j);
				Edge e1 = (Edge) edges.get(Util.mod(j + 1, edges.size()));
				if (!visited.contains(e0)) {
					List loop = find_loop(e0, e0.get_common_vertex(e1), f.normal, visited, dead_edges, border_edges,
							edges);
					loops.add(loop);
				}
			}
			for (int j = 0; j < loops.size(); j++) {
				List loop = (List) loops.get(j);
				for (int k = 0; k < loop.size(); k++) {
					e = (Edge) loop.get(k);
				}
				if (loop == null)
					System.out.println("loop null");
				if (loop.size() == 3) {
					Edge e0 = (Edge) loop.get(0);
					Edge e1 = (Edge) loop.get(1);
					Edge e2 = (Edge) loop.get(2);
					// On a null edge the method returns at once, without removing the remaining
					// faces or calling set_parameters.
					if (e0 == null || e1 == null || e2 == null) {
						System.err.println("edge == null");
						return;
					} else {
						h.add(new Face(e0, e1, e2));
					}
				} else {
					triangulate(h, loop, f);
				}
			}
			h.remove(f);
		}
		h.set_parameters();
		h.check_edges();
		return;
	}

	/**
	 * Sort.sort orders vs by the matching distances from base held in the parallel values list.
	 */
	static List sort_vertices_on_edge(List vs, Vertex base) {
		List values = new ArrayList();
		for (int i = 0; i < vs.size(); i++) {
			Vertex v = (Vertex) vs.get(i);
			values.add(new Double(Vertex.distance(base, v)));
		}
		return Sort.sort(vs, values);
	}

	/**
	 * Each edge taken is marked visited and dropped from border_edges, so later loops cannot reuse
	 * it. The walk ends when it comes back to base_e0 or finds no way on.
	 */
	static List find_loop(Edge base_e0, Vertex base_v, Vector3 normal, List visited, List dead_edges,
			List border_edges, List edges) {
		List loop = new ArrayList();
		Edge next_e;
		Edge e0 = base_e0;
		Vertex v = base_v;
		while (true) {
			loop.add(e0);
			visited.add(e0);
			border_edges.remove(e0);
			next_e = find_next_edge(e0, v, normal, dead_edges, border_edges, edges);
			if (next_e == base_e0) {
				return loop;
			} else if (next_e == null) {
				return loop;
			} else {
				v = next_e.get_opposite_vertex(v);
			}
			e0 = next_e;
		}
	}

	/**
	 * Candidates at v are the edges other than prev_edge that are not dead and are still in
	 * border_edges. With none, it goes back along prev_edge if that is still in border_edges, else
	 * returns null. With two, leaving a boundary edge picks the candidate that is off the
	 * boundary; otherwise it prefers e1 when e1 comes right after e0 in boundary order. Only the
	 * first two candidates are weighed.
	 */
	static Edge find_next_edge(Edge prev_edge, Vertex v, Vector3 normal, List dead_edges, List border_edges,
			List edges) {
		List outlets = new ArrayList();
		for (int i = 0; i < v.edges.size(); i++) {
			Edge e = (Edge) v.edges.get(i);
			if (e != prev_edge && !dead_edges.contains(e)) {
				if (border_edges.contains(e))
					outlets.add(e);
			}
		}

		if (outlets.size() == 0) {
			if (border_edges.contains(prev_edge))
				return prev_edge;
			else
				return null;
		} else if (outlets.size() == 1) {
			return (Edge) outlets.get(0);
		} else {
			if (outlets.size() > 2)
				System.err.println("too many outlets in Pop.find_next_edge");
			Edge e0 = (Edge) outlets.get(0);
			Edge e1 = (Edge) outlets.get(1);
			if (edges.contains(prev_edge)) {
				if (edges.contains(e0))
					return e1;
				return e0;
			} else if (edges.indexOf(e1) == Util.mod(edges.indexOf(e0) + 1, edges.size())) {
				return e1;
			} else {
				return e0;
			}
		}
	}

	static void triangulate(Polyhedron h, List loop, Face f) {
		Vector3 normal = f.normal;
		// Rotating the normal's components gives a helper vector; crossing it with the normal
		// yields axis_x in the face plane, and normal × axis_x gives axis_y.
		Vector3 axis_y = new Vector3(normal.y, normal.z, normal.x);
		Vector3 axis_x = axis_y.cross_product(normal);
		axis_y = normal.cross_product(axis_x);
		axis_x.normalize();
		axis_y.normalize();
		// Needs at least two edges. The first vertex recorded is the one the last edge shares with
		// the first edge, and each later vertex is the far end of the previous edge.
		Edge prev_edge = (Edge) loop.get(loop.size() - 1);
		Vertex prev_vertex = prev_edge.get_common_vertex((Edge) loop.get(loop.size() - 2));
		List vertices3d = new ArrayList();
		List vertices2d = new ArrayList();
		for (int i = 0; i < loop.size(); i++) {
			Edge edge = (Edge) loop.get(i);
			Vertex vertex = prev_edge.get_opposite_vertex(prev_vertex);
			vertices3d.add(vertex);
			Vertex2D vertex2d = new Vertex2D(axis_x.dot_product(vertex), axis_y.dot_product(vertex));
			// The index ties each 2D point to its place in vertices3d, which the triangle index
			// arrays refer to.
			vertex2d.index = i;
			vertices2d.add(vertex2d);
			prev_edge = edge;
			prev_vertex = vertex;
		}
		List triangles = Triangulation2.triangulate(vertices2d);
		for (int i = 0; i < triangles.size(); i++) {
			int[] triangle = (int[]) triangles.get(i);
			Vertex v0 = (Vertex) vertices3d.get(triangle[0]);
			Vertex v1 = (Vertex) vertices3d.get(triangle[1]);
			Vertex v2 = (Vertex) vertices3d.get(triangle[2]);
			Edge e0 = get_edge(v0, v1, h);
			Edge e1 = get_edge(v1, v2, h);
			Edge e2 = get_edge(v2, v0, h);
			Face next_f = new Face(e0, e1, e2);
			h.add(next_f);
		}
		h.set_parameters();
	}

	/**
	 * Reuses an edge the two vertices already share, so neighbouring triangles are joined by one
	 * edge.
	 */
	static Edge get_edge(Vertex v0, Vertex v1, Polyhedron h) {
		Edge result = v0.get_common_edge(v1);
		if (result == null) {
			result = new Edge(v0, v1);
			h.add(result);
		}
		return result;
	}
}
