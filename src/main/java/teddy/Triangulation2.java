package teddy;

import java.util.ArrayList;
import java.util.List;

/**
 * Triangulates a simple polygon by ear clipping.
 */
public class Triangulation2 {

    /**
     * vertices is the polygon's outline in order (either direction). Returns its triangles as
     * int[3] positions in that list, each counter-clockwise in (x, y) whatever the outline's
     * direction, so a triangle's (v1-v0)x(v2-v0) points the way x cross y does. An outline that
     * runs out to a point and back (the same position listed twice) is cut along that slit.
     * Each step clips the ear whose smallest angle is largest; an ear must turn the polygon's
     * way and hold no other outline point inside or on its sides, points lying on its own
     * corners aside.
     */
    public static List triangulate(List vertices) {
	List triangles = new ArrayList();
	int n = vertices.size();
	if (n < 3) return triangles;

	double area = 0;
	double min_x = Double.MAX_VALUE, min_y = Double.MAX_VALUE;
	double max_x = -Double.MAX_VALUE, max_y = -Double.MAX_VALUE;
	for (int i = 0; i < n; i++) {
	    Vertex2D p = (Vertex2D) vertices.get(i);
	    Vertex2D q = (Vertex2D) vertices.get((i + 1) % n);
	    area += Vector2.cross_product(p, q);
	    min_x = Math.min(min_x, p.x);
	    min_y = Math.min(min_y, p.y);
	    max_x = Math.max(max_x, p.x);
	    max_y = Math.max(max_y, p.y);
	}
	// +1 if the outline runs counter-clockwise, -1 if clockwise.
	int orientation = area >= 0 ? 1 : -1;
	double tolerance = 1e-9 * Math.hypot(max_x - min_x, max_y - min_y);

	List remaining = new ArrayList();
	for (int i = 0; i < n; i++) remaining.add(new Integer(i));

	while (remaining.size() > 3) {
	    int m = remaining.size();
	    int best = -1;
	    double best_quality = -1;
	    for (int i = 0; i < m; i++) {
		int a = ((Integer) remaining.get((i + m - 1) % m)).intValue();
		int b = ((Integer) remaining.get(i)).intValue();
		int c = ((Integer) remaining.get((i + 1) % m)).intValue();
		if (!is_ear(vertices, remaining, a, b, c, orientation, tolerance)) continue;
		double quality = min_angle(vertices, a, b, c);
		if (quality > best_quality) {
		    best_quality = quality;
		    best = i;
		}
	    }
	    if (best == -1) {
		// No clean ear (a degenerate outline): clip the corner that turns most the polygon's
		// way so that the loop still ends.
		double best_turn = -Double.MAX_VALUE;
		for (int i = 0; i < m; i++) {
		    int a = ((Integer) remaining.get((i + m - 1) % m)).intValue();
		    int b = ((Integer) remaining.get(i)).intValue();
		    int c = ((Integer) remaining.get((i + 1) % m)).intValue();
		    double turn = orientation * sin(vertices, a, b, c);
		    if (turn > best_turn) {
			best_turn = turn;
			best = i;
		    }
		}
	    }
	    int a = ((Integer) remaining.get((best + m - 1) % m)).intValue();
	    int b = ((Integer) remaining.get(best)).intValue();
	    int c = ((Integer) remaining.get((best + 1) % m)).intValue();
	    triangles.add(triangle(a, b, c, orientation));
	    remaining.remove(best);
	}
	int a = ((Integer) remaining.get(0)).intValue();
	int b = ((Integer) remaining.get(1)).intValue();
	int c = ((Integer) remaining.get(2)).intValue();
	triangles.add(triangle(a, b, c, orientation));
	return triangles;
    }

    private static int[] triangle(int a, int b, int c, int orientation) {
	if (orientation > 0) return new int[] {a, b, c};
	return new int[] {a, c, b};
    }

    private static boolean is_ear(List vertices, List remaining, int a, int b, int c,
				  int orientation, double tolerance) {
	// A straight or reflex corner, or one next to a point lying on another, is no ear.
	if (orientation * sin(vertices, a, b, c) <= 1e-8) return false;
	Vertex2D va = (Vertex2D) vertices.get(a);
	Vertex2D vb = (Vertex2D) vertices.get(b);
	Vertex2D vc = (Vertex2D) vertices.get(c);
	for (int i = 0; i < remaining.size(); i++) {
	    int k = ((Integer) remaining.get(i)).intValue();
	    if (k == a || k == b || k == c) continue;
	    Vertex2D p = (Vertex2D) vertices.get(k);
	    if (p.same_position(va) || p.same_position(vb) || p.same_position(vc)) continue;
	    if (orientation * side(va, vb, p) >= -tolerance
		&& orientation * side(vb, vc, p) >= -tolerance
		&& orientation * side(vc, va, p) >= -tolerance) return false;
	}
	return true;
    }

    /** The signed distance of p from the line through a and b, positive on its left. */
    private static double side(Vertex2D a, Vertex2D b, Vertex2D p) {
	Vector2 ab = new Vector2(a, b);
	double l = ab.length();
	if (l == 0) return 0;
	return Vector2.cross_product(ab, new Vector2(a, p)) / l;
    }

    /** The signed sine of the turn at b, going a, b, c; 0 if two of them coincide. */
    private static double sin(List vertices, int a, int b, int c) {
	Vector2 ab = new Vector2((Vertex2D) vertices.get(a), (Vertex2D) vertices.get(b));
	Vector2 bc = new Vector2((Vertex2D) vertices.get(b), (Vertex2D) vertices.get(c));
	double l = ab.length() * bc.length();
	if (l == 0) return 0;
	return Vector2.cross_product(ab, bc) / l;
    }

    private static double min_angle(List vertices, int a, int b, int c) {
	Vertex2D va = (Vertex2D) vertices.get(a);
	Vertex2D vb = (Vertex2D) vertices.get(b);
	Vertex2D vc = (Vertex2D) vertices.get(c);
	double angle_a = Vector2.get_angle_PI(new Vector2(va, vb), new Vector2(va, vc));
	double angle_b = Vector2.get_angle_PI(new Vector2(vb, va), new Vector2(vb, vc));
	return Math.min(Math.min(angle_a, angle_b), Math.PI - angle_a - angle_b);
    }
}
