/*
 * Represents one polygon of a 3D mesh, usually a triangle, as a cyclic array of edges. Vertices
 * are never stored: each is derived as the vertex shared by two consecutive edges, and the
 * constructors record this face as the left or right face of every edge according to the direction
 * in which the cycle runs through it. Geometric queries (normal, area, centre, plane distance,
 * point-in-polygon) are computed from those derived vertices. Duplicating a mesh is a two-step
 * protocol: copy() makes a face that still points at the old edges, and renew_network() later
 * swaps them for the edges' own copies.
 */
package teddy;

import sweater.Util;
import java.util.List;

// 3次元モデル用
public class Face{
  public int index;
  public Polyhedron patch;

  public Face parent_face;
  public Edge edges[];
  public Vector3 normal;
  public int n_edges=3;
  public LinkedList surface_lines;
  boolean front_facing;
  Face duplicated_child;
  double radius;
  public boolean disposed;
  /**
   * Set by copy() to the newest duplicate, so other objects can follow old-to-new links while a
   * whole mesh is copied.
   */
  public transient Face child;
  public double target_edge_length;

  // for calc_area
 public double area;
  
  // for cloth simulation
 double cloth_length_vec0;
 double cloth_length_vec1;
 double cloth_length_vec2;
 double cloth_average_edge_length;
  

  /**
   * Cosine and sine of the rotation about the normal that carries direction vec0 onto vec1 (and,
   * in the next pair, onto vec2); the cloth rotation helpers below read them.
   */
  double angle0_to_1_cos;
  double angle0_to_1_sin;
  double angle0_to_2_cos;
  double angle0_to_2_sin;

  double cloth_vertex0_angle;
  double cloth_vertex1_angle;
  double cloth_vertex2_angle;

  public double original_area;

  Face(){}
  /**
   * Edges must be passed in cycle order, because each one's side is decided by looking at the edge
   * that follows it.
   */
  public Face(Edge e0,Edge e1,Edge e2){ 
    edges = new Edge[3];
    add_edge(0,e0,e1);
    add_edge(1,e1,e2);
    add_edge(2,e2,e0);
    set_normal();
  }
  Face(List _edges){ 
    edges = new Edge[_edges.size()];
    for(int i=0;i<_edges.size();i++){
      // Util.mod wraps the last edge onto the first, so the closing edge is also checked against a
      // successor.
      add_edge(i,(Edge)_edges.get(i),(Edge)_edges.get(Util.mod(i+1,_edges.size())));
    }
    set_normal();
  }
  Face(LinkedList _edges){ 
    edges = new Edge[_edges.size()];
    for(int i=0;i<_edges.size();i++){
      add_edge(i,(Edge)_edges.nextElement(),(Edge)_edges.nextElement());
    }
    set_normal();
  }
  public Face(Edge e0,Edge e1,Edge e2,Polyhedron _patch){ 
    edges = new Edge[3];
    add_edge(0,e0,e1);
    add_edge(1,e1,e2);
    add_edge(2,e2,e0);
    patch=_patch;
    set_normal();
  }

  /**
   * The edges array is cloned, but its entries are still the original Edge objects until
   * renew_network() runs; surface_lines starts empty rather than shared.
   */
  public Face copy(){
    Face face = new Face();
    face.edges = (Edge[])edges.clone();
    face.n_edges = n_edges;
    face.surface_lines = new LinkedList();
    face.normal = normal;
    face.front_facing = front_facing;
    face.index = index;
    face.patch = this.patch;
    face.area = area;
    face.disposed=this.disposed;
    face.target_edge_length=target_edge_length;
    face.parent_face = parent_face;
    this.child=face;
    return face;
  }
  /**
   * Expects every edge to have been copied first, so that its child is set; a missing child prints
   * a message and leaves a null entry in the array.
   */
  public void renew_network(){
    for(int i=0;i<n_edges;i++){
      edges[i]=edges[i].child;
      if(edges[i]==null)System.out.println("null in Face.renew_network");
    }
  }

  /**
   * Only the first three derived vertices are used, so the normal follows the right-hand rule over
   * v0→v1→v2; if any of them is null, the old normal and radius are kept.
   */
  public void set_normal(){
    Vertex v0 = get_vertex(0);
    Vertex v1 = get_vertex(1);
    Vertex v2 = get_vertex(2);
    if((v0!=null)&&(v1!=null)&&(v2!=null)){
      Vector3 vec0 = new Vector3(v0,v1);
      Vector3 vec1 = new Vector3(v0,v2);
      normal = Vector3.cross_product(vec0,vec1); 
      normal.normalize();
      radius = edges[0].length()*4;
    }
    else{ 
      System.err.println("don't set normal in Face.java");
    }
  }
  /**
   * The magnitude of the cross product of two edges that share a vertex is twice the triangle's
   * area whichever way each edge points, because reversing an edge only negates the product.
   */
  public double area(){
    Vector3 vec0 = edges[0].vector3();
    Vector3 vec1 = edges[1].vector3();
    return Vector3.cross_product(vec0,vec1).length()/2;
  }
  public void set_area(){
    area = area();
  }
  
  /**
   * If the next edge touches e's end, the cycle runs e.start→e.end and this face goes on e's left;
   * otherwise it runs end→start and the face goes on the right.
   */
  private void add_edge(int i,Edge e,Edge next_edge){
    edges[i] = e;
    if(next_edge.contains(e.end)){
      e.left_face = this;  
    }
    else{
      e.right_face = this;
    }
  }
  /**
   * Index arithmetic wraps, so get_vertex(0) is the vertex shared by the last edge and edge 0.
   */
  public Vertex get_vertex(int i){ // edge[i-1]とedge[i]の共通頂点を返す
    return edges(i-1).get_common_vertex(edges(i));
  }
  // return index-th edge
  public Edge edges(int i){
    return edges[Util.mod(i,edges.length)];
  }
  // return the edge which does not connect (v) among edges
  public Edge get_opposite_edge(Vertex v){
    for(int i=0;i<3;i++){
      if(!edges[i].contains(v))return edges[i];
    }
    return null;
  }

  // return the vertex which does not belongs to edge (e)
  public Vertex get_opposite_vertex(Edge edge){
    for(int i=0;i<3;i++){
      Vertex v=get_vertex(i);
      if(!edge.contains(v))return v;
    }
    return null;
  }

  public int get_edge_index(Edge e){
    for(int i=0;i<edges.length;i++){
      if(edges[i] == e ) return i;
    }
    return -1;
  }
  /**
   * Averages the texture coordinates u and v as well as the position of the three corners.
   */
  public Vertex get_center(){
    Vertex center = new Vertex();
    double u=0;
    double v=0;
    for(int i=0;i<3;i++){
      Vertex vertex = get_vertex(i);

      center.add(vertex);
      u+=vertex.u;
      v+=vertex.v;
    }
    center.multiply(1.0/3.0);
    center.u = u/3.0;
    center.v = v/3.0;
    return center;
  }
  
  public void replace_edge(Edge old_edge,Edge new_edge){
    for(int i=0;i<3;i++){
      if(this.edges[i]==old_edge)this.edges[i]=new_edge;
    }
  }
  public  Edge get_next_edge(Edge edge){
    for(int i=0;i<3;i++){
      if(edges[i]==edge){
	return edges(Util.mod(i+1,3));
      }
    }
    return null;
  }
  public  Edge get_prev_edge(Edge edge){
    for(int i=0;i<3;i++){
      if(edges[i]==edge){
	return edges(Util.mod(i-1,3));
      }
    }
    System.out.println("get_prev_edge null");
    return null;
  }
  /**
   * Returns true when the edge's start is the corner it shares with its successor, meaning the
   * cycle traverses it end→start; the edge must belong to this face, because get_next_edge returns
   * null otherwise.
   */
  public boolean reversed(Edge edge){
    if(get_next_edge(edge).get_common_vertex(edge)==edge.start)return true;
    else return false;
  }

  /**
   * The negated sine turns the stored vec0→vec1 rotation into its inverse.
   */
  Vector3 cloth_rotate_vec1_to_vec0(Vector3 vec1,Vector3 normal){
    return Vector3.rotate(vec1,normal,angle0_to_1_cos,-angle0_to_1_sin);
  }
  Vector3 cloth_rotate_vec2_to_vec0(Vector3 vec2,Vector3 normal){
    return Vector3.rotate(vec2,normal,angle0_to_2_cos,-angle0_to_2_sin);
  }
  Vector3 cloth_rotate_vec0_to_vec1(Vector3 vec0,Vector3 normal){
    return Vector3.rotate(vec0,normal,angle0_to_1_cos,angle0_to_1_sin);
  }
  Vector3 cloth_rotate_vec0_to_vec2(Vector3 vec0,Vector3 normal){
    return Vector3.rotate(vec0,normal,angle0_to_2_cos,angle0_to_2_sin);
  }
  public double get_area(){
    Vertex v0 = get_vertex(0);
    Vertex v1 = get_vertex(1);
    Vertex v2 = get_vertex(2);
    Vector3 vec0 = new Vector3(v0,v1);
    Vector3 vec1 = new Vector3(v0,v2);
    return Vector3.cross_product(vec0,vec1).length()/2.0;
  }
  /**
   * Measures the distance to the plane through vertex 0 along the normal; the result is a true
   * distance only because set_normal normalizes that vector.
   */
  public double distance(Vertex v){
    Vector3 vector = new Vector3(get_vertex(0),v);
    return Math.abs(Vector3.dot_product(this.normal,vector));
  }

  public boolean contains(Vertex vertex){
    for(int i=0;i<edges.length;i++){
      if(edges[i].contains(vertex))return true;
    }
    return false;
  }

  /**
   * Sums the signed angles that consecutive corners subtend at v, going once around the whole
   * cycle. A point inside gives about 2π and one outside gives about 0, so π splits the two cases.
   */
  public boolean on_polygon(Vertex v){ 
    set_normal();
    double total_angle = 0;
    double angle;
    
    final Vertex base = v;
    Vector3 prev_vector = new Vector3(base,get_vertex(0));
    for(int i=1;i<edges.length  + 1;i++){
      Vector3 next_vector = new Vector3(base,get_vertex(i));
      angle = prev_vector.get_relative_angle(next_vector);
      // The sign comes from whether the local turn agrees with the face normal, which is why the
      // normal is recomputed first.
      if(normal.dot_product(prev_vector.cross_product(next_vector))<0){
	angle*=-1;
      }
      total_angle += angle;
      prev_vector= next_vector;
    }
    if(total_angle > Math.PI){
      return true;
    }
    else{
      return false;
    }
  }
  public boolean contains(Edge edge){
    for(int i=0;i<edges.length;i++){
      if(edges[i]==edge)return true;
    }
    return false;
  }
  /**
   * True when v lies at 90° or more from the normal as seen from the centroid, that is, on or
   * behind the face's plane.
   */
  public boolean inSide(Vertex v){
    Vector3 vec = Vector3.subtract(v,this.get_center()); 
    double angle = vec.get_relative_angle(this.normal);
    if(angle<Math.PI/2)return false;
    else return true;
  }
  
  public void move(Vector3 vec){
    for(int i=0;i<edges.length;i++){
      Edge edge=edges[i];
      edge.move(vec);
    }
  }

}
