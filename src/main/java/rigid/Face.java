/*
 * Represents a mesh face as a cycle of edges in the 2D plane and answers geometric questions about
 * it. Constructors link each edge back to this face on its left or right side, depending on how it
 * meets the next edge. Vertices are read back as the shared endpoints of consecutive edges.
 * Winding of the first three vertices gives front or back facing, which the containment and
 * overlap tests use to choose each edge's inside. The bounding box is computed on first request
 * and cached for FaceBuckets.
 */
package rigid;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.Rectangle2D;
import sweater.Util;
import teddy.Vector2;
import teddy.Vertex2D;

public class Face{
    public int index;
    public Edge edges[];
    boolean disposed;
    boolean is_front_facing;

    public double depth;
    public double weight=1; // weight=1 if ordinary
    /**
     * Cached by get_bbox and not recomputed when vertices move unless set_bbox is called again.
     */
    Rectangle2D bbox;
    Point bucket_p0, bucket_p1; // grid bukets
    
    Face(){
    }
    Face( Edge edge0, Edge edge1, Edge edge2 ){
        edges = new Edge[3];
        add_edge( 0, edge0, edge1 );
        add_edge( 1, edge1, edge2 );
        add_edge( 2, edge2, edge0 );
    }

    Face( List _edges ){
        edges = new Edge[ _edges.size() ];
        for ( int i=0; i<_edges.size(); i++ ){
	    add_edge( i, (Edge)_edges.get(i), (Edge)_edges.get( Util.mod( i+1, _edges.size() ) ) );
        }
    }

    /**
     * Shallow copy: the edge array is new but holds the same Edge objects, which still point at
     * the original face; bbox is left null and rebuilt on demand.
     */
    public Face get_duplicated(){
        Face new_face = new Face();

        // should not update edges[i].left_face or edges[i].right_face because the duplicated face refers to the same edges
        new_face.edges = (Edge[])edges.clone();

        new_face.index = index;
        new_face.disposed = disposed;
        new_face.is_front_facing = is_front_facing;
        new_face.depth = depth;
	new_face.weight = weight;

        return new_face;
    }

    public String toString(){
        return " {" + get_vertex( 0 ) + " " +
	           get_vertex( 1 ) + " " +
	           get_vertex( 2 ) + "}";
    }
    
    /**
     * Sets this face as e's left face when e's end vertex lies on next_edge, meaning the cycle
     * runs e from start to end; otherwise the cycle runs e backwards and the face goes on e's
     * right. Whatever face was stored on that side is overwritten.
     */
    private void add_edge( int i, Edge e,  Edge next_edge ){
        edges[i] = e;
        if ( next_edge.contains( e.end ) ){
	    e.left_face = this;
        }else{
	    e.right_face = this;
        }
    }

    public Vertex get_vertex( int i ){
        // vertex[i] is an edge( i-1, i )、[0]はedges[0]とedges[edges.length-1]の共通vertexとする
        i = Util.mod( i, edges.length );
        // i is wrapped first, so on a triangle get_vertex(3) equals get_vertex(0), the endpoint
        // that edges[2] and edges[0] share.
        return edges( i-1 ).get_common_vertex( edges( i ) );
    }

    public Edge edges( int i ){
        return edges[ Util.mod( i, edges.length ) ];
    }

    // the 3rd edge
    public Edge get_opposite_edge( Vertex v ){
        // Only the first three edges are checked; returns the one whose endpoints exclude v, or
        // null if all three include it.
        for ( int i=0; i<3; i++ ){
	    if ( ! (edges[i]).contains( v ) ) return edges[i];
        }
        return null;
    }

    // get the oppoiste vertex to edge
    public Vertex get_opposite_vertex( Edge edge ){
        for ( int i=0; i<3; i++ ){
	    Vertex v = get_vertex( i );
	    if ( ! edge.contains( v ) ) return v;
        }
        return null;
    }

    public int get_edge_index( Edge e ){
        for ( int i=0; i<edges.length; i++ ){
	    if ( edges[i] == e ) return i;
        }
        return -1;
    }

    public int get_vertex_index( Vertex v ){
        // Returns -1 when v is not one of the three vertices from get_vertices.
        List vertices = get_vertices();
        for ( int i=0; i<vertices.size(); i++ ){
	    if ( vertices.get(i) == v ) return i;
        }
        return -1;
    }

    public List get_vertices(){
        // Only three vertices are produced, even when the face was built from a longer edge list.
        List vertices = new ArrayList();
        // vertex[i] is an edge( i-1, i ) 、[0]はedges[0]とedges[edges.length-1]の共通vertexとする
        for ( int i=0; i<3; i++ ){
            vertices.add( edges( i-1 ).get_common_vertex( edges( i ) ) );
        }
        return vertices;
    }

    // center
    public Vertex2D get_center(){
    	Vector2 center = new Vector2( 0, 0 );
        center.add( get_vertex( 0 ) );
        center.add( get_vertex( 1 ) );
        center.add( get_vertex( 2 ) );
        return new Vertex2D( center.x/3, center.y/3 );
    }

    // is front facing (not back facing)?
    // with strange/degenerate shape, it dows not necessarily work correctly
    public boolean is_front_facing(){
        // A cross product of v0→v1 and v0→v2 that is zero or negative counts as front facing, so a
        // collinear triangle is front facing.
        Vertex2D v0 = get_vertex( 0 );
        Vertex2D v1 = get_vertex( 1 );
        Vertex2D v2 = get_vertex( 2 );
        return on_the_left( v0, v1, v2 );

    }

    /**
     * The winding picks which side is inside. For front facing winding, a point on an edge line
     * counts as inside because on_the_left includes zero; otherwise the test is strict and such a
     * point is outside.
     */
    public boolean contains( Vertex2D p ){
        Vertex2D v0 = get_vertex( 0 );
        Vertex2D v1 = get_vertex( 1 );
        Vertex2D v2 = get_vertex( 2 );
        if ( on_the_left( v0, v1, v2 ) ){
            if ( on_the_left( v0, v1, p ) &&
                 on_the_left( v1, v2, p ) &&
                 on_the_left( v2, v0, p ) ){
                return true;
            }else{
                return false;
            }
        }else{
            if ( on_the_right( v0, v1, p ) &&
	 	 on_the_right( v1, v2, p ) &&
		 on_the_right( v2, v0, p ) ){
                return true;
            }else{
                return false;
            }
        }
    }

    public static boolean on_the_left( Vertex2D v0, Vertex2D v1, Vertex2D p ){
        Vector2 vec0 = new Vector2( v0, v1 );
        Vector2 vec1 = new Vector2( v0, p );
        // Zero counts as left, which makes on_the_right strictly positive.
        if ( Vector2.cross_product( vec0, vec1 )<=0 ){
            return true;
        }else{
            return false;
        }
    }

    public static boolean on_the_right( Vertex2D v0, Vertex2D v1, Vertex2D p ){
        return ( ! on_the_left( v0, v1, p ) );
    }

    // 2つのfaceが交わるかどうかを判断
    public static boolean intersects( Face face0, Face face1 ){
        // Separating-edge test: the faces are disjoint when some edge of either triangle has all
        // three vertices of the other on its outer side, right for front facing and left for back
        // facing. If none of the six edges separates them they are reported as intersecting,
        // including faces that only touch an edge line of a front facing one.
        if ( face0.is_front_facing() ){ // ひっくりかえっている可能性も考慮
	    if ( all_on_the_right( face0, face1 ) ) return false;
        }else{
	    if ( all_on_the_left( face0, face1 ) ) return false;
        }
        if ( face1.is_front_facing() ){
	    if ( all_on_the_right( face1, face0 ) ) return false;
        }else{
	    if ( all_on_the_left( face1, face0 ) ) return false;
        }
        return true;
    }

    // すべてのvertexがedgeの右側にある可能性を判断
    public static boolean all_on_the_right( Face face0, Face face1 ){
        // True when at least one edge of face0, in vertex order, has every vertex of face1
        // strictly to its right.
        Vertex2D v0 = face0.get_vertex( 0 );
        Vertex2D v1 = face0.get_vertex( 1 );
        Vertex2D v2 = face0.get_vertex( 2 );
        if ( all_on_the_right( v0, v1, face1 ) ||
	     all_on_the_right( v1, v2, face1 ) ||
	     all_on_the_right( v2, v0, face1 ) ){
            return true;
        }else{
            return false;
        }
    }
    
    public static boolean all_on_the_right( Vertex2D v0, Vertex2D v1, Face face ){
        if ( on_the_right( v0, v1, face.get_vertex( 0 ) ) &&
	     on_the_right( v0, v1, face.get_vertex( 1 ) ) &&
	     on_the_right( v0, v1, face.get_vertex( 2 ) ) ) return true;
        else return false;
    }

    public static boolean all_on_the_left( Face face0, Face face1 ){
        Vertex2D v0 = face0.get_vertex( 0 );
        Vertex2D v1 = face0.get_vertex( 1 );
        Vertex2D v2 = face0.get_vertex( 2 );
        if ( all_on_the_left( v0, v1, face1 ) ||
	     all_on_the_left( v1, v2, face1 ) ||
	     all_on_the_left( v2, v0, face1 ) ){
            return true;
        }else{
            return false;
        }
    }
    
    public static boolean all_on_the_left( Vertex2D v0, Vertex2D v1, Face face ){
        if ( on_the_left( v0, v1, face.get_vertex( 0 ) ) &&
	     on_the_left( v0, v1, face.get_vertex( 1 ) ) &&
	     on_the_left( v0, v1, face.get_vertex( 2 ) ) ) return true;
        else return false;
    }

    // このfaceが与えられたfaceとconnect（接続）してる場合はtrueを返す
    public boolean is_connected_to( Face face ){
        // A shared endpoint between any two edges means a shared vertex, so faces meeting at one
        // corner count as connected, and a face is connected to itself.
        for ( int i=0; i<3; i++ ){
	    for ( int j=0; j<3; j++ ){
		if ( edges[i].is_connected_to( face.edges[j] ) ) return true;
	    }
        }
        return false;
    }

    public void set_bbox(){
        // Starting from the extreme values lets the first vertex set all four bounds.
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for ( int i=0; i<3; i++ ){
	    Vertex2D v = get_vertex( i );
	    if ( x0>v.x ) x0 = v.x;
	    if ( y0>v.y ) y0 = v.y;
	    if ( x1<v.x ) x1 = v.x;
	    if ( y1<v.y ) y1 = v.y;
        }
        bbox = new Rectangle2D( x0, y0, x1-x0, y1-y0 );
    }

    public Rectangle2D get_bbox(){
        if ( bbox==null ) set_bbox();
        return bbox;
    }

   
}
