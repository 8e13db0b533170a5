package rigid;

import teddy.Vector2;
import teddy.Vertex2D;

public class Edge{
    public int index;
    public Vertex start, end;
    public Face left_face, right_face; // none=null
    boolean disposed;
    double warped_length;

    /**
     * Registers the new edge in both endpoints' edge lists. Every Edge constructed appears there,
     * except a duplicate, which get_duplicated takes out again.
     */
    Edge( Vertex start, Vertex end ){
	this.start = start;
	this.end = end;
	// add this edge to each of two vertice' edges
	start.edges.add( this );
	end.edges.add( this );
    }

    public Edge get_duplicated(){
	// The copy shares endpoints and face references with this edge.
	Edge new_edge = new Edge( start, end );
	// the originals' edge lists keep only the original edges; Mesh.get_duplicated fills the copies'
	start.edges.remove( new_edge );
	end.edges.remove( new_edge );

	// should not update start and end info because the duplicated edge refers to the same vertices
	new_edge.index = index;
	new_edge.left_face = left_face; // left_face should be duplicated later
	new_edge.right_face = right_face; // right_face should be duplicated later
	new_edge.disposed = disposed;
	new_edge.warped_length = warped_length;

	return new_edge;
    }

    public double length(){
	return Vertex.distance( start, end );
    }

    public Vertex mid_vertex(){
	return new Vertex( Vertex2D.mid_vertex( start, end ) );
    }

    public boolean contains( Vertex v ){
	if ( v==start || v==end ) return true;
	else return false;
    }

    /**
     * Returns null both for an empty side and for a face not on this edge.
     */
    public Face get_opposite_face( Face face ){
	if ( face==left_face ) return right_face; else
	    if ( face==right_face ) return left_face;
	    else return null;
    }

    /**
     * Meant for a boundary edge. With two faces or none, it prints an error and returns null.
     */
    public Face get_remaining_face(){
	if ( left_face==null && right_face!=null ) return right_face; else
	if ( left_face!=null && right_face==null ) return left_face;
	else{
	    System.out.println( "Error in Edge.get_remaining_face()" );
	    return null;
	}
    }

    public Vertex get_common_vertex( Edge edge ){
	if ( start==edge.start || start==edge.end ) return start;
	else
	if ( end==edge.start || end==edge.end ) return end;
	else return null;
    }

    public Vertex get_opposite_vertex( Vertex v ){
	if ( start==v ) return end;
	else
	if ( end==v ) return start;
	else return null;
    }

    public void remove_face( Face p ){
	if ( left_face==p ) left_face = null; else
	    if ( right_face==p ) right_face = null;
    }

    // get a face that shares the same vertices
    public Face get_common_face( Edge edge ){
	if ( left_face!=null &&
	     ( left_face==edge.left_face || left_face==edge.right_face ) ) return left_face; else
	if ( right_face!=null &&
	     ( right_face==edge.left_face || right_face==edge.right_face ) ) return right_face;
	else return null;
    }

    public boolean on_boundary(){
	if ( left_face==null || right_face==null ) return true;
	else return false;
    }

    public boolean is_connected_to( Edge edge ){
	if ( start==edge.start || start==edge.end
		 || end==edge.start || end==edge.end ){
	    return true;
	}else{
	    return false;
	}
    }

    // true if they intersect
    public static boolean intersects( Edge edge0, Edge edge1 ){
	if ( edge0.check_side( edge1.start ) * edge0.check_side( edge1.end ) <= 0 &&
	     edge1.check_side( edge0.start ) * edge1.check_side( edge0.end ) <= 0 &&
	     ( edge0.check_side( edge1.start ) != 0 || edge0.check_side( edge1.end ) != 0 ) ){ // not two pieces of one line
	    return true;
	}else{
	    return false;
	}
    }

    /**
     * Cross product of (end-start) and (p-start). Its sign gives the side of p, and it is 0 when p
     * lies on the line.
     */
    double check_side( Vertex p ){
	Vector2 vec0 = new Vector2( start, end );
	Vector2 vec1 = new Vector2( start, p );
	return Vector2.cross_product( vec0, vec1 );
    }
}
