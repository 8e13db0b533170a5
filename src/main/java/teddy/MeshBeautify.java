package teddy;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evens out the inner vertices of a pattern piece's 2D mesh.
 */
public class MeshBeautify {

    /** How many smoothing sweeps one call makes. */
    static final int ITERATIONS = 10;

    /**
     * Laplacian smoothing: each vertex that is neither listed in constraints nor on the mesh's
     * border (an edge with a face on one side only) moves to the mean of its neighbours, one
     * vertex after another, ITERATIONS times over. A move that would flip or flatten one of the
     * vertex's faces is not made. Held and border vertices never move, so the outline stays as
     * it is.
     */
    public static void beautify_for_polyhedron2D(Polyhedron2D h, List constraints) {
	Map held = new IdentityHashMap();
	for (int i = 0; i < constraints.size(); i++) held.put(constraints.get(i), Boolean.TRUE);

	List movable = new ArrayList();
	for (int i = 0; i < h.vertices.size(); i++) {
	    Vertex2D v = h.vertices(i);
	    if (held.containsKey(v) || v.edges.size() == 0 || on_border(v)) continue;
	    movable.add(v);
	}

	for (int iteration = 0; iteration < ITERATIONS; iteration++) {
	    for (int i = 0; i < movable.size(); i++) {
		Vertex2D v = (Vertex2D) movable.get(i);
		Vertex2D mean = new Vertex2D(0, 0);
		for (int j = 0; j < v.edges.size(); j++) {
		    mean.add(((Edge2D) v.edges.get(j)).get_opposite_vertex(v));
		}
		mean.multiply(1.0 / v.edges.size());

		List faces = get_faces(v);
		double[] areas = new double[faces.size()];
		for (int j = 0; j < faces.size(); j++) areas[j] = ((Face2D) faces.get(j)).get_area();
		double x = v.x, y = v.y;
		v.x = mean.x;
		v.y = mean.y;
		for (int j = 0; j < faces.size(); j++) {
		    double area = ((Face2D) faces.get(j)).get_area();
		    if (area * areas[j] <= 0) {
			v.x = x;
			v.y = y;
			break;
		    }
		}
	    }
	}
    }

    private static boolean on_border(Vertex2D v) {
	for (int i = 0; i < v.edges.size(); i++) {
	    Edge2D e = (Edge2D) v.edges.get(i);
	    if (e.left_face == null || e.right_face == null) return true;
	}
	return false;
    }

    private static List get_faces(Vertex2D v) {
	List faces = new ArrayList();
	for (int i = 0; i < v.edges.size(); i++) {
	    Edge2D e = (Edge2D) v.edges.get(i);
	    if (e.left_face != null && !faces.contains(e.left_face)) faces.add(e.left_face);
	    if (e.right_face != null && !faces.contains(e.right_face)) faces.add(e.right_face);
	}
	return faces;
    }
}
