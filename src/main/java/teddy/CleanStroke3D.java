package teddy;

import java.util.ArrayList;
import java.util.List;

/**
 * Resampling of 3D polylines (lists of Vertex) into points evenly spaced by arc length, open or
 * closed. The results are new lists; new points are new vertices made by interpolation.
 */
public class CleanStroke3D {

	/**
	 * The open polyline resampled into as many points as it has, evenly spaced. The first and
	 * last vertices are kept as they are.
	 */
	public static List resample(List vertices) {
		List resampled = new ArrayList();
		if (vertices.size() <= 2) {
			resampled.addAll(vertices);
			return resampled;
		}
		resampled.add(vertices.get(0));
		resampled.addAll(interior_points(vertices, vertices.size() - 1, false));
		resampled.add(vertices.get(vertices.size() - 1));
		return resampled;
	}

	/**
	 * The closed polyline (the last vertex joins back to the first) resampled into n points
	 * evenly spaced around it. The first vertex is kept as it is and starts the list.
	 */
	public static List resample_loop(List vertices, int n) {
		List resampled = new ArrayList();
		resampled.add(vertices.get(0));
		resampled.addAll(interior_points(vertices, n, true));
		return resampled;
	}

	/**
	 * The closed polyline resampled into points about length apart (at least three), starting at
	 * its first vertex.
	 */
	public static List resample_by_length_loop(List vertices, double length) {
		int n = (int) (get_length(vertices, true) / length + 0.5);
		if (n < 3) n = 3;
		return resample_loop(vertices, n);
	}

	/**
	 * The open polyline resampled into points about length apart, keeping every vertex whose
	 * fixed flag is set: the same vertex objects stay in the list, and each stretch between two
	 * of them (or an end) is resampled evenly on its own. The end points are kept in place, as new
	 * vertices unless they are fixed.
	 */
	public static List resample_by_length_with_fixes(List vertices, double length) {
		List resampled = new ArrayList();
		Vertex first = (Vertex) vertices.get(0);
		resampled.add(first.fixed ? first : new Vertex(first));
		int start = 0;
		for (int i = 1; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.get(i);
			boolean last = (i == vertices.size() - 1);
			if (!v.fixed && !last) continue;
			List stretch = new ArrayList(vertices.subList(start, i + 1));
			int n = (int) (get_length(stretch, false) / length + 0.5);
			if (n < 1) n = 1;
			resampled.addAll(interior_points(stretch, n, false));
			resampled.add(v.fixed ? v : new Vertex(v));
			start = i;
		}
		return resampled;
	}

	static double get_length(List vertices, boolean loop) {
		double length = 0;
		for (int i = 0; i < vertices.size() - 1; i++) {
			length += Vertex.distance((Vertex) vertices.get(i), (Vertex) vertices.get(i + 1));
		}
		if (loop && vertices.size() > 1) {
			length += Vertex.distance((Vertex) vertices.get(vertices.size() - 1), (Vertex) vertices.get(0));
		}
		return length;
	}

	/**
	 * The n-1 new points that divide the polyline (closed if loop) into n pieces of equal arc
	 * length, in order from its first vertex.
	 */
	static List interior_points(List vertices, int n, boolean loop) {
		List points = new ArrayList();
		double length = get_length(vertices, loop);
		int segments = loop ? vertices.size() : vertices.size() - 1;
		double unit = length / n;
		double next_spot = unit;
		double total = 0; // arc length at the start of the current segment
		for (int i = 0; i < segments && points.size() < n - 1; i++) {
			Vertex v0 = (Vertex) vertices.get(i);
			Vertex v1 = (Vertex) vertices.get((i + 1) % vertices.size());
			double d = Vertex.distance(v0, v1);
			while (points.size() < n - 1 && next_spot <= total + d) {
				points.add(Vertex.interpolate(v0, v1, d == 0 ? 0 : (next_spot - total) / d));
				next_spot += unit;
			}
			total += d;
		}
		// rounding can leave the last spot just past the end
		Vertex end = (Vertex) vertices.get(loop ? 0 : vertices.size() - 1);
		while (points.size() < n - 1) points.add(new Vertex(end));
		return points;
	}
}
