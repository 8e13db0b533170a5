// Stand-in for the outside native constrained triangulator's Triangle class, written for this
// project from its callers (teddy.GridMesh). The triangulation is handed to poly2tri.
package triangle;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.poly2tri.Poly2Tri;
import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;
import org.poly2tri.triangulation.point.TPoint;

public class Triangle {

	/**
	 * Triangulates the closed polygon boundary (double[2] points, not repeating the first at the
	 * end) with the inner points as extra vertices. Returns {vertices, faces}: vertices holds the
	 * boundary points in input order, then those inner points that lie inside the boundary in input
	 * order (the same double[] objects); faces holds int[3] vertex indices, counter clockwise, of
	 * the triangles inside the boundary only. Inner points outside the boundary are left out, so
	 * every vertex belongs to a face. Throws (unchecked) when poly2tri cannot triangulate.
	 */
	public static ArrayList[] triangulate_polygon_with_inner_vertices(ArrayList boundary, ArrayList inner) {
		ArrayList vertices = new ArrayList();
		Map index = new IdentityHashMap();

		List points = new ArrayList();
		Path2D.Double outline = new Path2D.Double();
		for (int i = 0; i < boundary.size(); i++) {
			double[] p = (double[])boundary.get(i);
			PolygonPoint point = new PolygonPoint(p[0], p[1]);
			points.add(point);
			index.put(point, Integer.valueOf(vertices.size()));
			vertices.add(p);
			if (i == 0) outline.moveTo(p[0], p[1]);
			else outline.lineTo(p[0], p[1]);
		}
		outline.closePath();
		Polygon polygon = new Polygon(points);

		// poly2tri takes only Steiner points inside the polygon
		for (int i = 0; i < inner.size(); i++) {
			double[] p = (double[])inner.get(i);
			if (!outline.contains(p[0], p[1])) continue;
			TPoint point = new TPoint(p[0], p[1]);
			polygon.addSteinerPoint(point);
			index.put(point, Integer.valueOf(vertices.size()));
			vertices.add(p);
		}

		Poly2Tri.triangulate(polygon);

		ArrayList faces = new ArrayList();
		List triangles = polygon.getTriangles();
		for (int i = 0; i < triangles.size(); i++) {
			DelaunayTriangle t = (DelaunayTriangle)triangles.get(i);
			int[] face = {index_of(index, t.points[0]), index_of(index, t.points[1]), index_of(index, t.points[2])};
			double[] p0 = (double[])vertices.get(face[0]);
			double[] p1 = (double[])vertices.get(face[1]);
			double[] p2 = (double[])vertices.get(face[2]);
			// counter clockwise: positive signed area
			if ((p1[0]-p0[0])*(p2[1]-p0[1]) - (p1[1]-p0[1])*(p2[0]-p0[0]) < 0) {
				int tmp = face[1]; face[1] = face[2]; face[2] = tmp;
			}
			faces.add(face);
		}

		ArrayList[] result = {vertices, faces};
		return result;
	}

	static int index_of(Map index, TriangulationPoint p) {
		Integer i = (Integer)index.get(p);
		if (i == null) throw new IllegalStateException("triangle corner is not an input point: " + p);
		return i.intValue();
	}
}
