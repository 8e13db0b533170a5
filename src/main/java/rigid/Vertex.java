package rigid;

import java.util.ArrayList;
import java.util.List;

import teddy.Vector2;
import teddy.Vertex2D;

/**
 * A vertex of a rigid 2D mesh. Its edges list (from Vertex2D) holds the rigid Edges that meet at
 * it (each Edge registers itself); depth is set by DepthAdjust.
 */
public class Vertex extends Vertex2D{
	public double depth;

	public Vertex(){
	}

	public Vertex(double x, double y){
		super(x, y);
	}

	public Vertex(Vector2 v){
		super(v);
	}

	/**
	 * The copy keeps position, index, fixed and depth; its edges list is empty (Mesh.get_duplicated
	 * fills it).
	 */
	public Vertex get_duplicated(){
		Vertex v = new Vertex(x, y);
		v.index = index;
		v.fixed = fixed;
		v.depth = depth;
		return v;
	}

	public void remove_edge(Edge edge){
		edges.remove(edge);
	}

	public Edge get_common_edge(Vertex v){
		for(int i=0; i<edges.size(); i++){
			Edge edge = (Edge)edges.get(i);
			if(edge.contains(v)) return edge;
		}
		return null;
	}

	/**
	 * The faces on either side of this vertex's edges, each once.
	 */
	public ArrayList get_faces(){
		ArrayList faces = new ArrayList();
		for(int i=0; i<edges.size(); i++){
			Edge edge = (Edge)edges.get(i);
			if(edge.left_face != null && !faces.contains(edge.left_face)) faces.add(edge.left_face);
			if(edge.right_face != null && !faces.contains(edge.right_face)) faces.add(edge.right_face);
		}
		return faces;
	}

	/**
	 * The edges that meet at this vertex (Skin.get_vector_to_centroid weights their midpoints).
	 */
	public List get_surrounding_edges(){
		return new ArrayList(edges);
	}

	/**
	 * The other ends of this vertex's edges, in edge order.
	 */
	public List get_surrounding_vertices(){
		List vertices = new ArrayList();
		for(int i=0; i<edges.size(); i++){
			Edge edge = (Edge)edges.get(i);
			vertices.add(edge.get_opposite_vertex(this));
		}
		return vertices;
	}
}
