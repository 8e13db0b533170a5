package teddy;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a stroke drawn on the screen (a list of java.awt.Point, in pixels) into evenly spaced
 * Vertex2D, and tells whether a stroke crosses itself.
 */
public class CleanStroke {

    /**
     * As clean(stroke, unit_length, max_length, true): the stroke is taken as a closed outline.
     */
    public static List clean(List stroke, int unit_length, int max_length) {
	return clean(stroke, unit_length, max_length, true);
    }

    /**
     * Resamples the stroke evenly by arc length: n equal steps with n the stroke's length over
     * unit_length, rounded, or more if that is needed to keep each step within max_length
     * (pattern.StrokeAnalyzer.resample_by_number). With loop set the result is a closed loop: the
     * segment from the last point back to the first is part of it, the first point is not repeated
     * at the end, and there are at least three points. Without it the first and last points are
     * the stroke's own ends. Repeated points are dropped first; a stroke with too few distinct
     * points to resample (fewer than three for a loop, two for an open stroke) comes back as those
     * points. The returned vertices are new, indexed by their position in the list.
     */
    public static List clean(List stroke, int unit_length, int max_length, boolean loop) {
	List vertices = new ArrayList();
	for (int i = 0; i < stroke.size(); i++) {
	    Point p = (Point) stroke.get(i);
	    if (vertices.size() > 0) {
		Vertex2D prev = (Vertex2D) vertices.get(vertices.size() - 1);
		if (prev.x == p.x && prev.y == p.y) continue;
	    }
	    vertices.add(new Vertex2D(p));
	}
	// On a loop a last point lying on the first one would make a zero-length closing segment.
	while (loop && vertices.size() > 1
	       && ((Vertex2D) vertices.get(vertices.size() - 1)).same_position((Vertex2D) vertices.get(0))) {
	    vertices.remove(vertices.size() - 1);
	}
	List result;
	if (vertices.size() < (loop ? 3 : 2)) {
	    result = vertices;
	} else {
	    List path = new ArrayList(vertices);
	    if (loop) path.add(vertices.get(0));
	    double length = pattern.StrokeAnalyzer.get_length(path);
	    int n = (int) (length / unit_length + 0.5);
	    n = Math.max(n, (int) Math.ceil(length / max_length));
	    n = Math.max(n, loop ? 3 : 1);
	    result = pattern.StrokeAnalyzer.resample_by_number(path, n);
	    // The loop's end is its first point again.
	    if (loop) result.remove(result.size() - 1);
	}
	for (int i = 0; i < result.size(); i++) {
	    ((Vertex2D) result.get(i)).index = i;
	}
	return result;
    }

    /**
     * True when the stroke, taken as the open polyline its points draw, crosses itself. A crossing
     * counts when two segments cross each other, when a point of the stroke lies on another
     * segment and the stroke passes over it there, or when the stroke comes back through one of
     * its own points and leaves on the other side. Segments that only meet end to end (the last
     * point put back on the first, a stroke doubling back on itself) do not count, nor does the
     * gap between the last point and the first.
     */
    public static boolean isCrossStroke_forPoints(List stroke) {
	List points = new ArrayList();
	for (int i = 0; i < stroke.size(); i++) {
	    Point p = (Point) stroke.get(i);
	    if (points.size() > 0 && p.equals(points.get(points.size() - 1))) continue;
	    points.add(p);
	}
	int n = points.size();
	for (int i = 0; i + 1 < n; i++) {
	    Point a = (Point) points.get(i);
	    Point b = (Point) points.get(i + 1);
	    // The next segment shares b with this one, so the search starts one further on.
	    for (int j = i + 2; j + 1 < n; j++) {
		Point c = (Point) points.get(j);
		Point d = (Point) points.get(j + 1);
		if (a.equals(c) || a.equals(d) || b.equals(c) || b.equals(d)) continue;
		if (cross(a, b, c, d)) return true;
	    }
	}
	// A point the stroke passes through twice: the second pass crosses the first when its way
	// in and its way out lie on different sides of the first pass.
	for (int i = 1; i + 1 < n; i++) {
	    Point p = (Point) points.get(i);
	    for (int j = i + 2; j + 1 < n; j++) {
		if (!p.equals(points.get(j))) continue;
		int in = sector(p, (Point) points.get(i - 1), (Point) points.get(i + 1), (Point) points.get(j - 1));
		int out = sector(p, (Point) points.get(i - 1), (Point) points.get(i + 1), (Point) points.get(j + 1));
		if (in * out < 0) return true;
	    }
	}
	return false;
    }

    /**
     * Segments ab and cd cross. A point lying exactly on the other segment's line is taken to be
     * just on its left, so a stroke passing over a segment through one of its own points is
     * counted however the points fall; a stroke touching a segment there from its right counts
     * too.
     */
    private static boolean cross(Point a, Point b, Point c, Point d) {
	return side(a, b, c) != side(a, b, d) && side(c, d, a) != side(c, d, b);
    }

    /** +1 if p is left of (or on) the line from a to b, -1 if right of it. */
    private static int side(Point a, Point b, Point p) {
	long cross = (long) (b.x - a.x) * (p.y - a.y) - (long) (b.y - a.y) * (p.x - a.x);
	return cross >= 0 ? 1 : -1;
    }

    /**
     * Which side of the path from in through p to out the point q lies, seen from p: +1 or -1 for
     * the two sides, 0 if q lies in the direction of in or of out.
     */
    private static int sector(Point p, Point in, Point out, Point q) {
	double base = Math.atan2(in.y - p.y, in.x - p.x);
	double angle_out = angle(Math.atan2(out.y - p.y, out.x - p.x) - base);
	double angle_q = angle(Math.atan2(q.y - p.y, q.x - p.x) - base);
	if (angle_q == 0 || angle_q == angle_out) return 0;
	return angle_q < angle_out ? 1 : -1;
    }

    /** The angle brought into 0 to 2 PI. */
    private static double angle(double a) {
	while (a < 0) a += 2 * Math.PI;
	while (a >= 2 * Math.PI) a -= 2 * Math.PI;
	return a;
    }
}
