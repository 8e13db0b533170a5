package teddy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sweater.Util;

/**
 * Improves a triangle mesh's connectivity by edge swaps, splits and collapses, as rigid.Skin does
 * on the 2D mesh, toward edges of one length and vertices with six edges. Seam edges stay seams:
 * the halves of a split seam are seams, a seam edge is never swapped, and a collapse keeps the
 * seam lines joined and in place.
 */
public class Tessellation {

    static Polyhedron working_mesh;
    /** The edge length the pass aims at: the polyhedron's unit_length if set, else its mean edge length. */
    static double target_length;

    /**
     * One pass over the current edges, trying swap, then split, then collapse on each; the first
     * test that passes wins. Edges created during the pass are appended and visited too, and the
     * pass stops after four operations per starting edge. Indices and normals are left for the
     * caller's set_parameters. Returns the number of operations.
     */
    public static int refine_mesh_connectivity(Polyhedron h) {
	working_mesh = h;
	target_length = get_target_length(h);

	List edges = new ArrayList();
	for (int i = 0; i < h.edges.size(); i++)
	    if (h.edges(i) != null) edges.add(h.edges(i));

	int count = 0;
	int max_count = edges.size() * 4;

	for (int i = 0; i < edges.size(); i++) {
	    Edge edge = (Edge) edges.get(i);
	    if (!edge.disposed) {
		if (swap_valence_test(edge)) {
		    swap_edge(edge, edges);
		    count++;
		} else if (split_valence_test(edge)) {
		    split_edge(edge, edges);
		    count++;
		} else if (collapse_valence_test(edge)) {
		    collapse_edge(edge, edges);
		    count++;
		}
	    }
	    if (count >= max_count) break;
	}
	return count;
    }

    static double get_target_length(Polyhedron h) {
	if (h.unit_length > 0) return h.unit_length;
	double total = 0;
	for (int i = 0; i < h.edges.size(); i++) total += h.edges(i).length();
	if (h.edges.size() == 0) return 0;
	return total / h.edges.size();
    }

    /**
     * Edges missing a face are never split. Over 1.5 times the target length an edge splits;
     * between 1.25 and 1.5 times only if both opposite vertices have fewer than 6 edges.
     */
    static boolean split_valence_test(Edge edge) {
	if (edge.left_face == null || edge.right_face == null) return false;
	if (edge.length() < target_length * 1.25) return false;
	if (edge.length() > target_length * 1.5) return true;
	int v0_edges = edge.left_face.get_opposite_vertex(edge).edges.size();
	int v1_edges = edge.right_face.get_opposite_vertex(edge).edges.size();
	return v0_edges < 6 && v1_edges < 6;
    }

    /**
     * Edges with a fixed end, and edges the seams forbid (see get_kept_vertex), never collapse.
     * Over 0.75 times the target length no; under 0.5 yes once the neighbour check passes; in
     * between only if valences move closer to 6.
     */
    static boolean collapse_valence_test(Edge edge) {
	if (edge.start.fixed || edge.end.fixed) return false;
	if (edge.length() > target_length * 0.75) return false;
	if (get_kept_vertex(edge) == edge) return false;

	Vertex v0 = null;
	Vertex v1 = null;
	if (edge.left_face != null) v0 = edge.left_face.get_opposite_vertex(edge);
	if (edge.right_face != null) v1 = edge.right_face.get_opposite_vertex(edge);

	List around_start = new ArrayList();
	for (Iterator e = get_surrounding_vertices(edge.start).iterator(); e.hasNext();) {
	    Vertex p = (Vertex) e.next();
	    if (p != v0 && p != v1 && p != edge.end) around_start.add(p);
	}
	List around_end = new ArrayList();
	for (Iterator e = get_surrounding_vertices(edge.end).iterator(); e.hasNext();) {
	    Vertex p = (Vertex) e.next();
	    if (p != v0 && p != v1 && p != edge.start) around_end.add(p);
	}
	// Apart from the two opposite vertices, the ends must share no neighbour, and no neighbour
	// of one may be joined to a neighbour of the other; otherwise merging would duplicate edges
	// or fold the surface.
	for (int i = 0; i < around_start.size(); i++) {
	    Vertex p = (Vertex) around_start.get(i);
	    for (int j = 0; j < around_end.size(); j++) {
		Vertex q = (Vertex) around_end.get(j);
		if (p == q || p.get_common_edge(q) != null) return false;
	    }
	}

	if (edge.length() < target_length * 0.5) return true;

	int v0_edges = 0;
	int v1_edges = 0;
	if (v0 != null) v0_edges = v0.edges.size();
	if (v1 != null) v1_edges = v1.edges.size();
	int before = Math.abs(v0_edges - 6) + Math.abs(v1_edges - 6)
	    + Math.abs(edge.start.edges.size() - 6) + Math.abs(edge.end.edges.size() - 6);
	int after = Math.abs(v0_edges - 7) + Math.abs(v1_edges - 7)
	    + Math.abs(edge.start.edges.size() + edge.end.edges.size() - 4 - 6);
	return after < before;
    }

    /**
     * Which end a collapse of the edge keeps in place: null to merge both ends at the midpoint,
     * the edge itself when it must not collapse. Along a seam edge, an end where the seam does not
     * simply pass through (a seam end or junction) stays, and two such ends forbid the collapse.
     * Off the seams, an end on a seam stays, and two ends on seams forbid it, so that no seam is
     * pinched onto another point.
     */
    static Object get_kept_vertex(Edge edge) {
	int start_seams = count_seam_edges(edge.start);
	int end_seams = count_seam_edges(edge.end);
	boolean keep_start, keep_end;
	if (edge.seam) {
	    keep_start = start_seams != 2;
	    keep_end = end_seams != 2;
	} else {
	    keep_start = start_seams > 0;
	    keep_end = end_seams > 0;
	}
	if (keep_start && keep_end) return edge;
	if (keep_start) return edge.start;
	if (keep_end) return edge.end;
	return null;
    }

    static int count_seam_edges(Vertex v) {
	int n = 0;
	for (int i = 0; i < v.edges.size(); i++)
	    if (((Edge) v.edges.get(i)).seam) n++;
	return n;
    }

    static List get_surrounding_vertices(Vertex v) {
	List vertices = new ArrayList();
	for (int i = 0; i < v.edges.size(); i++)
	    vertices.add(((Edge) v.edges.get(i)).get_opposite_vertex(v));
	return vertices;
    }

    /**
     * Seam (and sharp) edges are never swapped. The quad around the edge must have all four
     * angles at the edge ends under 90 degrees; then the swap is made if it raises the smallest
     * angle by over 25 percent, refused if it lowers it below 80 percent, and otherwise made if it
     * brings valences closer to 6.
     */
    static boolean swap_valence_test(Edge edge) {
	if (edge.seam || edge.sharp) return false;
	if (edge.left_face == null || edge.right_face == null) return false;

	Vertex v0 = edge.left_face.get_opposite_vertex(edge);
	Vertex v1 = edge.right_face.get_opposite_vertex(edge);

	if (v0.get_common_edge(v1) != null) return false;

	if (get_angle(v0, edge.start, edge.end) >= Math.PI / 2) return false;
	if (get_angle(v0, edge.end, edge.start) >= Math.PI / 2) return false;
	if (get_angle(v1, edge.start, edge.end) >= Math.PI / 2) return false;
	if (get_angle(v1, edge.end, edge.start) >= Math.PI / 2) return false;

	double min_angle = min(get_angle(v0, edge.start, edge.end), get_angle(v0, edge.end, edge.start),
			get_angle(v1, edge.start, edge.end), get_angle(v1, edge.end, edge.start));
	double swapped_min_angle = min(get_angle(v0, v1, edge.end), get_angle(v0, v1, edge.start),
			get_angle(v1, v0, edge.end), get_angle(v1, v0, edge.start));
	if (swapped_min_angle > min_angle * 1.25) return true;
	if (swapped_min_angle < min_angle * 0.8) return false;

	int before = Math.abs(v0.edges.size() - 6) + Math.abs(v1.edges.size() - 6)
	    + Math.abs(edge.start.edges.size() - 6) + Math.abs(edge.end.edges.size() - 6);
	int after = Math.abs(v0.edges.size() - 5) + Math.abs(v1.edges.size() - 5)
	    + Math.abs(edge.start.edges.size() - 7) + Math.abs(edge.end.edges.size() - 7);
	return after < before;
    }

    private static double min(double a, double b, double c, double d) {
	return Math.min(Math.min(a, b), Math.min(c, d));
    }

    /** The angle at v1 between the directions to v0 and to v2, 0 to PI. */
    private static double get_angle(Vertex v0, Vertex v1, Vertex v2) {
	Vector3 vec0 = new Vector3(v1, v0);
	Vector3 vec1 = new Vector3(v1, v2);
	return Math.atan2(Vector3.cross_product(vec0, vec1).length(), Vector3.dot_product(vec0, vec1));
    }

    /** Replaces the edge by the other diagonal of the quad its two faces make. */
    private static void swap_edge(Edge edge, List dirty_edges) {
	Vertex v0 = edge.left_face.get_opposite_vertex(edge);
	Vertex v1 = edge.right_face.get_opposite_vertex(edge);

	Edge start_v0 = edge.left_face.get_opposite_edge(edge.end);
	Edge end_v0 = edge.left_face.get_opposite_edge(edge.start);
	Edge start_v1 = edge.right_face.get_opposite_edge(edge.end);
	Edge end_v1 = edge.right_face.get_opposite_edge(edge.start);

	Face left_face = edge.left_face;
	Face right_face = edge.right_face;

	Edge new_edge = new_edge(v0, v1);
	Face new_face0 = new Face(start_v1, new_edge, start_v0);
	Face new_face1 = new Face(end_v0, new_edge, end_v1);
	working_mesh.add(new_face0);
	working_mesh.add(new_face1);
	working_mesh.remove(left_face);
	working_mesh.remove(right_face);

	dirty_edges.add(new_edge);
    }

    /** A new edge, registered with the mesh, at rest at its present length. */
    private static Edge new_edge(Vertex start, Vertex end) {
	Edge edge = new Edge(start, end);
	edge.target_length = edge.length();
	working_mesh.add(edge);
	return edge;
    }

    /**
     * The halves keep the edge's seam and sharp flags and each takes half its target length. The
     * right face sees the edge reversed, so it gets the halves in the other order.
     */
    private static void split_edge(Edge edge, List dirty_edges) {
	Vertex mid_vertex = edge.mid_vertex();
	working_mesh.add(mid_vertex);

	Edge edge0 = new_edge(edge.start, mid_vertex);
	Edge edge1 = new_edge(mid_vertex, edge.end);
	edge0.seam = edge1.seam = edge.seam;
	edge0.sharp = edge1.sharp = edge.sharp;
	edge0.target_length = edge1.target_length = edge.target_length / 2;

	dirty_edges.add(edge0);
	dirty_edges.add(edge1);

	if (edge.left_face != null) split_edge_sub(edge.left_face, edge, edge0, edge1, mid_vertex, dirty_edges);
	if (edge.right_face != null) split_edge_sub(edge.right_face, edge, edge1, edge0, mid_vertex, dirty_edges);
    }

    private static void split_edge_sub(Face old_face, Edge edge, Edge edge0, Edge edge1, Vertex mid_vertex,
				       List dirty_edges) {
	int n = old_face.get_edge_index(edge);
	Edge mid_edge = new_edge(old_face.get_vertex(n + 2), mid_vertex);
	Face new_face0 = new Face(old_face.edges(n + 1), mid_edge, edge1);
	Face new_face1 = new Face(old_face.edges(n + 2), edge0, mid_edge);
	working_mesh.add(new_face0);
	working_mesh.add(new_face1);
	working_mesh.remove(old_face);

	dirty_edges.add(mid_edge);
    }

    private static void collapse_edge(Edge short_edge, List dirty_edges) {
	Object kept = get_kept_vertex(short_edge);
	if (kept == short_edge.start)
	    remove_a_short_edge(short_edge, short_edge.end, short_edge.start, dirty_edges);
	else if (kept == short_edge.end)
	    remove_a_short_edge(short_edge, short_edge.start, short_edge.end, dirty_edges);
	else
	    collapse_edge_center(short_edge, dirty_edges);
    }

    private static void collapse_edge_center(Edge short_edge, List dirty_edges) {
	Face left_face = short_edge.left_face;
	Face right_face = short_edge.right_face;
	List start_faces = Util.duplicate(short_edge.start.get_faces());
	List end_faces = Util.duplicate(short_edge.end.get_faces());
	Vertex new_vertex = short_edge.mid_vertex();
	new_vertex.fixed = short_edge.start.fixed;
	working_mesh.add(new_vertex);

	List edge_replace_list = new ArrayList();
	for (Iterator e = short_edge.start.edges.iterator(); e.hasNext();) {
	    Edge edge = (Edge) e.next();
	    if (edge == short_edge) continue;
	    register_replacement(edge_replace_list, edge, new_vertex, edge.get_opposite_vertex(short_edge.start),
				 dirty_edges);
	}
	for (Iterator e = short_edge.end.edges.iterator(); e.hasNext();) {
	    Edge edge = (Edge) e.next();
	    if (edge == short_edge) continue;
	    register_replacement(edge_replace_list, edge, new_vertex, edge.get_opposite_vertex(short_edge.end),
				 dirty_edges);
	}

	replace_faces(start_faces, left_face, right_face, edge_replace_list);
	replace_faces(end_faces, left_face, right_face, edge_replace_list);

	if (left_face != null) working_mesh.remove(left_face);
	if (right_face != null) working_mesh.remove(right_face);
    }

    /**
     * The deleted vertex merges into base_vertex, which stays where it is.
     */
    private static void remove_a_short_edge(Edge short_edge, Vertex deleted_vertex, Vertex base_vertex,
					    List dirty_edges) {
	Face left_face = short_edge.left_face;
	Face right_face = short_edge.right_face;
	List deleted_faces = Util.duplicate(deleted_vertex.get_faces());

	List edge_replace_list = new ArrayList();
	// base_vertex's own edges map to themselves, so an edge to a neighbour it already has is
	// reused, not duplicated.
	init_replacement(edge_replace_list, base_vertex);

	List deleted_edges = Util.duplicate(deleted_vertex.edges);
	for (Iterator e = deleted_edges.iterator(); e.hasNext();) {
	    Edge edge = (Edge) e.next();
	    if (edge == short_edge) continue;
	    register_replacement(edge_replace_list, edge, base_vertex, edge.get_opposite_vertex(deleted_vertex),
				 dirty_edges);
	}

	replace_faces(deleted_faces, left_face, right_face, edge_replace_list);

	if (left_face != null) working_mesh.remove(left_face);
	if (right_face != null) working_mesh.remove(right_face);
    }

    /** Swaps each face but the two beside the removed edge for its replaced copy. */
    private static void replace_faces(List faces, Face left_face, Face right_face, List edge_replace_list) {
	for (Iterator e = faces.iterator(); e.hasNext();) {
	    Face face = (Face) e.next();
	    if (face == left_face || face == right_face) continue;
	    working_mesh.add(replaced_face(face, edge_replace_list));
	    working_mesh.remove(face);
	}
    }

    /** The face again, in the same order, with each edge swapped for its replacement. */
    private static Face replaced_face(Face face, List edge_replace_list) {
	List edges = new ArrayList();
	for (int i = 0; i < face.edges.length; i++)
	    edges.add(get_corresponding_edge(face.edges(i), edge_replace_list));
	return new Face(edges);
    }

    /** The first match wins; edges not in the list come back unchanged. */
    private static Edge get_corresponding_edge(Edge edge, List edge_replace_list) {
	for (Iterator e = edge_replace_list.iterator(); e.hasNext();) {
	    Object[] objects = (Object[]) e.next();
	    if (edge == objects[0]) return (Edge) objects[1];
	}
	return edge;
    }

    private static void init_replacement(List edge_replace_list, Vertex base_vertex) {
	for (Iterator e = base_vertex.edges.iterator(); e.hasNext();) {
	    Edge edge = (Edge) e.next();
	    edge_replace_list.add(new Object[] {edge, edge});
	}
    }

    /**
     * Maps edge to an edge from start to end, reusing a matching target in the list or making
     * one. The target is a seam (or sharp) if any edge mapped onto it is.
     */
    private static void register_replacement(List edge_replace_list, Edge edge, Vertex start, Vertex end,
					     List dirty_edges) {
	for (Iterator e = edge_replace_list.iterator(); e.hasNext();) {
	    Object[] objects = (Object[]) e.next();
	    Edge new_edge = (Edge) objects[1];
	    if (new_edge.contains(start) && new_edge.contains(end)) {
		new_edge.seam |= edge.seam;
		new_edge.sharp |= edge.sharp;
		edge_replace_list.add(new Object[] {edge, new_edge});
		return;
	    }
	}
	Edge new_edge = new_edge(start, end);
	new_edge.seam = edge.seam;
	new_edge.sharp = edge.sharp;
	edge_replace_list.add(new Object[] {edge, new_edge});
	dirty_edges.add(new_edge);
    }
}
