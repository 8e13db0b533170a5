package teddy;

import java.util.ArrayList;
import java.util.List;

/**
 * Extrudes a part from a loop on the surface (the loop is the first stroke, the part's
 * silhouette the second). The loop is opened by LaplacianRemesh.remesh_extrusion, the stroke is
 * lifted onto a plane through the loop's centre that holds the surface normal and faces the
 * camera as far as it can (as sweater.Extrusion chooses it), and the loop is swept along the
 * lifted stroke: the two halves of the stroke are paired from the ends to the middle, each pair
 * gives one ring (the loop's shape turned to the pair's direction and scaled to its width), and
 * the middle of the stroke is the tip. Rings are stitched one to the next with
 * LaplacianRemesh.stitch, the tip closes the last one, and the new vertices are smoothed.
 */
public class LaplacianExtrusion {

    static int SMOOTHING_ITERATIONS = 3;
    static double SMOOTHING_WEIGHT = 0.5;
    static double SHRINK_BACK_WEIGHT = -0.53;

    /**
     * stroke holds the screen points (Vertex2D) of the silhouette, drawn from one side of the loop
     * out and back to the other side.
     */
    public static void extrude(Polyhedron h, SurfacePath loop, List stroke, CameraInterface camera) {
	// open the loop: the faces inside go, the resampled loop becomes the rim of the hole
	List base = LaplacianRemesh.remesh_extrusion(h, loop);
	if (base == null) return;

	Vertex center = get_center(base);
	Vector3 base_normal = get_hole_normal(base);
	double unit_length = get_average_edge_length(base);

	// drawing plane: holds the base normal and faces the camera; seen nearly head-on, the base
	// plane itself is used (as in sweater.Extrusion)
	Vector3 view = camera.get_camera_lay(camera.local_coords_to_screen_coords(center));
	Vector3 plane_normal = Vector3.cross_product(Vector3.cross_product(view, base_normal), base_normal);
	plane_normal.normalize();
	Plane plane;
	if (Vector3.dot_product(view, base_normal) > -0.7) plane = new Plane(center, plane_normal);
	else plane = new Plane(center, base_normal);

	// lift the stroke onto the plane along the camera rays; points that miss it are dropped
	List stroke3D = new ArrayList();
	for (int i=0; i<stroke.size(); i++) {
	    Vertex2D p = (Vertex2D)stroke.get(i);
	    Vertex v = camera.screen_coords_to_local_coords(p);
	    v = plane.cross_point(new Line(v, camera.get_camera_lay(p)));
	    if (v != null) stroke3D.add(v);
	}

	double total_length = get_length(stroke3D);
	double half_length = total_length/2;
	int n_levels = Math.max(2, (int)Math.round(half_length/unit_length));

	Vertex start = (Vertex)stroke3D.get(0);
	Vertex end = (Vertex)stroke3D.get(stroke3D.size()-1);
	Vertex tip = get_point_at(stroke3D, half_length);

	// the loop's extent across the stroke's ends
	Vector3 chord = new Vector3(start, end);
	chord.normalize();
	double min = Double.MAX_VALUE;
	double max = -Double.MAX_VALUE;
	for (int i=0; i<base.size(); i++) {
	    double d = Vector3.dot_product(new Vector3(center, (Vertex)base.get(i)), chord);
	    if (d < min) min = d;
	    if (d > max) max = d;
	}
	double base_width = max - min;
	Vertex base_mid = Vertex.translate(center, Vector3.multiply(chord, (min+max)/2));
	List shape = new ArrayList(); // the loop relative to its middle
	for (int i=0; i<base.size(); i++) {
	    shape.add(new Vertex(new Vector3(base_mid, (Vertex)base.get(i))));
	}

	// direction of the sweep at the base: across the chord in the plane, toward the tip
	Vector3 axis = Vector3.cross_product(plane.normal, chord);
	axis.normalize();
	if (Vector3.dot_product(axis, new Vector3(Vertex.interpolate(start, end, 0.5), tip)) < 0) axis.multiply(-1);

	List new_vertices = new ArrayList();
	List prev_ring = base;
	for (int k=1; k<n_levels; k++) {
	    double t = half_length*k/n_levels;
	    Vertex left = get_point_at(stroke3D, t);
	    Vertex right = get_point_at(stroke3D, total_length - t);
	    Vertex middle = Vertex.interpolate(left, right, 0.5);
	    Vector3 across = new Vector3(left, right);
	    double scale = across.length()/base_width;
	    Vector3 next_axis = Vector3.cross_product(plane.normal, across);
	    next_axis.normalize();
	    if (Vector3.dot_product(next_axis, axis) < 0) next_axis.multiply(-1);
	    axis = next_axis;

	    // turn the base normal onto the sweep direction
	    Vector3 rotation_axis = Vector3.cross_product(base_normal, axis);
	    double sin = rotation_axis.length();
	    double cos = Vector3.dot_product(base_normal, axis);
	    if (sin < 1e-9) rotation_axis = new Vector3(plane.normal);
	    rotation_axis.normalize();

	    int n = Math.max(3, (int)Math.round(base.size()*scale));
	    List ring_shape = CleanStroke3D.resample_loop(shape, n);
	    List ring = new ArrayList();
	    for (int j=0; j<ring_shape.size(); j++) {
		Vector3 offset = Vector3.rotate((Vertex)ring_shape.get(j), rotation_axis, cos, sin);
		Vertex v = Vertex.translate(middle, Vector3.multiply(offset, scale));
		h.add(v);
		ring.add(v);
		new_vertices.add(v);
	    }
	    for (int j=0; j<ring.size(); j++) {
		h.add(new Edge((Vertex)ring.get(j), (Vertex)ring.get((j+1)%ring.size())));
	    }
	    // the faces already on the previous ring run along it; the strip runs against it and
	    // along the new ring
	    LaplacianRemesh.stitch(ring, prev_ring, h);
	    prev_ring = ring;
	}

	// close the last ring at the tip
	h.add(tip);
	new_vertices.add(tip);
	for (int j=0; j<prev_ring.size(); j++) {
	    Vertex v0 = (Vertex)prev_ring.get(j);
	    Vertex v1 = (Vertex)prev_ring.get((j+1)%prev_ring.size());
	    add_face(v1, v0, tip, h);
	}

	smooth(new_vertices, SMOOTHING_ITERATIONS);
	h.set_parameters();
    }

    /**
     * Laplacian smoothing without shrinking (Taubin): each pass moves every vertex SMOOTHING_WEIGHT
     * of the way to the mean of its neighbours and then SHRINK_BACK_WEIGHT of the way back, all
     * vertices at once. Only the given vertices move.
     */
    static void smooth(List vertices, int iterations) {
	for (int it=0; it<iterations; it++) {
	    laplacian_step(vertices, SMOOTHING_WEIGHT);
	    laplacian_step(vertices, SHRINK_BACK_WEIGHT);
	}
    }

    static void laplacian_step(List vertices, double weight) {
	Vector3[] targets = new Vector3[vertices.size()];
	for (int i=0; i<vertices.size(); i++) {
	    Vertex v = (Vertex)vertices.get(i);
	    Vector3 mean = new Vector3();
	    for (int j=0; j<v.edges.size(); j++) {
		mean.add(((Edge)v.edges.get(j)).get_opposite_vertex(v));
	    }
	    mean.multiply(1.0/v.edges.size());
	    targets[i] = mean;
	}
	for (int i=0; i<vertices.size(); i++) {
	    Vertex v = (Vertex)vertices.get(i);
	    v.set_position(Vertex.interpolate(v, targets[i], weight));
	}
    }

    /**
     * Adds the face running v0, v1, v2, using the edges the vertices already share and adding
     * the missing ones.
     */
    static Face add_face(Vertex v0, Vertex v1, Vertex v2, Polyhedron h) {
	Face face = new Face(Remesh.get_edge(v0, v1, h), Remesh.get_edge(v1, v2, h), Remesh.get_edge(v2, v0, h));
	h.add(face);
	return face;
    }

    static Vertex get_center(List vertices) {
	Vertex center = new Vertex();
	for (int i=0; i<vertices.size(); i++) {
	    center.add((Vertex)vertices.get(i));
	}
	center.multiply(1.0/vertices.size());
	return center;
    }

    /**
     * The normal a face closing the hole would have. The faces around a hole run along its rim,
     * so the closing face runs against it: the normal is minus the rim's area vector.
     */
    static Vector3 get_hole_normal(List rim) {
	Vertex center = get_center(rim);
	Vector3 normal = new Vector3();
	for (int i=0; i<rim.size(); i++) {
	    Vector3 a = new Vector3(center, (Vertex)rim.get(i));
	    Vector3 b = new Vector3(center, (Vertex)rim.get((i+1)%rim.size()));
	    normal.add(Vector3.cross_product(a, b));
	}
	normal.multiply(-1);
	normal.normalize();
	return normal;
    }

    /** The mean length of the loop's sides, the closing one included. */
    static double get_average_edge_length(List loop) {
	double total = 0;
	for (int i=0; i<loop.size(); i++) {
	    total += Vertex.distance((Vertex)loop.get(i), (Vertex)loop.get((i+1)%loop.size()));
	}
	return total/loop.size();
    }

    static double get_length(List polyline) {
	double total = 0;
	for (int i=0; i<polyline.size()-1; i++) {
	    total += Vertex.distance((Vertex)polyline.get(i), (Vertex)polyline.get(i+1));
	}
	return total;
    }

    /** The point at the given arc length along the open polyline, clamped to its ends. */
    static Vertex get_point_at(List polyline, double length) {
	double sum = 0;
	for (int i=0; i<polyline.size()-1; i++) {
	    Vertex v0 = (Vertex)polyline.get(i);
	    Vertex v1 = (Vertex)polyline.get(i+1);
	    double d = Vertex.distance(v0, v1);
	    if (sum + d >= length && d > 0) return Vertex.interpolate(v0, v1, Math.max(0, length - sum)/d);
	    sum += d;
	}
	return new Vertex((Vertex)polyline.get(polyline.size()-1));
    }
}
