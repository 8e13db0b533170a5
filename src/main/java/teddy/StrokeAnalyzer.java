/*
 * Turns 2D strokes into evenly spaced vertex lists by splitting them at corners and resampling
 * each span to about unit_length. Corners come from recursive farthest-from-chord subdivision, cut
 * off by corner_threshold. unit_length, margin_for_sharp_angle and corner_threshold are static and
 * shared by every call, so setParameters or a unit-length overload must run before resampling.
 * Vertex2D.index has to equal each vertex's list position, as points_to_vertex2Ds sets it, because
 * corner and span code indexes the list through it.
 */
package teddy;

import sweater.Util;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class StrokeAnalyzer
{
	/**
	 * Shared by every caller; each resampling call that takes a length overwrites it.
	 */
	public static double unit_length = 0.2d;
	public static double margin_for_sharp_angle = unit_length/2;
	public static double corner_threshold = unit_length/2;

	/**
	 * After this call margin_for_sharp_angle equals l, while its starting value is half of
	 * unit_length.
	 */
	public static void setParameters( double l ){
		unit_length = l;
		margin_for_sharp_angle = l;
		corner_threshold = l/2;
	}
	
	/**
	 * Sums the segment lengths of a point polyline; with loop set, the closing segment back to the
	 * first point is added too.
	 */
	public static double getLength_Points(List stroke, boolean loop) {
		double length = 0d;
		Point prev = (Point)stroke.get(0);
		for (int i = 1; i < stroke.size(); i++) {
			Point next = (Point)stroke.get(i);
			length += Vertex2D.distance(prev,next);
			prev = next;
		}
		if (loop) {
			Point next = (Point)stroke.get(0);// pick the first one
			length += Vertex2D.distance(prev,next);
		}
		return length;
	}

	public static List getSharpCorners(List vertices) {
		List corners = getCorners(vertices);
		List sharp_corners = new ArrayList();
		for (int i = 0; i < corners.size(); i++) {
			Vertex2D v = (Vertex2D)corners.get(i);
			// The two neighbours lie margin_for_sharp_angle along the loop before and after v, not
			// at the adjacent samples, so small jitter does not swing the angle.
			Vertex2D v0 = get_next_vertex_with_margin(vertices,v,margin_for_sharp_angle,-1);
			Vertex2D v1 = get_next_vertex_with_margin(vertices,v,margin_for_sharp_angle,+1);
			Vector2 p = new Vector2(v0,v);
			Vector2 q = new Vector2(v,v1);
			double cos = Vector2.cos(p,q);
			// A cosine below 0.5 means the direction turns by more than 60 degrees at v.
			if (cos < 0.5D)// (Math.cos(Math.PI*2/6*1) is 0.5)
				sharp_corners.add(v);
		}
		return sharp_corners;
	}

	/**
	 * Walks around the closed loop in the direction of step (+1 or -1), wrapping the index at
	 * either end. It sums segment lengths until they pass margin, then interpolates inside the
	 * last segment. With unit segments and margin 0.5, d reaches 1 on the first step and t is 0.5.
	 */
	public static Vertex2D get_next_vertex_with_margin(List vertices, Vertex2D v, double margin, int step) {
		double d = 0d;
		int index = v.index;
		Vertex2D prev_vertex = v;
		Vertex2D vertex = v;
		while (true) {
			index += step;
			if (index == vertices.size())
				index = 0;
			else 
			if (index == -1)
				index = vertices.size()-1;
			
			vertex = (Vertex2D)vertices.get(index);
			d += Vertex2D.distance(prev_vertex,vertex);
			
			if (d>margin) {
				double t = (d-margin)/Vertex2D.distance(prev_vertex,vertex);
				return Vertex2D.interporate(vertex,prev_vertex,t);
			}
			prev_vertex = vertex;
		}
	}

	public static List getResampledPoints( List stroke, double unit_length )
	{
		setParameters( unit_length );
		List vertices = points_to_vertex2Ds( stroke );
		return getResampledVertices( vertices );
	}
	
	public static List getResampledPoints_noLoop( List stroke, double l )
	{
		setParameters( l );
		List vertices = points_to_vertex2Ds( stroke );
		return getResampledVertices_noLoop( vertices );
	}

	/**
	 * Starts from the last point so that the closing segment is counted along with the others.
	 */
	public static double getLoopLengthPoints(List stroke) {
		double length = 0d;
		Point prev = (Point)stroke.get(stroke.size()-1);
		for (int i = 0; i < stroke.size(); i++) {
			Point next = (Point)stroke.get(i);
			length += Vertex2D.distance(prev,next);
			prev = next;
		}
		return length;
	}

	public static double getLengthPoints(List stroke) {
		double length = 0d;
		Point prev = (Point)stroke.get(0);
		for (int i = 1; i < stroke.size(); i++) {
			Point next = (Point)stroke.get(i);
			length += Vertex2D.distance(prev,next);
			prev = next;
		}
		return length;
	}

	/**
	 * Only unit_length changes here; the margin and corner threshold keep their previous values.
	 */
	public static List getResampledVertices(List vertices, double _unit_length) {
		unit_length = _unit_length;
		return getResampledVertices(vertices);
	}

	public static List getResampledVertices( List vertices ) {
		List corners = StrokeAnalyzer.getCorners(vertices);
		// Corners are flagged fixed so later steps can tell them apart from resampled points.
		for (int i = 0; i < corners.size(); i++)
			((Vertex2D)corners.get(i)).fixed = true;
		if (corners.size() <= 1)// for a circle ...
			corners = StrokeAnalyzer.getExtremes(vertices);

		List resampled = new ArrayList();
		// Starting from the last corner makes the first span wrap from it round to the first
		// corner, so the whole loop is covered.
		int v0_index = ((Vertex2D)corners.get(corners.size()-1)).index;
		for (int i = 0; i < corners.size(); i++) {
			int v1_index = ((Vertex2D)corners.get(i)).index;
			
			List sub_vertices = StrokeAnalyzer.get_sub_vertices(vertices,v0_index,v1_index);
			List resampled_sub = StrokeAnalyzer.resample(sub_vertices);
			// Each span starts at the previous span's end point, so its first vertex is dropped to
			// avoid a duplicate.
			resampled_sub.remove(0);// (v0 is same as v1's)
			resampled = StrokeAnalyzer.connect_vector(resampled,resampled_sub);
			
			v0_index = v1_index;
		}
		
		return resampled;
	}

	/**
	 * Open stroke: the corners include the first and last vertices, and only the first span keeps
	 * its starting point.
	 */
	public static List getResampledVertices_noLoop( List vertices ) {
		List corners = StrokeAnalyzer.getCorners_noLoop(vertices);

		List resampled = new ArrayList();
		int v0_index = ((Vertex2D)corners.get(0)).index;
		for (int i = 1; i < corners.size(); i++) {
			int v1_index = ((Vertex2D)corners.get(i)).index;
			
			List sub_vertices = StrokeAnalyzer.get_sub_vertices(vertices,v0_index,v1_index);
			List resampled_sub = StrokeAnalyzer.resample(sub_vertices);
			if (i != 1)
				resampled_sub.remove(0);// (v0 is same as v1's)
			resampled = StrokeAnalyzer.connect_vector(resampled,resampled_sub);
			
			v0_index = v1_index;
		}
		
		return resampled;
	}

	/**
	 * Appends sub to main in place and returns main itself.
	 */
	public static List connect_vector(List main, List sub) {
		for (int i = 0; i < sub.size(); i++)
			main.add(sub.get(i));
		return main;
	}

	public static double getLength(List vertices) {
		double l = 0d;
		// Open polyline with no closing segment; an empty or single-vertex list gives 0.
		for (int i = 0; i < vertices.size()-1; i++) {
			Vertex2D v0 = (Vertex2D)vertices.get(i);
			Vertex2D v1 = (Vertex2D)vertices.get(i+1);
			l += Vertex2D.distance(v0, v1);
		}
		return l;
	}

	/**
	 * Walks forward from index_v0 with wrap-around up to index_v1, both included; equal indices
	 * give one vertex.
	 */
	public static List get_sub_vertices(List vertices, int index_v0, int index_v1) {
		List vertices_v0_to_v1 = new ArrayList();
		for (int i = index_v0; i != index_v1;) {
			vertices_v0_to_v1.add(vertices.get(i));
			i++;
			if (i == vertices.size()) i = 0;
		}
		vertices_v0_to_v1.add( vertices.get(index_v1) );
		return vertices_v0_to_v1;
	}

	public static List resample( List vertices )
	{
		Vertex2D v0 = (Vertex2D)vertices.get(0);
		Vertex2D v1 = (Vertex2D)vertices.get(vertices.size()-1);
		List resampled = new ArrayList();
		resampled.add(v0);

		double l = StrokeAnalyzer.getLength(vertices);
		// The count of intervals is l/unit_length rounded: l = 1.0 and unit_length = 0.2 give n =
		// 5, so four interior points sit 0.2 apart between v0 and v1.
		int n = (int)( l/unit_length + 0.5D );
		
		// A span shorter than about 1.5 units keeps only its two end points.
		if( n <= 1 )
		{
			resampled.add(v1);
			return resampled;
		}

		double unit = l/(double)n;
		double total = 0d;
		double prev_total = 0d;
		Vertex2D prev = v0;
		double next_spot = unit;
		for (int i = 1, count=0;;) {
			Vertex2D next = (Vertex2D)vertices.get(i);

			total += Vertex2D.distance(prev, next);

			while( total >= next_spot )
			{
				// t is the fraction of the current segment at which the cumulative arc length
				// equals next_spot.
				Vertex2D new_vertex = Vertex2D.interporate(prev, next, (next_spot - prev_total)/(total - prev_total));
				resampled.add(new_vertex);
				next_spot += unit;
				count++;
				if( count == n-1 )
					break;
			}

			// After n-1 interior points the exact v1 is appended, so rounding error in next_spot
			// cannot add or drop the end point.
			if( count == n-1 )
			{
				resampled.add(v1);
				break;
			}

			prev = next;
			prev_total = total;
			i++;
		}

		return resampled;
	}

	/**
	 * Returns two vertices: the one farthest from the centroid, then the one farthest from that
	 * first vertex.
	 */
	public static List getExtremes( List vertices )
	{
		Vertex2D center = get_center(vertices);

		Vertex2D v0 = null;
		int index_v0 = 0;
		double max = 0d;
		for (int i = 0; i < vertices.size(); i++) {
			Vertex2D v = (Vertex2D)vertices.get(i);
			double d = Vertex2D.distance(center,v);
			if( d > max )
			{
				v0 = v;
				max = d;
				index_v0 = i;
			}
		}

		Vertex2D v1 = null;
		max = 0d;
		int index_v1 = 0;
		for (int i = 0; i < vertices.size(); i++) {
			Vertex2D v = (Vertex2D)vertices.get(i);
			double d = Vertex2D.distance(v0,v);
			if (d > max) {
				v1 = v;
				max = d;
				index_v1 = i;
			}
		}

		List extremes = new ArrayList();
		extremes.add(v0);
		extremes.add(v1);
		return extremes;
	}

	/**
	 * Cuts the loop at the two extremes into two arcs, each without its end extreme. It finds
	 * interior corners on both arcs and orders all corners around the loop as v0, corners, v1,
	 * corners.
	 */
	public static List getCorners(List vertices) {
		List extremes = getExtremes(vertices);
		Vertex2D v0 = (Vertex2D)extremes.get(0);
		int index_v0 = v0.index;
		Vertex2D v1 = (Vertex2D)extremes.get(1);
		int index_v1 = v1.index;

		List vertices_v0_to_v1 = new ArrayList();
		for (int i = index_v0; i != index_v1;) {
			vertices_v0_to_v1.add(vertices.get(i));
			i++;
			if (i == vertices.size()) i = 0;
		}

		List vertices_v1_to_v0 = new ArrayList();
		for (int i = index_v1; i != index_v0;) {
			vertices_v1_to_v0.add(vertices.get(i));
			i++;
			if (i == vertices.size()) i = 0;
		}

		List corners_v0_to_v1 = get_corners_sub(vertices_v0_to_v1);
		List corners_v1_to_v0 = get_corners_sub(vertices_v1_to_v0);

		List corners = new ArrayList();
		corners.add(v0);
		for (int i = 0; i < corners_v0_to_v1.size(); i++) {
			corners.add(corners_v0_to_v1.get(i));
		}
		corners.add(v1);
		for (int i = 0; i < corners_v1_to_v0.size(); i++) {
			corners.add(corners_v1_to_v0.get(i));
		}

		return corners;
	}

	/**
	 * Gives the first vertex, the interior corners in order, then the last vertex.
	 */
	public static List getCorners_noLoop( List vertices )
	{
		List middle_corners = get_corners_sub(vertices);
		List corners = new ArrayList();
		corners.add( vertices.get(0)   );
		corners = StrokeAnalyzer.connect_vector( corners, middle_corners );
		corners.add( vertices.get(vertices.size()-1)   );
		return corners;
	}
	
	/**
	 * Finds the vertex farthest from the chord between the span's ends, if that distance exceeds
	 * corner_threshold. It marks that vertex as a corner and recurses on both halves, which share
	 * it. Only interior corners come back, in order.
	 */
	public static List get_corners_sub(List vertices) {

		Vertex2D v0 = (Vertex2D)vertices.get(0);
		Vertex2D v1 = (Vertex2D)vertices.get(vertices.size()-1);

		// Coincident end points give no chord to measure from, so no corners are reported.
		if (v0.same_position(v1)) {
			return new ArrayList();
		}

		_Line2D line = new _Line2D(v0,v1);
		Vertex2D cv = null;
		double max = corner_threshold;
		int index_cv = -1;
		for (int i = 0; i < vertices.size(); i++) {
			Vertex2D v = (Vertex2D)vertices.get(i);
			double d = Math.abs(line.distance(v));
			if (d > max) {
				cv = v;
				max = d;
				index_cv = i;
			}
		}
		if (cv == null) {
			return new ArrayList();
		}
		List vertices0 = new ArrayList();
		for (int i = 0; i <= index_cv; i++)
			vertices0.add(vertices.get(i));

		List corners0 = get_corners_sub(vertices0);

		List vertices1 = new ArrayList();
		for (int i = index_cv; i < vertices.size(); i++)
			vertices1.add(vertices.get(i));

		List corners1 = get_corners_sub(vertices1);

		List corners = new ArrayList();
		for (int i = 0; i < corners0.size(); i++)
			corners.add(corners0.get(i));
		corners.add( cv );

		for (int i = 0; i < corners1.size(); i++)
			corners.add(corners1.get(i));

		return corners;
	}

	public static List points_to_vertex2Ds(List points) {
		List vertices = new ArrayList();
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point)points.get(i);
			Vertex2D v = new Vertex2D(p.x,p.y);
			// Later code locates vertices by this index, so it must match the list position.
			v.index = i;
			vertices.add(v);
		}
		return vertices;
	}

	public static Vertex2D get_center(List vertices) {
		Vertex2D center = new Vertex2D();
		for (int i = 0; i < vertices.size(); i++)
			center.add((Vertex2D)vertices.get(i));
		// The centroid is the sum of the vertices scaled by 1/size.
		center.multiply(1D/(double)vertices.size());
		return center;
	}

	public static double getLoopLength(List stroke) {
		double length = 0d;
		Vertex2D prev = (Vertex2D)stroke.get(stroke.size()-1);
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D next = (Vertex2D)stroke.get(i);
			length += Vertex2D.distance(prev,next);
			prev = next;
		}
		return length;
	}

	/**
	 * Sums (y_prev + y_next)(x_next - x_prev) over every edge, including the closing one, which
	 * gives twice the signed area. A positive sum reverses the list through Util.reverse, so any
	 * loop returned has a sum of zero or less.
	 */
	public static List adjust_loop_direction(List stroke) {
		double total_area = 0d;
		Point prev = (Point)stroke.get(stroke.size()-1);
		for (int i = 0; i < stroke.size(); i++) {
			Point next = (Point)stroke.get(i);
			total_area += (double)((prev.y + next.y) * (next.x - prev.x));
			prev = next;
		}
		if (total_area > 0D)
			return Util.reverse(stroke);
		else
			return stroke;
	}

	public static List translate(List stroke, Vector2 vec) {
		List new_stroke = new ArrayList();
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D v = (Vertex2D)stroke.get(i);
			Vertex2D u = Vertex2D.translate(v, vec);
			// Translated copies keep each vertex's fixed flag.
			u.fixed = v.fixed;
			new_stroke.add(u);
		}
		return new_stroke;
	}

}
