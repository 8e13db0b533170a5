package teddy;

import sweater.Util;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Inflation
{
    /**
     * Rim of the most recent disk, in order. Only generate_disk and generate_single_disk set it,
     * so getSurfacePath and getBoundaryEdges need one of them to have run first.
     */
    private static List boundary_vertices;

    public static Polyhedron generate(List stroke)
    {
	// The stroke is reoriented before meshing so the front faces get a consistent winding.
	stroke = counter_clockwise(stroke);
	List points = new ArrayList();
	int i;
	for (i=0; i<stroke.size(); i++) {
	    Vertex2D v = (Vertex2D)stroke.get(i);
	    double[] p = {v.x,v.y};
	    points.add(p);
	}
	Polyhedron polyhedron = generate_single_disk(points);
	if (polyhedron == null) return null;  // too small a boundary
	// The rim edges are the ones shared by the front and back sides, and they are marked as seams.
	List boundary_edges = getBoundaryEdges();
	for (i=0; i<boundary_edges.size(); i++) {
	    Edge edge = (Edge)boundary_edges.get(i);
	    edge.seam = true;
	}
	return polyhedron;
    }

    public static SurfacePath getSurfacePath()
    {
	SurfacePath path = new SurfacePath();
	for (int i=0; i<boundary_vertices.size(); i++) {
	    Vertex p = (Vertex)boundary_vertices.get(i);
	    // The index wraps, so the last rim vertex links back to the first and the path is closed.
	    Vertex q = (Vertex)boundary_vertices.get(
		(i+1) % boundary_vertices.size());
	    path.add(p,p.get_common_edge(q));
	}
	return path;
    }

    public static List getBoundaryEdges()
    {
	List boundary_edges = new ArrayList();
	for (int i=0; i<boundary_vertices.size(); i++) {
	    Vertex p = (Vertex)boundary_vertices.get(i);
	    Vertex q = (Vertex)boundary_vertices.get(
		(i+1) % boundary_vertices.size());
	    boundary_edges.add(p.get_common_edge(q));
	}
	return boundary_edges;
    }
    

    /**
	Generates disk with front/back surface.
	Grid mesh is generated here.
	@param points A list of double[2] array.
	@return Polyhedron Double-sided disk.
     */
    public static Polyhedron generate_disk(List points)
    {
	int n_boundary = points.size();   
	// The code below relies on the first n_boundary mesh vertices being the input points, in input
	// order.
	List mesh2D = GridMesh.create_mesh((ArrayList)points, 0.1);

	// create_mesh gives null when the boundary is too small, and the caller then gets null.
	if (mesh2D == null) return null;  // too small a boundary
	
	List vertices2D = (List)mesh2D.get(0);
	List edges2D = (List)mesh2D.get(1);
	List faces2D = (List)mesh2D.get(2);

	// generate front side
	List[] front = create_one_side(vertices2D,edges2D,faces2D,+1);
	List front_vertices = front[0];
	List front_edges = front[1];
	List front_faces = front[2];

	// generate back side
	List[] back = create_one_side(vertices2D,edges2D,faces2D,-1);
	List back_vertices = back[0];
	List back_edges = back[1];
	List back_faces = back[2];

	// create hash that map vertex/edge on backsurface into corresponding
	//    one on frontsurface
	Hashtable vertex_map = new Hashtable();
	Hashtable edge_map = new Hashtable();
	// Each back rim vertex and rim edge is mapped to its front twin, so the two sides share the
	// rim instead of duplicating it.
	for (int i=0; i<n_boundary; i++) {
	    Vertex back_vertex = (Vertex)back_vertices.get(i);
	    Vertex front_vertex = (Vertex)front_vertices.get(i);
	    vertex_map.put(back_vertex,front_vertex);
	    Edge back_edge = back_vertex.get_common_edge(
		(Vertex)back_vertices.get(Util.mod(i+1,n_boundary)));
	    Edge front_edge = front_vertex.get_common_edge(
		(Vertex)front_vertices.get(Util.mod(i+1,n_boundary)));
	    edge_map.put(back_edge,front_edge);
	}
	
	// reuse existing vertices/edges
	List vertices = front_vertices;
	List edges = front_edges;
	List faces = front_faces;

	// generate new vertices only for those not shared with the front
	for (int i=0; i<back_vertices.size(); i++) {
	    Vertex v = (Vertex)back_vertices.get(i);
	    Vertex new_v = (Vertex)vertex_map.get(v);
	    if (new_v == null) {
		// Only interior back vertices reach here, and each gets its own new vertex built from it.
		new_v = new Vertex(v);
		vertex_map.put(v,new_v);
		vertices.add(new_v);
	    }
	}

	// generate new edges only for those not shared with the front
	for (int i=0; i<back_edges.size(); i++) {
	    Edge back_edge = (Edge)back_edges.get(i);
	    Edge new_back_edge = (Edge)edge_map.get(back_edge);
	    if (new_back_edge == null) {
		Vertex new_start = (Vertex)vertex_map.get(back_edge.start);
		Vertex new_end = (Vertex)vertex_map.get(back_edge.end);
		new_back_edge = new Edge(new_start,new_end);
		edge_map.put(back_edge,new_back_edge);
		edges.add(new_back_edge);
	    }
	}

	// add back faces built from the mapped edges. clockwise!
	for (int i=0; i<back_faces.size(); i++) {
	    Face back_face = (Face)back_faces.get(i);
	    Edge edge0 = (Edge)edge_map.get(back_face.edges[0]);
	    Edge edge1 = (Edge)edge_map.get(back_face.edges[1]);
	    Edge edge2 = (Edge)edge_map.get(back_face.edges[2]);
	    faces.add(new Face(edge0,edge1,edge2));
	}

	// Front vertices come first in the list, so the rim is the first n_boundary entries.
	boundary_vertices = new ArrayList();
	for (int i=0; i<n_boundary; i++) 
	    boundary_vertices.add((Vertex)vertices.get(i));

	// edges/faces that are common to frontsurface/backsurface
	//    are guaranteed to be generated once.
	Polyhedron polyhedron = new Polyhedron(vertices,edges,faces);
	polyhedron.set_parameters();

	return polyhedron;
    }

    public static Polyhedron generate_single_disk(List points)
    {
	int n_boundary = points.size();   
	List mesh2D = GridMesh.create_mesh((ArrayList)points, 0.1);
	if (mesh2D == null) return null;  // too small a boundary

	List vertices2D = (List)mesh2D.get(0);
	List edges2D = (List)mesh2D.get(1);
	List faces2D = (List)mesh2D.get(2);

	// generate front side
	List[] front = create_one_side(vertices2D,edges2D,faces2D,+1);
	List front_vertices = front[0];
	List front_edges = front[1];
	List front_faces = front[2];

	// generate back side
	List[] back = create_one_side(vertices2D,edges2D,faces2D,-1);
	List back_vertices = back[0];
	List back_edges = back[1];
	List back_faces = back[2];

	// create hash that map vertex/edge on backsurface into corresponding
	//    one on frontsurface
	Hashtable vertex_map = new Hashtable();
	Hashtable edge_map = new Hashtable();
	for (int i=0; i<n_boundary; i++) {
	    Vertex back_vertex = (Vertex)back_vertices.get(i);
	    Vertex front_vertex = (Vertex)front_vertices.get(i);
	    vertex_map.put(back_vertex,front_vertex);
	    Edge back_edge = back_vertex.get_common_edge(
		(Vertex)back_vertices.get(Util.mod(i+1,n_boundary)));
	    Edge front_edge = front_vertex.get_common_edge(
		(Vertex)front_vertices.get(Util.mod(i+1,n_boundary)));
	    // Hashtable rejects a null key or value with NullPointerException. If either rim edge is
	    // missing, the pair stays unmapped, and the edge loop below then creates a separate edge
	    // for that back edge.
	    try {
		edge_map.put(back_edge,front_edge);
	    } catch (Exception e) {
		System.err.println("not generate single disk in Inflation.java");
	    }
	}
	
	// reuse existing vertices/edges
	List vertices = front_vertices;
	List edges = front_edges;
	List faces = front_faces;

	// generate new vertices only for those not shared with the front
	for (int i=0; i<back_vertices.size(); i++) {
	    Vertex v = (Vertex)back_vertices.get(i);
	    Vertex new_v = (Vertex)vertex_map.get(v);
	    if (new_v == null) {
		new_v = new Vertex(v);
		vertex_map.put(v,new_v);
		vertices.add(new_v);
	    }
	}

	// generate new edges only for those not shared with the front
	for (int i=0; i<back_edges.size(); i++) {
	    Edge back_edge = (Edge)back_edges.get(i);
	    Edge new_back_edge = (Edge)edge_map.get(back_edge);
	    if (new_back_edge == null) {
		Vertex new_start = (Vertex)vertex_map.get(back_edge.start);
		Vertex new_end = (Vertex)vertex_map.get(back_edge.end);
		new_back_edge = new Edge(new_start,new_end);
		edge_map.put(back_edge,new_back_edge);
		edges.add(new_back_edge);
	    }
	}

	// add back faces built from the mapped edges. clockwise!
	for (int i=0; i<back_faces.size(); i++) {
	    Face back_face = (Face)back_faces.get(i);
	    Edge edge0 = (Edge)edge_map.get(back_face.edges[0]);
	    Edge edge1 = (Edge)edge_map.get(back_face.edges[1]);
	    Edge edge2 = (Edge)edge_map.get(back_face.edges[2]);
	    faces.add(new Face(edge0,edge1,edge2));
	}

	// fix the vertices on the boundary
	for (int i=0; i<n_boundary; i++) {
	    Vertex v = (Vertex)vertices.get(i);
	    v.fixed = true;
	}

	// calculate each face's normal vector
	for (int i=0; i<faces.size(); i++) {
	    Face face = (Face)faces.get(i);
	    face.set_normal();
	}
	
	// calculate each vertex's normal vector
	for (int i=0; i<vertices.size(); i++) {
	    Vertex v = (Vertex)vertices.get(i);
	    v.set_normal();
	}
	
	// pick up the vertices on the boundary
	boundary_vertices = new ArrayList();
	for (int i=0; i<n_boundary; i++) 
	    boundary_vertices.add((Vertex)vertices.get(i));

	// edges and faces that are common to frontsurface/backsurface
	//    are guaranteed to be generated once.

	Polyhedron polyhedron = new Polyhedron(vertices,edges,faces);
	polyhedron.set_parameters();

	return polyhedron;
    }

    /**
     * Builds two separate sheets joined along the rim by a ribbon of triangles. Unlike the other
     * disk builders it leaves boundary_vertices unchanged.
     */
    public static Polyhedron generate_double_disk(List points)
    {
	int n_boundary = points.size();
	List mesh2D = GridMesh.create_mesh((ArrayList)points, 0.1);
	if (mesh2D == null) return null;  // too small a boundary
	List vertices2D = (List)mesh2D.get(0);
	List edges2D = (List)mesh2D.get(1);
	List faces2D = (List)mesh2D.get(2);

	// generate front side
	List[] front = create_one_side(vertices2D,edges2D,faces2D,+1);
	List front_vertices = front[0];
	List front_edges = front[1];
	List front_faces = front[2];

	// generate back side
	List[] back = create_one_side(vertices2D,edges2D,faces2D,-1);
	List back_vertices = back[0];
	List back_edges = back[1];
	List back_faces = back[2];

	// prepare result polyhedron.
	List vertices = Util.append(front_vertices, back_vertices);
	List edges = Util.append(front_edges, back_edges);
	List faces = Util.append(front_faces, back_faces);

	// offset front side's vertices
	for (int i=0; i<front_vertices.size(); i++) {
	    Vertex v = (Vertex)front_vertices.get(i);
	    v.translate_self(new Vector3(0,0,+0.1));
	}
	// offset back side's vertices
	for (int i=0; i<back_vertices.size(); i++) {
	    Vertex v = (Vertex)back_vertices.get(i);
	    v.translate_self(new Vector3(0,0,-0.1));
	}
	// fix vertices on the boundary
	for (int i=0; i<n_boundary; i++) {
	    Vertex v1 = (Vertex)front_vertices.get(i);
	    v1.fixed = true;
	    Vertex v2 = (Vertex)back_vertices.get(i);
	    v2.fixed = true;
	}

	// generate connecting edges.
	Edge side_edges[] = new Edge[n_boundary];
	Edge cross_edges[] = new Edge[n_boundary];
	for (int i=0; i<n_boundary; i++) {
	    Vertex front_v = (Vertex)front_vertices.get(i);
	    Vertex back_v = (Vertex)back_vertices.get(i);
	    Vertex next_back_v = (Vertex)back_vertices.get(Util.mod(i+1,n_boundary));
	    // Each rim index i gets a side edge from front_i to back_i and a diagonal from front_i to
	    // back_(i+1).
	    Edge side_edge = new Edge(front_v,back_v);
	    Edge cross_edge = new Edge(front_v,next_back_v);
	    Edge back_edge = (Edge)back_edges.get(i);
	    side_edges[i] = side_edge;
	    cross_edges[i] = cross_edge;
	    edges.add(side_edge);
	    edges.add(cross_edge);
	}

	// generate two faces per segment on the ribbon.
	Vector tuples = new Vector();
	for (int i=0; i<n_boundary; i++) {
	    Edge side_edge = side_edges[i];
	    Edge cross_edge = cross_edges[i];
	    Edge next_side_edge = side_edges[Util.mod(i+1, n_boundary)];

	    Vertex back_v0 = (Vertex)back_vertices.get(i);
	    Vertex back_v1 = (Vertex)back_vertices.get(Util.mod(i+1,n_boundary));
	    Edge back_edge = back_v0.get_common_edge(back_v1);

	    Vertex front_v0 = (Vertex)front_vertices.get(i);
	    Vertex front_v1 = (Vertex)front_vertices.get(Util.mod(i+1,n_boundary));
	    Edge front_edge = front_v0.get_common_edge(front_v1);

	    // Segment i is split into the triangles (front_i, back_i, back_(i+1)) and (front_i,
	    // back_(i+1), front_(i+1)). The last segment wraps to index 0.
	    Face face0 = new Face(side_edge, cross_edge, back_edge);
	    Face face1 = new Face(cross_edge, front_edge, next_side_edge);
	    faces.add(face0);
	    faces.add(face1);
	}

	Polyhedron polyhedron = new Polyhedron(vertices,edges,faces);
	polyhedron.set_parameters();

	return polyhedron;
    }

    /**
     * Builds one flat side at z = 0 from the 2D mesh, where edges2D and faces2D hold indices into
     * vertices2D. All edges are created before any face so each face can find its edges by vertex
     * pair. A positive sign keeps the mesh order, and any other sign reverses the edge order so
     * the face winds the other way.
     */
    static List[] create_one_side(List vertices2D, List edges2D, List faces2D,int sign)
    {
	List vertices = new ArrayList();
	List edges = new ArrayList();
	List faces = new ArrayList();

	// push up vertices
	for (int i=0; i<vertices2D.size(); i++) {
	    double[] v = (double[])vertices2D.get(i);
	    Vertex vertex = new Vertex(v[0], v[1], 0);
	    vertices.add(vertex);
	}
	// add normal edges
	for (int i=0; i<edges2D.size(); i++) {
	    int[] e = (int[])edges2D.get(i);
	    Vertex start = (Vertex)vertices.get(e[0]);
	    Vertex end = (Vertex)vertices.get(e[1]);
	    Edge edge = new Edge(start,end);
	    edges.add(edge);
	}
	// add faces
	for (int i=0; i<faces2D.size(); i++) {
	    int[] f = (int[])faces2D.get(i);
	    Vertex v0 = (Vertex)vertices.get(f[0]);
	    Vertex v1 = (Vertex)vertices.get(f[1]);
	    Vertex v2 = (Vertex)vertices.get(f[2]);
	    Edge edge0 = v0.get_common_edge(v1);// vertices v0 v1 f[0] f[1]
		Edge edge1 = v1.get_common_edge(v2);// vertices v1 v2 f[1] f[2]
	    Edge edge2 = v2.get_common_edge(v0);//vertices v2 v0 f[2] f[0]
	    Face face;
	    if (sign>0)
		  face = new Face(edge0,edge1,edge2);   // counter clockwise
	    else
		  face = new Face(edge2,edge1,edge0);   // clockwise
	    faces.add(face);
	}// for

	List[] result = {vertices,edges,faces};
	return result;
    }

    /**
	Makes the polygon counter clockwise.
	@param points List of Vertex2D 
	@return List The same/Reversed polygon
     */
    public static List counter_clockwise(List points)
    {
	// Sums (y_prev + y_next)(x_next - x_prev) over all sides, wrapping from the last point to the
	// first. The list is reversed only when the sum is negative. For (0,0), (1,0), (1,1), (0,1)
	// the sum is -2, so that order is reversed. The list must not be empty.
	double total_area = 0;
	Vertex2D prev = (Vertex2D)points.get(points.size() - 1);
	for (int i=0; i<points.size(); i++) {
	    Vertex2D next = (Vertex2D)points.get(i);
	    total_area += (prev.y+next.y)*(next.x-prev.x);
	    prev = next;
	}
	if (total_area < 0)
	    return Util.reverse(points);
	else
	    return points;
    }  
}
