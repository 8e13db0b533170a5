package teddy;

import java.util.ArrayList;
import java.util.List;

import sweater.Util;

/**
 * Cuts the body along a loop: LaplacianRemesh.remesh_cut removes the part behind the loop and
 * leaves its resampled rim, and the hole is closed with a cap. The cap is meshed in the rim's
 * plane (GridMesh, as Inflation meshes a stroke) and its inner vertices are then placed by a
 * Laplacian (membrane) solve with the rim fixed, so the cap spans the rim smoothly.
 */
public class LaplacianCut {

    static int MAX_ITERATIONS = 500;

    public static void cut(Polyhedron h, SurfacePath path) {
	List rim = LaplacianRemesh.remesh_cut(h, path);
	// nothing was removed
	if (rim == null) return;
	List inner_vertices = close_hole(h, rim);
	smooth(inner_vertices, LaplacianExtrusion.get_average_edge_length(rim));
	h.set_parameters();
    }

    /**
     * Fills the hole inside the rim with triangles and returns the new vertices. The faces
     * around the hole run along the rim, so the cap runs against it.
     */
    static List close_hole(Polyhedron h, List rim) {
	List cap_rim = Util.reverse(rim);
	Vertex center = LaplacianExtrusion.get_center(rim);
	Vector3 normal = LaplacianExtrusion.get_hole_normal(rim);
	// x_vec and y_vec span the cap's plane, with x_vec x y_vec = normal, so the cap's rim runs
	// counter clockwise in 2D
	Vector3 x_vec = Vector3.cross_product(get_least_aligned_axis(normal), normal);
	x_vec.normalize();
	Vector3 y_vec = Vector3.cross_product(normal, x_vec);

	ArrayList points = new ArrayList();
	for (int i=0; i<cap_rim.size(); i++) {
	    Vector3 vec = new Vector3(center, (Vertex)cap_rim.get(i));
	    double[] p = {Vector3.dot_product(vec, x_vec), Vector3.dot_product(vec, y_vec)};
	    points.add(p);
	}

	List inner_vertices = new ArrayList();
	List mesh2D = GridMesh.create_mesh(points, LaplacianExtrusion.get_average_edge_length(rim));
	if (mesh2D == null) {
	    // the rim does not project to a simple polygon: close it with a fan around its centre
	    System.err.println("close the cut with a fan in LaplacianCut.java");
	    h.add(center);
	    inner_vertices.add(center);
	    for (int i=0; i<cap_rim.size(); i++) {
		LaplacianExtrusion.add_face((Vertex)cap_rim.get(i), (Vertex)cap_rim.get((i+1)%cap_rim.size()), center, h);
	    }
	    return inner_vertices;
	}
	List vertices2D = (List)mesh2D.get(0);
	List faces2D = (List)mesh2D.get(2);

	// the first cap_rim.size() mesh vertices are the rim's, in order
	List vertices3D = new ArrayList();
	for (int i=0; i<vertices2D.size(); i++) {
	    Vertex v;
	    if (i < cap_rim.size()) {
		v = (Vertex)cap_rim.get(i);
	    } else {
		double[] u = (double[])vertices2D.get(i);
		v = new Vertex(center);
		v.add(Vector3.multiply(x_vec, u[0]));
		v.add(Vector3.multiply(y_vec, u[1]));
		h.add(v);
		inner_vertices.add(v);
	    }
	    vertices3D.add(v);
	}
	// the triangles come counter clockwise
	for (int i=0; i<faces2D.size(); i++) {
	    int[] f = (int[])faces2D.get(i);
	    LaplacianExtrusion.add_face((Vertex)vertices3D.get(f[0]), (Vertex)vertices3D.get(f[1]),
					(Vertex)vertices3D.get(f[2]), h);
	}
	return inner_vertices;
    }

    /**
     * Moves each inner vertex to the mean of its neighbours, in turn (Gauss-Seidel), until no
     * vertex moves more than a millionth of unit_length or MAX_ITERATIONS passes are done. With
     * the rim fixed this solves the Laplace equation: the cap becomes a membrane over the rim.
     */
    static void smooth(List vertices, double unit_length) {
	for (int it=0; it<MAX_ITERATIONS; it++) {
	    double max_move = 0;
	    for (int i=0; i<vertices.size(); i++) {
		Vertex v = (Vertex)vertices.get(i);
		Vertex mean = new Vertex();
		for (int j=0; j<v.edges.size(); j++) {
		    mean.add(((Edge)v.edges.get(j)).get_opposite_vertex(v));
		}
		mean.multiply(1.0/v.edges.size());
		max_move = Math.max(max_move, Vertex.distance(v, mean));
		v.set_position(mean);
	    }
	    if (max_move < unit_length*1e-6) break;
	}
    }

    /** The coordinate axis most nearly perpendicular to normal. */
    static Vector3 get_least_aligned_axis(Vector3 normal) {
	double ax = Math.abs(normal.x), ay = Math.abs(normal.y), az = Math.abs(normal.z);
	if (ax <= ay && ax <= az) return new Vector3(1, 0, 0);
	if (ay <= az) return new Vector3(0, 1, 0);
	return new Vector3(0, 0, 1);
    }
}
