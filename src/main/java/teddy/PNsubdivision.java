/*
 * Refines a triangle mesh by curved point-normal subdivision. Each edge is bent into a cubic
 * Bézier curve built from its endpoint positions and normals, and each triangle into a cubic
 * Bézier triangle. subdivide computes the curved midpoint of every edge, splits every triangle
 * into four, then rebuilds the Polyhedron. calculate_position evaluates the same curves at a point
 * lying on a vertex, edge or face. The get_new_position methods compute fixed averaging weights,
 * with separate rules for sharp edges and crease vertices.
 */
package teddy;

import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.DoubleSVD;

import java.util.Enumeration;

public class PNsubdivision {
    /**
     * Maps a point of the flat mesh onto the curved surface, where body_element tells what the
     * point lies on. On a vertex the point is returned unchanged, on a face or edge it is
     * evaluated on the cubic patch or curve, and any other type gives null.
     */
    public static Vertex calculate_position(Vertex body_vertex,Object body_element){
	if(body_element instanceof Vertex)
	    return body_vertex;
	else if(body_element instanceof Face){
	    Face polygon;
	    polygon=(Face)body_element;
	    Vertex p1=polygon.get_vertex(0);
	    Vertex p2=polygon.get_vertex(1);
	    Vertex p3=polygon.get_vertex(2);
	    Vector3 v12 = new Vector3(p1,p2);
	    Vector3 v13 = new Vector3(p1,p3);
	    Vector3 v10 = new Vector3(p1,body_vertex);

	    // solve for the barycentric coordinates of body_vertex in the face (least squares via SVD)
	    double b[]=new double[]{v10.x,v10.y,v10.z};
	    // A is 3x2, so the SVD inverse gives the least-squares (u,v) with v10 = u*v12 + v*v13,
	    // which is exact for a point in the plane of the face.
	    double A[][]=new double[][]{{v12.x,v13.x},{v12.y,v13.y},{v12.z,v13.z}};
	    double x[] = null;
	    DoubleSVD svd=null;
	    try{
		svd = new DoubleSVD(A);
		x = DoubleMatrix.multiply(svd.inverse(),b);
	    }catch(Exception e){
		System.out.println(""+e);
	    }
	    double u=x[0];
	    double v=x[1];
	    // w weights p1, u weights p2 and v weights p3; body_vertex equal to p1 gives u=v=0, w=1,
	    // and the sum below reduces to p1.
	    double w=1.0-v-u;

	    Vector3 n1,n2,n3;
	    n1 = p1.normal;
	    n2 = p2.normal;
	    n3 = p3.normal;
	    // At a vertex on a sharp crease the normal of this face's side is used, so the patch
	    // follows this face rather than the averaged normal.
	    if(p1.on_sharp()) n1=p1.get_sharp_normal(polygon);
	    if(p2.on_sharp()) n2=p2.get_sharp_normal(polygon);
	    if(p3.on_sharp()) n3=p3.get_sharp_normal(polygon);
	    Vector3 b300,b030,b003;
	    b300 = p1;
	    b030 = p2;
	    b003 = p3;


	    double w12,w21,w23,w32,w31,w13;
	    // w12 is how far p2 lies from the tangent plane at p1, measured along n1; subtracting
	    // n1*w12 below projects p2 into that plane.
	    w12 = Vector3.subtract(p2, p1).dot_product(n1);
	    w21 = Vector3.subtract(p1, p2).dot_product(n2);
	    w23 = Vector3.subtract(p3, p2).dot_product(n2);
	    w32 = Vector3.subtract(p2, p3).dot_product(n3);
	    w31 = Vector3.subtract(p1, p3).dot_product(n3);
	    w13 = Vector3.subtract(p3, p1).dot_product(n1);

	    Vector3 b210,b120,b021,b012,b102,b201,b111;
       
	    // Edge control points are kept scaled by 3 (2p1+p2 rather than (2p1+p2)/3), which is why
	    // the sum below uses w*w*u instead of 3*w*w*u.
	    b210 = p1.multiple(2).add2(p2).subtract2(n1.multiple(w12));
	    b120 = p2.multiple(2).add2(p1).subtract2(n2.multiple(w21));
	    b021 = p2.multiple(2).add2(p3).subtract2(n2.multiple(w23));
	    b012 = p3.multiple(2).add2(p2).subtract2(n3.multiple(w32));
	    b102 = p3.multiple(2).add2(p1).subtract2(n3.multiple(w31));
	    b201 = p1.multiple(2).add2(p3).subtract2(n1.multiple(w13));          
	    Vector3 E,V;
	    E = b210.add2(b120).add2(b021).add2(b012).add2(b102).add2(b201);   
	    V = p1.add2(p2).add2(p3);
	    // With that scaling, E is 18 times the mean edge control point and V is 3 times the corner
	    // mean. This makes b111 6 times the usual centre point, matching the bare w*u*v factor.
	    b111 = E.multiple(0.5).subtract2(V);
	    Vector3 total = Vector3.multiply(b300,w*w*w);
	    total.add(Vector3.multiply(b030,u*u*u));
	    total.add(Vector3.multiply(b003,v*v*v));
	    total.add(Vector3.multiply(b210,w*w*u));
	    total.add(Vector3.multiply(b120,w*u*u));
	    total.add(Vector3.multiply(b201,w*w*v));
	    total.add(Vector3.multiply(b021,u*u*v));
	    total.add(Vector3.multiply(b102,w*v*v));
	    total.add(Vector3.multiply(b012,u*v*v));
	    total.add(Vector3.multiply(b111,w*u*v));
	    
	    return new Vertex(total);
	}
	else if(body_element instanceof Edge){
	    Edge edge=(Edge)body_element;
	    // u is the fraction of the edge length measured from start: a point at start gives u=0 and
	    // returns p1, and a point at end gives u=1 and returns p2.
	    double u=Vertex.distance(edge.start,body_vertex)/edge.length();
	    double w=1-u;

	    Vertex p1,p2;
	    p1=edge.start;
	    p2=edge.end;
	    Vector3 n1,n2;
	    n1 = edge.start.normal;
	    n2 = edge.end.normal;
	    // On a smooth edge that touches a crease vertex, the crease-side normal of the left face
	    // is used; on a sharp edge both inner control points are replaced below anyway.
	    if(p1.on_sharp() && !edge.sharp) n1=p1.get_sharp_normal(edge.left_face);
	    if(p2.on_sharp() && !edge.sharp) n2=p2.get_sharp_normal(edge.left_face);
	    Vector3 b300,b030;
	    b300 = p1;
	    b030 = p2;
	    

	    double w12,w21;
	    w12 = Vector3.subtract(p2, p1).dot_product(n1);
	    w21 = Vector3.subtract(p1, p2).dot_product(n2);

	    Vector3 b210,b120;
       
	    b210 = p1.multiple(2).add2(p2).subtract2(n1.multiple(w12));
	    b120 = p2.multiple(2).add2(p1).subtract2(n2.multiple(w21));

	    if(edge.sharp){
	      // Along a sharp edge the crease direction at each end is the cross product of the two
	      // face normals there. The inner control points move from the endpoints along that
	      // direction by a third of the edge's projection onto it, again scaled by 3.
	      Vector3 T1= Vector3.cross_product(p1.get_sharp_normal(edge.left_face),p1.get_sharp_normal(edge.right_face));
	      T1.normalize();
	      Vector3 T2= Vector3.cross_product(p2.get_sharp_normal(edge.left_face),p2.get_sharp_normal(edge.right_face));
	      T2.normalize();
	      b210=p1.add2(T1.multiple(Vector3.dot_product(p2.subtract2(p1),T1)/3.0)).multiple(3);
	      b120=p2.add2(T2.multiple(Vector3.dot_product(p1.subtract2(p2),T2)/3.0)).multiple(3);
	    }

	    Vector3 total = Vector3.multiply(b300,w*w*w);
	    total.add(Vector3.multiply(b030,u*u*u));
	    total.add(Vector3.multiply(b210,w*w*u));
	    total.add(Vector3.multiply(b120,w*u*u));
	    
	    return new Vertex(total);
	}
	else{
	    System.out.println("error in PNsubdiviiton.culculate_position()");
	    return null;
	}
    }

    /**
     * Splits every triangle of h into four, filling the underscore lists while h.edges, h.faces
     * and h.vertices still describe the old mesh, so their indices stay valid throughout.
     */
    public static void subdivide(Polyhedron h){
	h._vertices= new LinkedList();
	h._edges= new LinkedList();
	h._polygons = new LinkedList();

	/* set new vertices positions */
	Vector3 new_edge_positions[] = new Vector3[h.edges.size()];
	
	// First pass: compute every curved edge midpoint before any topology changes.
	for(int i=0;i<h.edges.size();i++){
	    Edge edge;
	    edge = h.edges(i);
	    Vertex p1,p2;
	    p1=edge.start;
	    p2=edge.end;
	    Vector3 n1,n2;
	    n1 = edge.start.normal;
	    n2 = edge.end.normal;
	    if(edge.start.on_sharp()) n1=p1.get_sharp_normal(edge.left_face);
	    if(edge.end.on_sharp()) n2=p2.get_sharp_normal(edge.right_face);
	    Vector3 b300,b030;
	    b300 = p1;
	    b030 = p2;

	    double w12,w21;
	    w12 = Vector3.subtract(p2, p1).dot_product(n1);
	    w21 = Vector3.subtract(p1, p2).dot_product(n2);
	    
	    Vector3 b210,b120;
       
	    // Example: p1=(0,0,0), p2=(3,0,0) with both normals (0,0,1) gives w12=w21=0, b210=(3,0,0)
	    // and b120=(6,0,0). The midpoint is then (0+3+3+6)/8 = (1.5,0,0), the straight midpoint,
	    // as a flat edge should give.
	    b210 = p1.multiple(2).add2(p2).subtract2(n1.multiple(w12));
	    b120 = p2.multiple(2).add2(p1).subtract2(n2.multiple(w21));

	    if(edge.sharp){
	      Vector3 T1= Vector3.cross_product(p1.get_sharp_normal(edge.left_face),p1.get_sharp_normal(edge.right_face));
	      T1.normalize();
	      Vector3 T2= Vector3.cross_product(p2.get_sharp_normal(edge.left_face),p2.get_sharp_normal(edge.right_face));
	      T2.normalize();
	      b210=p1.add2(T1.multiple(Vector3.dot_product(p2.subtract2(p1),T1)/3.0)).multiple(3);
	      b120=p2.add2(T2.multiple(Vector3.dot_product(p1.subtract2(p2),T2)/3.0)).multiple(3);
	    }

	    // midpoint of the cubic edge curve
	    Vector3 b = b300.add2(b030).add2(b210).add2(b120).multiple(0.125);
	    new_edge_positions[i]=b;	    

	}
	//*** keep old vertices
	for(int i=0;i<h.vertices.size();i++){
	    Vertex v=h.vertices(i);
	    h._vertices.append(v);
	}
	//*** calculate new edge points ***
	Vertex[] mid_vertices = new Vertex[h.edges.size()];
	for(int i=0;i<h.edges.size();i++){
            // mid_vertices is indexed like h.edges so the face pass can find each edge's midpoint
            // by index. Each old edge becomes two half edges that keep its sharp flag.
            Vertex mid_vertex = mid_vertices[i] = h.edges(i).mid_vertex();
	    mid_vertex.set_position((Vertex)new_edge_positions[i]);
	    h._vertices.append(mid_vertex);
	    h._edges.append(new Edge(h.edges(i).start,mid_vertex,h.edges(i).sharp));
	    h._edges.append(new Edge(mid_vertex,h.edges(i).end,h.edges(i).sharp));
	}
	//*** construct new topology
	for(int i=0;i<h.faces.size();i++){
	    Face polygon = h.faces(i);
	   
	    Vertex v0=polygon.get_vertex(0);
	    // Assumes edge k of a face joins its vertices k and k+1, so v0..v5 go round the triangle
	    // alternating corners and midpoints.
	    Vertex v1=mid_vertices[h.edges.indexOf(polygon.edges[0])];
	    Vertex v2=polygon.get_vertex(1);
	    Vertex v3=mid_vertices[h.edges.indexOf(polygon.edges[1])];
	    Vertex v4=polygon.get_vertex(2);
	    Vertex v5=mid_vertices[h.edges.indexOf(polygon.edges[2])];

	    Edge edge13, edge35, edge51;
	    edge13 = new Edge(v1, v3);
	    edge35 = new Edge(v3, v5);
	    edge51 = new Edge(v5, v1);
	    Edge edge01, edge12, edge23, edge34, edge45, edge50;
	    // These outer half edges were created in the edge pass; get_common_edge finds them through
	    // their shared vertex.
	    edge01 = v0.get_common_edge(v1);
	    edge12 = v1.get_common_edge(v2);
	    edge23 = v2.get_common_edge(v3);
	    edge34 = v3.get_common_edge(v4);
	    edge45 = v4.get_common_edge(v5);
	    edge50 = v5.get_common_edge(v0);

	    // Both halves inherit seam and sharp flags from their parent edge; an edge shared by two
	    // faces gets the same values twice.
	    edge01.seam=edge12.seam=polygon.edges(0).seam;
	    edge23.seam=edge34.seam=polygon.edges(1).seam;
	    edge45.seam=edge50.seam=polygon.edges(2).seam;

	    edge01.sharp=edge12.sharp=polygon.edges(0).sharp;
	    edge23.sharp=edge34.sharp=polygon.edges(1).sharp;
	    edge45.sharp=edge50.sharp=polygon.edges(2).sharp;
	   
	    
	    // The centre triangle comes first, then the corner triangles at v0, v2 and v4, all keeping
	    // the parent face's patch.
	    h._polygons.append(new Face(edge13,edge35,edge51,polygon.patch));
	    h._polygons.append(new Face(edge01,edge51,edge50,polygon.patch));
	    h._polygons.append(new Face(edge12,edge23,edge13,polygon.patch));
	    h._polygons.append(new Face(edge34,edge45,edge35,polygon.patch));

	    
	    h._edges.append(edge13);
	    h._edges.append(edge35);
	    h._edges.append(edge51);	   
	}
	// Old edges are detached from their endpoints only after every face has been rebuilt, leaving
	// each vertex with only new edges.
	for(int i=0;i<h.edges.size();i++){// remove old edge
	    Edge edge = h.edges(i);
	    edge.start.remove_edge(edge);
	    edge.end.remove_edge(edge);
	}
	
	int c=0;
	Enumeration e=h._edges.elements();
	while(e.hasMoreElements()){
	  Edge edge=(Edge)e.nextElement();
	  if(edge.left_face==null || edge.right_face==null)
	    c++;
	}
	h.postprocess_list_to_array();
	h.set_parameters();
    }
    /**
     * Sums all neighbours, scales that by 3 over the edge count, adds five times v and scales by
     * 1/8. Vertices with two or more sharp edges go to the crease rule instead.
     */
    public static Vector3 get_new_position(Vertex v){
 	if(is_crease_vertex(v)) return get_new_position_crease(v);

	Vector3 sum = new Vector3();
	for(int i=0;i<v.edges.size();i++){
	    Edge edge = (Edge)v.edges.get(i);
	    Vertex w=edge.get_opposite_vertex(v);
	    sum.add(w);
	}
	sum.multiple(3.0/(double)v.edges.size());
	Vector3 original = v.copy();
	original.multiple(5);
	sum.add(original);
	sum.multiple(1.0/8.0);
	return sum;
    }
    /**
     * Uses 3/8 of each endpoint plus 1/8 of the vertex opposite the edge in each face, so a
     * non-sharp edge needs both left_face and right_face.
     */
    public static Vector3 get_new_position(Vertex v,Edge edge){
	if(edge.sharp) return get_new_position_crease(v,edge);

	Vector3 sum = new Vector3();
	sum.add(edge.start);
	sum.add(edge.end);
	sum.multiple(3.0);
	Vertex v0 = edge.left_face.get_opposite_vertex(edge);
	Vertex v1 = edge.right_face.get_opposite_vertex(edge);
	sum.add(v0);
	sum.add(v1);
        sum.multiple(1.0/8.0);
	return sum;
    }
    /**
     * A vertex counts as a crease vertex when two or more of its edges are sharp.
     */
    public static boolean is_crease_vertex(Vertex v){
      int crease_count=0;
      for(int i=0;i<v.edges.size();i++){
	Edge edge=(Edge)v.edges.get(i);
	if(edge.sharp) crease_count++;
      }
      if(crease_count>=2) return true;
      else return false;
    }
    /**
     * A fixed vertex keeps its position. Otherwise the result is six eighths of v plus one eighth
     * of each neighbour across a sharp edge.
     */
    public static Vector3 get_new_position_crease(Vertex v){
      if(v.fixed) return new Vector3(v);
	Vector3 sum = new Vector3();
	for(int i=0;i<v.edges.size();i++){
	    Edge edge = (Edge)v.edges.get(i);
	    if(edge.sharp){
	      Vertex w=edge.get_opposite_vertex(v);
	      sum.add(w);
	    }
	}
	Vector3 original = v.copy();
	original.multiple(6);
	sum.add(original);
	sum.multiple(1.0/8.0);
	return sum;
    }
    /**
     * On a sharp edge v is ignored and the straight midpoint of the edge is returned.
     */
    public static Vector3 get_new_position_crease(Vertex v,Edge edge){
	Vector3 sum = new Vector3();
	sum.add(edge.start);
	sum.add(edge.end);
        sum.multiple(0.5);
	return sum;
    }
}
