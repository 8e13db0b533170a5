package rigid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.poly2tri.Poly2Tri;
import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

import teddy.Vertex2D;

/**
 * Constrained Delaunay triangulation of a closed outline, by poly2tri. No points are added.
 */
public class Delaunay{

	/**
	 * stroke is the closed outline as Vertex2D, not repeating the first point at the end. Returns
	 * {edges, faces}: edges holds int[2] stroke index pairs, each shared edge once; faces holds
	 * int[3] indices into edges, for the triangles inside the outline only. A face's edges go round
	 * its corners a, b, c as (a,b), (b,c), (c,a), in the order that makes Face.is_front_facing true
	 * (cross product of b-a and c-a not positive).
	 */
	public static ArrayList[] triangulate(ArrayList stroke){
		Map index = new IdentityHashMap();
		List points = new ArrayList();
		for(int i=0; i<stroke.size(); i++){
			Vertex2D v = (Vertex2D)stroke.get(i);
			PolygonPoint point = new PolygonPoint(v.x, v.y);
			points.add(point);
			index.put(point, Integer.valueOf(i));
		}
		Polygon polygon = new Polygon(points);
		Poly2Tri.triangulate(polygon);

		ArrayList edges = new ArrayList();
		ArrayList faces = new ArrayList();
		Map edge_map = new HashMap();
		List triangles = polygon.getTriangles();
		for(int i=0; i<triangles.size(); i++){
			DelaunayTriangle t = (DelaunayTriangle)triangles.get(i);
			int a = index_of(index, t.points[0]);
			int b = index_of(index, t.points[1]);
			int c = index_of(index, t.points[2]);
			Vertex2D va = (Vertex2D)stroke.get(a);
			Vertex2D vb = (Vertex2D)stroke.get(b);
			Vertex2D vc = (Vertex2D)stroke.get(c);
			if((vb.x-va.x)*(vc.y-va.y) - (vb.y-va.y)*(vc.x-va.x) > 0){
				int tmp = b; b = c; c = tmp;
			}
			int face[] = {get_edge(a, b, edges, edge_map, stroke.size()),
				      get_edge(b, c, edges, edge_map, stroke.size()),
				      get_edge(c, a, edges, edge_map, stroke.size())};
			faces.add(face);
		}

		ArrayList[] result = {edges, faces};
		return result;
	}

	/**
	 * Index of the edge between v0 and v1 in edges, in either direction, adding it if new.
	 */
	static int get_edge(int v0, int v1, ArrayList edges, Map edge_map, int n){
		Long key = Long.valueOf((long)Math.min(v0, v1)*n + Math.max(v0, v1));
		Integer i = (Integer)edge_map.get(key);
		if(i != null) return i.intValue();
		int edge[] = {v0, v1};
		edges.add(edge);
		edge_map.put(key, Integer.valueOf(edges.size()-1));
		return edges.size()-1;
	}

	static int index_of(Map index, TriangulationPoint p){
		Integer i = (Integer)index.get(p);
		if(i == null) throw new IllegalStateException("triangle corner is not an outline point: " + p);
		return i.intValue();
	}
}
