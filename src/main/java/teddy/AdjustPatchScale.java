package teddy;

/**
 * Scales a flattened patch so that its pattern matches the body in size.
 */
public class AdjustPatchScale {

    /**
     * Multiplies every vertex's (u, v) by the patch's total 3D edge length over its total (u, v)
     * edge length, so the flattened edges are on average as long as the edges on the body. The
     * scaling is about (0, 0), where Piece.set_vertex_with_scale puts the panel's reference
     * point, so a patch flattened from the screen keeps its place relative to the others. The
     * shape in (u, v) is kept; only u and v change. A patch whose edges have no (u, v) length is
     * left as it is.
     */
    public static void adjust(Polyhedron patch) {
	double length3D = 0;
	double length2D = 0;
	for (int i = 0; i < patch.edges.size(); i++) {
	    Edge e = patch.edges(i);
	    length3D += e.length();
	    length2D += Math.hypot(e.end.u - e.start.u, e.end.v - e.start.v);
	}
	if (length2D == 0) return;
	double scale = length3D / length2D;

	for (int i = 0; i < patch.vertices.size(); i++) {
	    Vertex v = patch.vertices(i);
	    v.u *= scale;
	    v.v *= scale;
	}
    }
}
