/*
 * Cuts the faces crossed by a closed SurfacePath out of a Polyhedron, lays a new loop of vertices
 * along the path, and fills the gap with triangles. remesh classifies vertices by which side of
 * the path they lie on, deletes the crossed faces (and, if asked, everything inside), puts the
 * resampled path loop into the mesh, and calls stitch to zip it to the sorted hole boundary. The
 * public entry points differ only in the two static flags they set first. remesh and _remesh read
 * these flags, so their values persist from one call to the next.
 */
package teddy;

import sweater.Util;
import java.util.ArrayList;
import java.util.List;

import pattern.Seam;

public class LaplacianRemesh {
    /**
     * Picks the unit length in remesh (average on-face spacing when true, minimum when false) and
     * the vertex scheme in _remesh; remove_inside_faces turns on the flood fill of the inside
     * region and, when false, makes remesh also stitch the inner ring.
     */
    static boolean is_front_loop = true; 
    static boolean remove_inside_faces = true;

    /**
     * Each entry point sets both flags before calling remesh, because as statics they would
     * otherwise keep whatever the previous call left.
     */
    public static List remesh_extrusion(Polyhedron h, SurfacePath path) {
	is_front_loop = true;
	remove_inside_faces = true;
	return remesh(h, path);
    }

    public static List remesh_cut(Polyhedron h, SurfacePath path) {
	is_front_loop = false;
	remove_inside_faces = true;
	return remesh(h, path);
    }

    public static List remesh_no_hole_extrusion(Polyhedron h, SurfacePath path) {
	System.out.println("test");
	is_front_loop = true;
	remove_inside_faces = false;
	List boundary_vertices = remesh(h, path);
	
	System.out.println("boundary_vertices" + boundary_vertices);
	set_boudnary_seam(boundary_vertices);

	return boundary_vertices;
    }

    public static List remesh_no_hole_cut(Polyhedron h, SurfacePath path) {
	is_front_loop = false;
	remove_inside_faces = false;
	return remesh(h, path);
    }
		

    /**
     * Returns the resampled path loop that now sits in the mesh, or null if no vertex ended up on
     * the outer side; h is changed in place and its faces and vertices must carry their list
     * positions as index.
     */
    public static List remesh(Polyhedron h, SurfacePath path) {
	boolean[] dirty_face = new boolean[h.faces.size()];
	int[] dirty_vertices = new int[h.vertices.size()];
	Face face = null;
	// Each edge crossing votes on its two endpoints: entering from the edge's left face gives
	// start +1 and end −1, otherwise the reverse. Summed over the path, a positive count puts a
	// vertex on the inner side and a negative one on the outer side. face starts as null, so a
	// crossing is only judged correctly once an on-face entry has come before it.
	for(int i=0; i<path.size(); i++) {
	    if (path.onFace(i)) {
		face = path.getFace(i);
	    } else {
		Edge edge = path.getEdge(i);
		if (edge.left_face == face) {
		    dirty_vertices[edge.start.index]++;
		    dirty_vertices[edge.end.index]--;
		} else {
		    dirty_vertices[edge.end.index]++;
		    dirty_vertices[edge.start.index]--;
		}
		face = edge.get_opposite_face(face);
	    }
	}
	List outer_boundary_vertices = new ArrayList(); //this is also boundary vertices
	List inner_boundary_vertices = new ArrayList();

	for(int i=0; i<h.vertices.size(); i++) {
	    if (dirty_vertices[i] > 0) {
		inner_boundary_vertices.add(h.vertices(i));
	    } else if (dirty_vertices[i] < 0) {
		outer_boundary_vertices.add(h.vertices(i));
	    }
	}
	System.out.println("outer_bondary_vertices"+outer_boundary_vertices);
	System.out.println("inner_boundary_vertices"+inner_boundary_vertices);
	// propagate inside vertices to dirty all the inside vertices
	for(int i=0; i<path.size(); i++) {
	    // Both faces of every crossed edge form the band that is always removed; they also act as
	    // the wall that stops the flood fill below.
	    if (path.onEdge(i)) {
		Edge edge = path.getEdge(i);
		dirty_face[edge.left_face.index] = true;
		dirty_face[edge.right_face.index] = true;
	    }
	}
	if (remove_inside_faces) {
	    // A depth-first fill from each face around an inner vertex marks the whole inside region,
	    // stopping at faces already marked, which includes the crossed band.
	    for(int i=0; i<h.vertices.size(); i++) {
		if (dirty_vertices[i] > 0) {
		    Vertex v = h.vertices(i);
		    List faces = v.get_faces();
		    for(int j=0; j<faces.size(); j++) {
			Face face1 = (Face)faces.get(j);
			if (!dirty_face[face1.index]) {
			    propagate_dirty_faces(face1, dirty_face);
			}
		    }
		}
	    }
	}
	// pick up out dirty faces
	if (outer_boundary_vertices == null || outer_boundary_vertices.size() == 0) {
	    System.out.println("outer_boundary_vertices == null");
	    // This return comes before any face is removed, so the mesh is left as it was.
	    return null;
	}
	// Faces are gathered first and removed in a second pass, so h.faces is never walked while it
	// is being changed.
	List dirty_faces  = new ArrayList();
	for(int i=0; i<h.faces.size(); i++) {
	    if(dirty_face[i]) {
		dirty_faces.add(h.faces(i));
	    }
	}
	for(int i=0; i<dirty_faces.size(); i++) {
	    Face face1 = (Face)dirty_faces.get(i);
	    h.remove(face1);
	}

	// Puts the boundary in ring order, starting at the vertex nearest the path's first point, so
	// stitch's index 0 on both loops starts close together.
	outer_boundary_vertices = sort_boundary_vertices(path.getVertex(0), outer_boundary_vertices);
	if (!remove_inside_faces) {
	    inner_boundary_vertices = sort_boundary_vertices(path.getVertex(0), inner_boundary_vertices);
	    // a lone inner vertex went out of the mesh with its last face; it comes back for the fan
	    Vertex lone = (Vertex)inner_boundary_vertices.get(0);
	    if (lone.disposed) { lone.disposed = false; h.add(lone); }
	}

	//set fixed points
	List path_vertices = new ArrayList();
	List deleted_seam_or_sharp_edges = new ArrayList();
	// A path vertex is fixed only where it lies on a crossed sharp or seam edge; that vertex and
	// the old edge are kept so the flags can be copied onto the new edges later.
	for(int i=0; i<path.size(); i++) {
	    Vertex v = path.getVertex(i);
	    path_vertices.add(v);
	    if (path.onEdge(i) && (path.getEdge(i).sharp || path.getEdge(i).seam)) {
		v.fixed = true;
		//remember the crossed seam or sharp edge to restore it after stitching
		Object[] vertex_edge = new Object[]{v, path.getEdge(i)};
		deleted_seam_or_sharp_edges.add(vertex_edge);
	    } else {
		v.fixed = false;
	    }
	}
	//resample loop 
	//compute unit length
	double unit_length;
	// Extrusion spaces the new loop at the average gap between on-face path points; a cut uses the
	// smallest gap, which gives a denser loop.
	if (is_front_loop) {
	    unit_length = compute_average_distance_between_onPolygon_vertices(path);
	}
	else {
	    unit_length = compute_minimum_distance_between_onPolygon_vertices(path);
	}
	// The first vertex is appended when the path is not already closed, so the resampling also
	// covers the closing segment; the duplicate end is then dropped on the next lines.
	if (!path.getVertex(0).same_position(path.getVertex(path.size()-1))) path_vertices.add(path.getVertex(0));
	path_vertices = CleanStroke3D.resample_by_length_with_fixes(path_vertices, unit_length);
	path_vertices.remove(path_vertices.get(path_vertices.size()-1)); //delete the last vertex

	//add vertices
	for(int i=0; i<path_vertices.size(); i++) {
	    Vertex v = (Vertex)path_vertices.get(i);
	    v.fixed = true;
	    h.add(v);
	}
	//add edges
	for(int i=0; i<path_vertices.size(); i++) {
	    Vertex v0 = (Vertex)path_vertices.get(i);
	    Vertex v1 = (Vertex)path_vertices.get(Util.mod(i+1, path_vertices.size()));
	    Edge edge = new Edge(v0, v1);
	    edge.seam = true;
	    h.add(edge);
	}
	//add faces 
	//use outside vertices first
	stitch(path_vertices, outer_boundary_vertices, h);	
	if (!remove_inside_faces) stitch(reverse(path_vertices), inner_boundary_vertices, h);

	//put sharp or seam edges again
	for(int i=0; i<deleted_seam_or_sharp_edges.size(); i++) {
	    // The old edge no longer exists, so its flags go to whichever new edges join the path
	    // vertex to the old start and end; an edge that stitch did not create is skipped.
	    Object[] vertex_edge = (Object[])deleted_seam_or_sharp_edges.get(i);
	    Vertex vertex = (Vertex)vertex_edge[0];
	    Edge edge = (Edge)vertex_edge[1];
	    Edge edge0 = vertex.get_common_edge(edge.start);
	    if (edge0 != null) {
		edge0.sharp = edge.sharp;
		edge0.seam = edge.seam;
		System.out.println("seam_or_sharp s " + vertex);
	    }	
	    Edge edge1 = vertex.get_common_edge(edge.end);		
	    if (edge1 != null) {
		edge1.sharp = edge.sharp;
		edge1.seam = edge.seam;
		System.out.println("seam_or_sharp e " + vertex);
	    }
	}
	
	h.set_parameters();
	return path_vertices;
}

    /**
     * Walks the mesh rather than the list: from the input vertex nearest base, it keeps following
     * the edge whose face on v's side is missing until it is back at the start. The result can
     * therefore differ from the input set, and it holds only the one ring through the start
     * vertex.
     */
    public static List sort_boundary_vertices(Vertex base, List boundary_vertices) {
	List sorted_boundary_vertices = new ArrayList();
	Vertex start_v = find_closest(boundary_vertices, base);
	Vertex v = start_v;
	do {
	    sorted_boundary_vertices.add(v); //store in order by using start vertex
	    //obtain next vertex from border
	    for(int i=0; i<v.edges.size(); i++) {
		Edge edge = (Edge)v.edges.get(i);
		if ((edge.start==v && edge.right_face==null) ||
		    (edge.end==v && edge.left_face==null)) { //if on border
		    v = edge.get_opposite_vertex(v);
		    break;
		}
	    }
	} while (v != start_v);

	return sorted_boundary_vertices;
    }
 
    /**
     * Zips two closed loops into one ring of triangles. Both lists must be non-empty, and
     * consecutive entries in each must already share an edge for mid_edge to be found. A boundary
     * of one vertex has no edge: it counts as used up, and the path is fanned to it.
     */
    public static void stitch(List path_vertices, List boundary_vertices, Polyhedron h) {
	int path_index = 0; 
	// Starting outer_index at size 1 makes the single vertex count as used up from the start. Each
	// pass adds one face and advances one index, so the ring gets path size + boundary size faces,
	// or just path size for a one-vertex fan.
	int outer_index = boundary_vertices.size() == 1 ? 1 : 0;
	
	//current vertex
	Vertex start_path_vertex = (Vertex)path_vertices.get(0);
	Vertex start_outer_vertex = (Vertex)boundary_vertices.get(0);
	Vertex path_vertex = start_path_vertex;
	Vertex outer_vertex = start_outer_vertex;

	//make start_vertex(loop)
	Edge start_edge = new Edge(path_vertex, outer_vertex); //make a loop
	Edge prev_edge = start_edge;
	h.add(prev_edge);
	
	do {
	    //next vertex
	    Vertex next_path_vertex = (Vertex)path_vertices.get(Util.mod(path_index+1, path_vertices.size()));
	    Vertex next_outer_vertex = (Vertex)boundary_vertices.get(Util.mod(outer_index+1, boundary_vertices.size()));
	    
	    // Whichever diagonal is shorter is taken. For example, with distance(path_vertex,
	    // next_outer) = 1.0 against distance(outer_vertex, next_path) = 1.5, the boundary side
	    // advances. When one list is used up, only the other moves on.
	    if ((outer_index != boundary_vertices.size() && Vertex.distance(path_vertex, next_outer_vertex) < 
		 Vertex.distance(outer_vertex, next_path_vertex)) || 
		path_index == path_vertices.size()) {
		//1. case of boundary_vertex getting closer->add outer face
		//add outer edge
		Edge next_edge = null;
		if (path_vertex == start_path_vertex && next_outer_vertex == start_outer_vertex) next_edge = start_edge;
		else {
		    next_edge = new Edge(path_vertex, next_outer_vertex); 
		    h.add(next_edge);
		}

		//get middle edge(on boundary)
		Edge mid_edge = outer_vertex.get_common_edge(next_outer_vertex); 
		//add outer face 
		Face face = new Face(prev_edge, next_edge, mid_edge);
		h.add(face);
		//prepare for next iteration
		outer_vertex = next_outer_vertex;
		prev_edge = next_edge;
		outer_index++;
	    } else {
		//2. case of path getting closer 
		
		//add path edge
		Edge next_edge = null;
		if (next_path_vertex == start_path_vertex && outer_vertex == start_outer_vertex) next_edge = start_edge;
		else {
		    next_edge = new Edge(next_path_vertex, outer_vertex);
		    h.add(next_edge);
		}
		//get outer edge(strip) (or get mid edge on border)
		Edge mid_edge = path_vertex.get_common_edge(next_path_vertex); 
		//add strip
		Face face = new Face(prev_edge, mid_edge, next_edge);
		h.add(face);

		//prepare for next iteration
		path_vertex = next_path_vertex;
		prev_edge = next_edge;
		path_index++;
	    }
	    
	} while (path_index != path_vertices.size() || outer_index != boundary_vertices.size());
    }

    /**
     * Keeps the first vertex in front: if Util.reverse returns [d,c,b,a] for [a,b,c,d], the result
     * is [a,d,c,b], which still starts next to the inner boundary's start.
     */
    static List reverse(List path_vertices) {
	List reversed = Util.reverse(path_vertices);
	Vertex v = (Vertex)reversed.get(reversed.size()-1);
	reversed.remove(reversed.size()-1);
	reversed.add(0, v);
	return reversed;
    }

    /**
     * Same steps as remesh, but it always floods the inside, builds the new loop without the sharp
     * and seam handling, and leaves the loop edges unmarked; stitching is written inline.
     */
    public static List _remesh(Polyhedron h, SurfacePath path) {
	boolean[] dirty_face = new boolean[h.faces.size()];
	int[] dirty_vertices = new int[h.vertices.size()];
	Face face = null;
	for(int i=0; i<path.size(); i++) {
	    if (path.onFace(i)) {
		face = path.getFace(i);
	    } else {
		Edge edge = path.getEdge(i);
		if (edge.left_face == face) {
		    dirty_vertices[edge.start.index]++;
		    dirty_vertices[edge.end.index]--;
		} else {
		    dirty_vertices[edge.end.index]++;
		    dirty_vertices[edge.start.index]--;
		}
		face = edge.get_opposite_face(face);
	    }
	}

	for(int i=0; i<path.size(); i++) {
	    if (path.onEdge(i)) {
		Edge edge = path.getEdge(i);
		dirty_face[edge.left_face.index] = true;
		dirty_face[edge.right_face.index] = true;
	    }
	}

	List boundary_vertices = new ArrayList();
	// Inner vertices start the flood fill, and outer ones are collected as the boundary, in this
	// single pass.
	for(int i=0; i<h.vertices.size(); i++) {
	    if (dirty_vertices[i] > 0) {
		Vertex v = h.vertices(i);
		List faces = v.get_faces();
		for(int j=0; j<faces.size(); j++) {
		    Face face1 = (Face)faces.get(j);
		    if (!dirty_face[face1.index])
			propagate_dirty_faces(face1, dirty_face);
		}
	    } else if (dirty_vertices[i] < 0)
		boundary_vertices.add(h.vertices(i));
	}

	List dirty_faces = new ArrayList();
	
	for(int i=0; i<h.faces.size(); i++) {
	    if (dirty_face[i]) dirty_faces.add(h.faces(i));
	}
	for(int i=0; i<dirty_faces.size(); i++) {
	    Face face1 = (Face)dirty_faces.get(i);
	    h.remove(face1);
	}

	List sorted_boundary_vertices = new ArrayList();
	Vertex start_v = find_closest(boundary_vertices, path.getVertex(0));
	Vertex v = start_v;
	do {
	    sorted_boundary_vertices.add(v);
	    for(int i=0; i<v.edges.size(); i++) {
		Edge edge = (Edge)v.edges.get(i);
		if ((edge.start==v && edge.right_face==null) ||
		    (edge.end==v && edge.left_face==null)) {
		    v = edge.get_opposite_vertex(v);
		    break;
		}
	    }
	} while (v != start_v);
	boundary_vertices = sorted_boundary_vertices;

	List inner_vertices = new ArrayList();
	// For extrusion, the new loop is just the on-face path points without the last entry, as they
	// are. For a cut, the whole path is resampled to 20 points and then to the average length of
	// the crossed edges.
	if (is_front_loop) {
	    for(int i=0; i<path.size()-1; i++) {
		if (path.onFace(i)) {
		    Vertex v1 = path.getVertex(i);
		    v1.fixed = true;
		    inner_vertices.add(v1);
		    h.add(v1);
		}
	    }
	} else {
	   for(int i=0; i<path.size(); i++) {
	       Vertex v1 = path.getVertex(i);
	       inner_vertices.add(v1);
	   }
	   inner_vertices = CleanStroke3D.resample_loop(inner_vertices, 20);
	   double unit_length = compute_average_length_of_crossing_edges(path);
	   inner_vertices = CleanStroke3D.resample_by_length_loop(inner_vertices, unit_length);
	   for(int i=0; i<inner_vertices.size(); i++) {
	       Vertex v1 = (Vertex)inner_vertices.get(i);
	       v1.fixed = true;
	       h.add(v1);
	   }
	}

	for(int i=0; i<inner_vertices.size(); i++) {
	    Vertex v0 = (Vertex)inner_vertices.get(i);
	    Vertex v1 = (Vertex)inner_vertices.get(Util.mod(i+1, inner_vertices.size()));
	    Edge edge = new Edge(v0, v1);
	    h.add(edge);
	}

	int inner_index = 0; 
	int outer_index = 0;
	
	//current vertex
	Vertex start_inner_vertex = (Vertex)inner_vertices.get(0);
	Vertex start_outer_vertex = (Vertex)boundary_vertices.get(0);
	Vertex inner_vertex = start_inner_vertex;
	Vertex outer_vertex = start_outer_vertex;

	//make start_vertex(loop)
	Edge start_edge = new Edge(inner_vertex, outer_vertex); 
	Edge prev_edge = start_edge;
	h.add(prev_edge);
	
	do {
	    //next vertex
	    Vertex next_inner_vertex = (Vertex)inner_vertices.get(Util.mod(inner_index+1, inner_vertices.size()));
	    Vertex next_outer_vertex = (Vertex)boundary_vertices.get(Util.mod(outer_index+1, boundary_vertices.size()));
	    
	    // Once one list is used up, only the other one advances.
	    if (inner_index == inner_vertices.size() || outer_index != boundary_vertices.size() &&
		Vertex.distance(inner_vertex, next_outer_vertex) < 
		Vertex.distance(outer_vertex, next_inner_vertex)) {
		//boundary_vertex getting closer->add outer face
		//add outer edge
		Edge next_edge = null;
		if (inner_vertex == start_inner_vertex && next_outer_vertex == start_outer_vertex) next_edge = start_edge;
		else {
		    next_edge = new Edge(inner_vertex, next_outer_vertex); //inner_vertex->next_outer_vertex
		    h.add(next_edge);
		}

		//get outer edge(strip)
		Edge mid_edge = outer_vertex.get_common_edge(next_outer_vertex);
		//add outer face
		Face face1 = new Face(prev_edge, next_edge, mid_edge);
		h.add(face1);

		//prepare for next iteration
		outer_vertex = next_outer_vertex;
		prev_edge = next_edge;
		outer_index++;
	    } else {
		//next_inner_vertex getting closer
		
		//add inner edge
		Edge next_edge = null;
		if (next_inner_vertex == start_inner_vertex && outer_vertex == start_outer_vertex) next_edge = start_edge;
		else {
		    next_edge = new Edge(next_inner_vertex, outer_vertex);
		    h.add(next_edge);
		}
		//get outer edge(strip)
		Edge mid_edge = inner_vertex.get_common_edge(next_inner_vertex); 
		//add strip
		Face face1 = new Face(prev_edge, mid_edge, next_edge);
		h.add(face1);

		//prepare for next iteration
		inner_vertex = next_inner_vertex;
		prev_edge = next_edge;
		inner_index++;
	    }
	} while (inner_index != inner_vertices.size() || outer_index != boundary_vertices.size());
	
	h.set_parameters();
	return inner_vertices;
    }

    /**
     * With no edge crossings, 0.0/0 gives NaN.
     */
    static double compute_average_length_of_crossing_edges(SurfacePath path) {
	double total = 0;
	int count = 0;
	for(int i=0; i<path.size(); i++) {
	    if (path.onEdge(i)) {
		total += path.getEdge(i).length();
		count++;
	    }
	}
	return total/count;
    }

    /**
     * Consecutive on-face points only, with no wrap from last to first; fewer than two points
     * leaves Double.MAX_VALUE.
     */
    static double compute_minimum_distance_between_onPolygon_vertices(SurfacePath path) {
	List vs = new ArrayList();
	for(int i=0; i<path.size(); i++) {
	    if (path.onFace(i)) {
		vs.add(path.getVertex(i));
	    }
	}
	double min = Double.MAX_VALUE;
	for(int i=0; i<vs.size()-1; i++) {
	    Vertex v0 = (Vertex)vs.get(i);
	    Vertex v1 = (Vertex)vs.get(i+1);
	    double d = Vertex.distance(v0, v1);
	    if (d < min) min = d;
	}
	return min;
    }

    /**
     * Averages over n−1 gaps without wrapping; a single on-face point gives 0.0/0, which is NaN.
     */
    static double compute_average_distance_between_onPolygon_vertices(SurfacePath path) {
	List vs = new ArrayList();
	for(int i=0; i<path.size(); i++) {
	    if (path.onFace(i)) {
		vs.add(path.getVertex(i));
	    }
	}
	double total = 0;
	for(int i=0; i<vs.size()-1; i++) {
	    Vertex v0 = (Vertex)vs.get(i);
	    Vertex v1 = (Vertex)vs.get(i+1);
	    total += Vertex.distance(v0, v1);
	}
	return total/(vs.size()-1);
    }

    /**
     * Returns null for a null or empty list; on a tie in distance, the earlier vertex wins.
     */
    static Vertex find_closest(List vertices, Vertex base) {
	if (vertices == null) return null;
	if (vertices.size() == 0) return null;
	Vertex closest = (Vertex)vertices.get(0);
	
	double min = Vertex.distance(closest, base);
	for(int i=1; i<vertices.size(); i++) {
	    Vertex v = (Vertex)vertices.get(i);
	    double d = Vertex.distance(v, base);
	    if (d < min) {
		min = d;
		closest = v;
	    }
	}
	return closest;
    }
    
    /**
     * Recursive fill across all three edges of each face. An exception while visiting neighbours
     * ends that face's visit and is only printed, but the neighbours not yet visited can still be
     * reached from other faces.
     */
    static void propagate_dirty_faces(Face face, boolean[] dirty_face) {
	dirty_face[face.index] = true;
	try {
	    for(int i=0; i<3; i++) {
		Face next_face = face.edges[i].get_opposite_face(face);
		if (!dirty_face[next_face.index]) {
		    propagate_dirty_faces(next_face, dirty_face);
		}
	    }
	} catch(Exception e) {
	    System.err.println("prpagate_dirty_faces in LaplacianRemesh.java");
	}
    }

    /**
     * Places n points at equal arc length along the closed polyline of on-face path points. For
     * length 12 and n = 4, targets fall at 3, 6 and 9 after the first point. sum is the arc length
     * up to v, and each new point lies at fraction sd/d along the current segment.
     */
    static List resample(SurfacePath path, int n) {
	List vs = new ArrayList();
	for(int i=0; i<path.size(); i++) {
	    if (path.onFace(i)) {
		vs.add(path.getVertex(i));
	    }
	}
	double length = 0.0;
	for(int i=0; i<vs.size(); i++) {
	    length += Vertex.distance((Vertex)vs.get(i), (Vertex)vs.get(Util.mod(i+1, vs.size())));
	}
	List resampled = new ArrayList();
	Vertex v = (Vertex)vs.get(0);
	resampled.add(v);
	int index = 1;
	double sum = 0;
	for(int i=1; i<n; i++) {
	    while(true) {
		Vertex next_v = (Vertex)vs.get(Util.mod(index, vs.size()));
		double d = Vertex.distance(v, next_v);
		if (sum + d > length * i/n) {
		    double sd = length*i/n - sum;
		    Vertex p = Vertex.interpolate(v, next_v, sd/d);
		    resampled.add(p);
		    break;
		} else {
		    index++;
		    v = next_v;
		    sum += d;
		}
	    }
	}
	return resampled;
    }

    /**
     * Each vertex is passed as both arguments of add, and the path is marked as a loop.
     */
    public static SurfacePath getSurfacePath(List boundary_vertices) {
	SurfacePath path = new SurfacePath();
	for(int i=0; i<boundary_vertices.size(); i++) {
	    Vertex p = (Vertex)boundary_vertices.get(i);
	    path.add(p, p);
	}
	path.loop = true;
	return path;
    }

    public static void set_boudnary_seam(List boundary_vertices) {
	System.out.println("set boundary seam");
	new Seam();
	System.out.println("boundary_vertices" +boundary_vertices);
    }
   
}
