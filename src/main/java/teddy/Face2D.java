/*
 * Planar counterpart of Face, built from Edge2D and Vertex2D. It keeps the same edge cycle, the
 * same left/right registration in the constructors, and the same copy()/renew_network() protocol
 * for duplicating a mesh. It computes no normal, and its areas come from a scalar 2D cross
 * product, so their sign depends on winding. It also carries a weight that is copied along with
 * the face.
 */
package teddy;

import sweater.Util;
import java.util.ArrayList;

public class Face2D{
  public int index;
  public Polyhedron patch;
  public Face2D parent_face;
  public Edge2D edges[];
  public Vector3 normal;
  public int n_edges=3;
  public LinkedList surface_lines;
  boolean front_facing;
  Face duplicated_child;
  double radius;
  public boolean disposed;
  public transient Face2D child;
  /**
   * Defaults to 1 and is carried into copies.
   */
  public double weight=1;
  public double target_edge_length;

  public double area;

  public double original_area;

  Face2D(){}
  public Face2D(Edge2D e0,Edge2D e1,Edge2D e2){ 
    edges = new Edge2D[3];
    add_edge(0,e0,e1);
    add_edge(1,e1,e2);
    add_edge(2,e2,e0);
  }
  Face2D(ArrayList _edges){ 
    edges = new Edge2D[_edges.size()];
    for(int i=0;i<_edges.size();i++){
      add_edge(i,(Edge2D)_edges.get(i),(Edge2D)_edges.get(Util.mod(i+1,_edges.size())));
    }
  }
  Face2D(LinkedList _edges){ 
    edges = new Edge2D[_edges.size()];
    for(int i=0;i<_edges.size();i++){
      add_edge(i,(Edge2D)_edges.nextElement(),(Edge2D)_edges.nextElement());
    }
  }
  public Face2D(Edge2D e0,Edge2D e1,Edge2D e2,Polyhedron _patch){ 
    edges = new Edge2D[3];
    add_edge(0,e0,e1);
    add_edge(1,e1,e2);
    add_edge(2,e2,e0);
    patch=_patch;
  }

  /**
   * Like Face.copy, the edges stay the originals until renew_network() replaces them with their
   * children.
   */
  public Face2D copy(){
    Face2D face = new Face2D();
    face.edges = (Edge2D[])edges.clone();
    face.n_edges = n_edges;
    face.surface_lines = new LinkedList();
    face.normal = normal;
    face.front_facing = front_facing;
    face.index = index;
    face.patch = this.patch;
    face.target_edge_length=target_edge_length;
    face.area = area;
    face.weight = weight;
    this.child=face;
    return face;
  }
  public void renew_network(){
    for(int i=0;i<n_edges;i++){
      edges[i]=edges[i].child;
      if(edges[i]==null)System.out.println("null in Face.renew_network");
    }
  }

  /**
   * No length() is taken, so the result keeps the sign of the scalar cross product; a clockwise
   * cycle can give a negative area.
   */
  public double area(){
    Vector2 vec0 = edges[0].vector2();
    Vector2 vec1 = edges[1].vector2();
    return Vector2.cross_product(vec0,vec1)/2;
  }
  public void set_area(){
    area = area();
  }

  /**
   * The side rule matches Face: if next_edge touches e.end, this face is registered on e's left,
   * otherwise on its right.
   */
  private void add_edge(int i,Edge2D e,Edge2D next_edge){
    edges[i] = e;
    if(next_edge.contains(e.end)){
      e.left_face = this;  
    }
    else{
      e.right_face = this;
    }
  }
  /**
   * The index wraps, so vertex 0 is the corner shared by the last edge and edge 0.
   */
  public Vertex2D get_vertex(int i){ // edge[i-1]とedge[i]の共通頂点を返す
    return edges(i-1).get_common_vertex(edges(i));
  }
  // return index-th edge
  public Edge2D edges(int i){
    return edges[Util.mod(i,edges.length)];
  }
  // return the edge which does not connect (v) among edges
  public Edge2D get_opposite_edge(Vertex2D v){
    for(int i=0;i<3;i++){
      if(!edges[i].contains(v))return edges[i];
    }
    return null;
  }

  // return the vertex which does not belongs to edge (e)
  public Vertex2D get_opposite_vertex(Edge2D edge){
    for(int i=0;i<3;i++){
      Vertex2D v=get_vertex(i);
      if(!edge.contains(v))return v;
    }
    return null;
  }

  public int get_edge_index(Edge2D e){
    for(int i=0;i<edges.length;i++){
      if(edges[i] == e ) return i;
    }
    return -1;
  }
  /**
   * Only the position is averaged; there are no texture coordinates here.
   */
  public Vertex2D get_center(){
    Vertex2D center = new Vertex2D();
    for(int i=0;i<3;i++){
      Vertex2D vertex = get_vertex(i);

      center.add(vertex);
    }
    center.multiply(1.0/3.0);
    return center;
  }
  
  public void replace_edge(Edge2D old_edge,Edge2D new_edge){
    for(int i=0;i<3;i++){
      if(this.edges[i]==old_edge)this.edges[i]=new_edge;
    }
  }
  /**
   * edges(i+1) wraps by the array length, so on a triangle edge 2's successor is edge 0.
   */
  public  Edge2D get_next_edge(Edge2D edge){
    for(int i=0;i<3;i++){
      if(edges[i]==edge){
	return edges(i+1);
      }
    }
    return null;
  }
  public  Edge2D get_prev_edge(Edge2D edge){
    for(int i=0;i<3;i++){
      if(edges[i]==edge){
	return edges(i-1);
      }
    }
    return null;
  }
  /**
   * The edge must belong to this face; otherwise get_next_edge returns null before the comparison
   * is made.
   */
  public boolean reversed(Edge2D edge){
    if(get_next_edge(edge).get_common_vertex(edge)==edge.start)return true;
    else return false;
  }

  /**
   * Signed like area(): with corners v0→v1→v2 counter-clockwise the value is positive.
   */
  public double get_area(){
    Vertex2D v0 = get_vertex(0);
    Vertex2D v1 = get_vertex(1);
    Vertex2D v2 = get_vertex(2);
    Vector2 vec0 = new Vector2(v0,v1);
    Vector2 vec1 = new Vector2(v0,v2);
    return Vector2.cross_product(vec0,vec1)/2.0;
  }

  public boolean contains(Vertex2D vertex){
    for(int i=0;i<edges.length;i++){
      if(edges[i].contains(vertex))return true;
    }
    return false;
  }
  public boolean contains(Edge2D edge){
    for(int i=0;i<edges.length;i++){
      if(edges[i]==edge)return true;
    }
    return false;
  }
}
