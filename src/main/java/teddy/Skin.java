/*
 * Smooths and refines a triangle mesh. subdivide splits every triangle into four at its edge
 * midpoints. refine alternates Tessellation's connectivity refinement with drift passes that move
 * each non-fixed vertex part of the way toward a local centroid. A vertex on a seam moves only
 * along the seam. The isosurface term adds a zero vector, so only the centroid pull moves
 * vertices.
 */
package teddy;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Skin {

	public static void subdivide(Polyhedron h) {
		List vertices = new ArrayList();
		List edges = new ArrayList();
		List faces = new ArrayList();
		Face f;
		// mid_vertex is indexed by edge.index, which must equal each edge's position in h.edges,
		// as set_parameters sets it.
		Vertex[] mid_vertex = new Vertex[h.edges.size()];
		for (int i = 0; i < h.vertices.size(); i++) {
			vertices.add(h.vertices.get(i));
		}
		for (int i = 0; i < h.edges.size(); i++) {
			Edge e = (Edge) h.edges.get(i);
			mid_vertex[i] = e.mid_vertex();
			vertices.add(mid_vertex[i]);
			edges.add(new Edge(e.start, mid_vertex[i]));
			edges.add(new Edge(mid_vertex[i], e.end));
		}

		for (int i = 0; i < h.faces.size(); i++) {
			f = (Face) h.faces.get(i);
			// The corners and midpoints take turns around the face, 0 to 5, and the face is split
			// into the middle triangle 1-3-5 and the three corner triangles.
			Vertex v0 = f.get_vertex(0);
			Vertex v1 = mid_vertex[f.edges[0].index];
			Vertex v2 = f.get_vertex(1);
			Vertex v3 = mid_vertex[f.edges[1].index];
			Vertex v4 = f.get_vertex(2);
			Vertex v5 = mid_vertex[f.edges[2].index];
			Edge e13 = new Edge(v1, v3);
			Edge e35 = new Edge(v3, v5);
			Edge e51 = new Edge(v5, v1);
			// These are the half-edges made above, found through vertex adjacency rather than by
			// index.
			Edge e01 = v0.get_common_edge(v1);
			Edge e12 = v1.get_common_edge(v2);
			Edge e23 = v2.get_common_edge(v3);
			Edge e34 = v3.get_common_edge(v4);
			Edge e45 = v4.get_common_edge(v5);
			Edge e50 = v5.get_common_edge(v0);
			e01.seam = e12.seam = f.edges[0].seam;
			e23.seam = e34.seam = f.edges[1].seam;
			e45.seam = e50.seam = f.edges[2].seam;
			faces.add(new Face(e13, e35, e51));
			faces.add(new Face(e01, e51, e50));
			faces.add(new Face(e12, e23, e13));
			faces.add(new Face(e34, e45, e35));
			edges.add(e13);
			edges.add(e35);
			edges.add(e51);
		}
		// The original edges are unhooked from their endpoints so that vertex adjacency holds only
		// the new edges.
		for (int i = 0; i < h.edges.size(); i++) {
			Edge e = (Edge) h.edges.get(i);
			e.start.remove_edge(e);
			e.end.remove_edge(e);
		}
		h.vertices = vertices;
		h.edges = edges;
		h.faces = faces;
		h.set_parameters();
	}

	/**
	 * The schedule is fixed: five connectivity passes, five drift passes, one more connectivity
	 * pass, then five more drift passes.
	 */
	public static void refine(Polyhedron polyhedron) {
		for (int i = 0; i < 5; i++) {
			refine_mesh_connectivity(polyhedron);
		}
		for (int i = 0; i < 5; i++) {
			drift(polyhedron);
		}
		refine_mesh_connectivity(polyhedron);
		for (int i = 0; i < 5; i++) {
			drift(polyhedron);
		}
	}

	private static void refine_mesh_connectivity(Polyhedron h) {
		Tessellation.refine_mesh_connectivity(h);
		h.set_parameters();
	}

	public static void drift(Polyhedron h) {
		Vertex v;
		for (int i = 0; i < h.vertices.size(); i++) {
			v = (Vertex) h.vertices.get(i);
			if (!v.fixed)
				drift(h, v);
		}
		h.set_parameters();
	}

	/**
	 * A NaN offset is reported and skipped, so the vertex stays where it is.
	 */
	public static void drift(Polyhedron h, Vertex v) {
		Vector3 dv = get_vector_to_isosurface(v);
		Vector3 cv = get_vector_to_centroid(v);
		if (Double.isNaN(dv.x))
			System.out.println("dv = Nan");
		if (Double.isNaN(cv.x))
			System.out.println("cv = Nan");
		Vector3 d = Vector3.add(dv, cv);
		if (!Double.isNaN(d.x))
			v.add(d);
	}

	static Vector3 get_vector_to_centroid(Vertex v) {
		if (v.on_seam())
			return get_vector_to_centroid_on_seam(v);
		// The centroid is the edge-length-weighted mean of the surrounding edges' midpoints;
		// midpoints (1,0,0) with length 2 and (0,1,0) with length 1 give (2/3, 1/3, 0).
		Vertex centroid = new Vertex();
		List edges = v.get_surrounding_edges();
		double total_length = 0.0;
		for (int i = 0; i < edges.size(); i++) {
			Edge e = (Edge) edges.get(i);
			double length = e.length();
			centroid.add(Vector3.multiply(e.mid_vertex(), length));
			total_length += length;
		}
		centroid.multiply(1 / total_length);
		Vector3 ret = new Vector3(v, centroid);
		// The component along the vertex normal is removed, so the move stays in the tangent
		// plane, and only 0.3 of it is applied.
		ret = Vector3.subtract(ret, Vector3.multiply(v.normal, Vector3.dot_product(v.normal, ret)));
		double vector_to_centroid = 0.3;
		ret = Vector3.multiply(ret, vector_to_centroid);
		return ret;
	}

	static Vector3 get_vector_to_centroid_on_seam(Vertex v) {
		Vertex centroid = new Vertex();
		Vector sorrounding_vertices = v.get_sorrounding_vertices_on_seam();
		// A seam vertex needs exactly two seam neighbours; otherwise it does not move.
		if (sorrounding_vertices.size() != 2)
			return new Vector3(0.0, 0.0, 0.0);
		for (int i = 0; i < sorrounding_vertices.size(); i++) {
			centroid.add((Vertex) sorrounding_vertices.elementAt(i));
		}
		centroid.multiply(1 / (double) sorrounding_vertices.size());
		Vector3 seam_direction = new Vector3((Vertex) sorrounding_vertices.elementAt(sorrounding_vertices.size() - 1),
				(Vertex) sorrounding_vertices.elementAt(0));
		seam_direction.normalize();
		Vector3 ret = new Vector3(v, centroid);
		// Keeps only the part of the pull that runs along the line through the two neighbours,
		// scaled by 0.3.
		ret = Vector3.multiply(seam_direction, Vector3.dot_product(seam_direction, ret));
		double vector_to_centroid = 0.3;
		ret = Vector3.multiply(ret, vector_to_centroid);
		return ret;
	}

	static Vector3 get_vector_to_isosurface(Vertex v) {
		return new Vector3();
	}

	public static void init_bodyPolygon_and_bodyVertex(Polyhedron h, Polyhedron body) {
		if (h.vertices.size() != body.vertices.size())
			System.out.println("error in Skin.init_bodyPolygon_and_bodyVertex()");
		// Pairs vertices by position; a size mismatch is only printed, and if body has fewer
		// vertices, body.vertices(i) throws.
		for (int i = 0; i < h.vertices.size(); i++) {
			Vertex v = h.vertices(i);
			v.body_vertex = body.vertices(i);
			v.body_element = body.vertices(i);
		}
	}
}
