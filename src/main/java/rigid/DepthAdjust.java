/*
 * Assigns per-vertex depth offsets to a flat 2D triangle mesh whose outline crosses itself. The
 * constructor walks the mesh boundary once into silhouette_edges. detect_overlapping_regions then
 * finds pairs of boundary edges that cross and, for each crossing, grows two face regions of
 * matching facing with propagate and propagate_sub until they stop growing. It groups the regions
 * through MergeFindSet, gives each group a depth step, and spreads those depths over the remaining
 * vertices. Region, Neighbor and Neighbors hold the growing face sets and their frontier; Region
 * relies on Face.index being set by detect_overlapping_regions first.
 */
package rigid;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DepthAdjust{
    /**
     * When false, detect_overlapping_regions only zeroes every vertex depth and returns.
     */
    public static boolean ENABLED = true;
    
    public static double AREA_BASE_DEPTH = 0;
    public static double STROKE_BASE_DEPTH = 0.02;

    Mesh mesh;

    /**
     * Boundary edges in walk order, so consecutive entries, and the last with the first, share a
     * vertex; the crossing search relies on that to skip neighbouring pairs.
     */
    Vector silhouette_edges;

    /**
     * Set by detect_overlapping_regions to the last back-facing face in mesh.faces order, or null
     * when every face is front facing.
     */
    public Face back_facing_face;

    /**
     * Starts from the first edge in mesh.edges that lacks a face on one side and walks the
     * boundary loop it belongs to until it returns to that edge. Starting at end when right_face
     * is null picks the walk direction from the edge's free side. Only that one loop is collected;
     * other boundary loops are not visited.
     */
    public DepthAdjust( Mesh mesh ){
	this.mesh = mesh;
	Edge base_edge = null;
	for ( int i=0; i<mesh.edges.size(); i++ ){
	    Edge edge = (Edge)mesh.edges.get( i );
	    if ( edge.left_face==null || edge.right_face==null ){
                // 境界輪郭edgeの１つを見つける
		base_edge = edge;
		break;
	    }
	}
	silhouette_edges = new Vector();

        // 境界輪郭edgeをたどる
	Edge edge = base_edge;
	Vertex vertex;
	if ( edge.right_face==null ){
	    vertex = edge.end;
	}else{
	    vertex = edge.start;
	}
	// Each step leaves the current vertex through the other boundary edge touching it, then moves
	// to that edge's far end.
	do{
	    silhouette_edges.add( edge );
	    edge = find_next_edge( vertex, edge );
	    vertex = edge.get_opposite_vertex( vertex );
	}while( edge != base_edge );
    }

    /**
     * Returns the first edge in v.edges order that lacks a face on some side and is not prev_edge,
     * or null if none. At a vertex with more than two such edges the choice depends on list order.
     */
    Edge find_next_edge( Vertex v, Edge prev_edge ){
	for ( int i=0; i<v.edges.size(); i++ ){
	    Edge edge = (Edge)v.edges.get( i );
	    if ( edge != prev_edge ){ // 属するsurfaceの外側のedgeであることが１つのみということは、
            	                      // 同じ境界輪郭edgeとして取り込む。
		if ( edge.left_face==null || edge.right_face==null ) return edge;
	    }
	}
	return null;
    }

    public void detect_overlapping_regions(){
	if ( ! ENABLED ){
	    for ( int i=0; i<mesh.vertices.size(); i++ ){
		Vertex v = (Vertex)mesh.vertices.get(i);
		v.depth = 0;
	    }
	    return;
	}

	// store frint/back facing info for each face
	int count = 0;
	back_facing_face = null;
	// Face.index is reset to the list position here, which Region's contains array indexes into.
	// is_front_facing is cached once so that later facing checks compare stored values.
	for ( int i=0; i<mesh.faces.size(); i++ ){
	    Face face = (Face)mesh.faces.get( i );
	    face.index = i;
	    face.depth = 0;
	    face.is_front_facing = face.is_front_facing();
	    if ( ! face.is_front_facing ){
		count++;
		back_facing_face = face;
	    }
	}

	// detect silhouettes edges that cross
	Vector intersections = new Vector();
	// Pairs each silhouette edge with every later one except its successor (j starts at i+2) and,
	// for i=0, the last edge, which closes the loop; those pairs share a vertex. With 5 edges,
	// (0,4) is skipped while (0,2),(0,3),(1,3),(1,4),(2,4) are tested.
	for ( int i=0; i<silhouette_edges.size()-2; i++ ){
	    Edge edge = (Edge)silhouette_edges.get( i );
	    for ( int j=i+2; j<silhouette_edges.size(); j++ ){
		if ( i==0 && j==silhouette_edges.size()-1 ) continue;
		Edge edge2 = (Edge)silhouette_edges.get( j );
		if ( Edge.intersects( edge, edge2 ) ){
		    Edge[] pair = { edge, edge2 };
		    intersections.add( pair );
		}
	    }
	}

	// initialize depth values of vertices
	for ( int i=0; i<mesh.vertices.size(); i++ ){
	    Vertex v = (Vertex)mesh.vertices.get( i );
	    v.depth = 0;
	}

	if ( intersections.size()==0 ) return;

        Vector region_pairs = new Vector();
        for ( int i=0; i<intersections.size(); i++ ){
            Edge[] pair = (Edge[])intersections.get( i );
            
            Edge edge0 = pair[0];
            Edge edge1 = pair[1];
            // A silhouette edge is taken from its face on the non-null side, the interior face
            // next to the crossing.
            Face face0 = edge0.left_face != null ? edge0.left_face : edge0.right_face;
            Face face1 = edge1.left_face != null ? edge1.left_face : edge1.right_face;
            propagate( region_pairs, face0, face1 );
        }
        if ( region_pairs.size()==0 ) return;

        MergeFindSet.init();
        for (int i = 0; i < region_pairs.size(); i++) {
            Region[] region_pair = (Region[]) region_pairs.get(i);
            MergeFindSet.add_set(region_pair[0].faces);
            MergeFindSet.add_set(region_pair[1].faces);
        }
        // Group i gets depth 0.1*ds[i], alternating below and above zero with growing size: groups
        // 0..3 get -0.1, 0.1, -0.2, 0.2, and from the twelfth group on every group gets -0.6.
        int[] ds = {-1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6};
        MergeFindSet.re_order_sets_according_to_prev_sets();
        for ( int i=0; i<MergeFindSet.sets.size(); i++ ){
            MergeFindSet set = (MergeFindSet)MergeFindSet.sets.get( i );
            for ( int j=0; j<set.size(); j++ ){
                Face face = (Face)set.get( j );
                int d = i>=ds.length ? -6 : ds[i];
                face.depth = 0.1*d;
                // A vertex shared by faces of different groups keeps the depth of the face
                // processed last.
                for ( int k=0; k<3; k++ ){
                    face.get_vertex( k ).depth = face.depth;
                }
            }
        }
        
    	// Spreads depths outward one ring of neighbours per pass until no vertex is zero. Writes
    	// go to the copy z2, so a value moves one step per pass; where several non-zero neighbours
    	// touch a zero vertex, the last in vertex order wins. E.g. chain a=0.1, b=0, c=0: pass 1
    	// sets b=0.1, pass 2 sets c=0.1, pass 3 sees no zero and stops. z is filled by list
    	// position but read by v.index, so the two must agree.
    	double z[] = new double[ mesh.vertices.size() ];
    	for ( int i=0; i<mesh.vertices.size(); i++ ){
    	    z[i] = ((Vertex)mesh.vertices.get(i)).depth;
    	}
    	boolean found_zero;
    	do{
    	    double z2[] = (double[])z.clone();
    	    found_zero = false;
    	    for ( int i=0; i<mesh.vertices.size(); i++ ){
            	    Vertex v = (Vertex)mesh.vertices.get( i );
            	    if ( z[ v.index ]!=0 ){
            	        List vs = v.get_surrounding_vertices();
            	        for ( int j=0; j<vs.size(); j++ ){
                		Vertex u = (Vertex)vs.get( j );
                		if ( z[ u.index ]==0 ) z2[ u.index ] = z[ v.index ];
            	        }
            	    }else{
            	        found_zero = true;
            	    }
    	    }
    	    z = z2;
    	}while( found_zero );
    	for ( int i=0; i<mesh.vertices.size(); i++ ){
    	    ((Vertex)mesh.vertices.get(i)).depth = z[i];
    	}
    }

    /**
     * Builds two regions seeded by face0 and face1, each with a frontier of its seed's
     * edge-adjacent faces of the same facing. A frontier face joins only if it overlaps the other
     * region. Each round grows region1 against region0, then region0 against region1. Rounds stop
     * when neither size changes, and the pair is appended to region_pairs.
     */
    public void propagate( Vector region_pairs, Face face0, Face face1 ){
	// 後で交わる二つのedgeが境界となるようにsurfaceを分割
	for ( int i=0; i<region_pairs.size(); i++ ){
	    // Skips the work when an existing pair already holds face0 and face1 on opposite sides, in
	    // either order.
	    Region[] region_pair = (Region[])region_pairs.get( i );
	    if ( region_pair[0].contains( face0 ) &&
		 region_pair[1].contains( face1 ) ) return;
	    if ( region_pair[0].contains( face1 ) &&
		 region_pair[1].contains( face0 ) ) return;
	}
	Region
	    region0 = new Region(),
	    region1 = new Region();
	    Neighbors
	    neighbors0 = new Neighbors(100),
	    neighbors1 = new Neighbors(100);
	    region0.add( face0 );
	    region1.add( face1 );
	    for ( int i=0; i<face0.edges.length; i++ ){
		Face neighbor = face0.edges( i ).get_opposite_face( face0 );
		if ( neighbor!=null ){
		    if ( face0.is_front_facing == neighbor.is_front_facing ){
			neighbors0.add( new Neighbor( neighbor, face1 ) );
		    }
		}
	    }
	    for ( int i=0; i<face1.edges.length; i++ ){
        		Face neighbor = face1.edges( i ).get_opposite_face( face1 );
        		if ( neighbor!=null ){
        		    if ( face1.is_front_facing == neighbor.is_front_facing ){
        			neighbors1.add( new Neighbor( neighbor, face0 ) );
        		    }
        		}
	    }

        int count0, count1;
	do{
	    count0 = region0.size();
	    count1 = region1.size();
	    neighbors1 = propagate_sub( region0, region1, neighbors1 );
	    neighbors0 = propagate_sub( region1, region0, neighbors0 );
	}while( count0 != region0.size() || count1 != region1.size() );

	Region[] region_pair = { region0, region1 };
	region_pairs.add( region_pair );
    }

    /**
     * Grows region with frontier faces that overlap some face of base_region without sharing a
     * vertex with it. Entries appended during the loop are visited in the same call because size()
     * is re-read, so one call can add several rings. Faces already in either region are dropped;
     * faces that overlap nothing stay for later rounds. Returns a new list, which the caller must
     * use in place of the old one.
     */
    public Neighbors propagate_sub( Region base_region, Region region, Neighbors neighbors ){
	boolean[] deleted_neighbor = new boolean[ mesh.faces.size() ];

	// for each neighbor
	for ( int i=0; i<neighbors.size(); i++ ){
	    Neighbor neighbor = (Neighbor)neighbors.get( i );
	    if ( region.contains( neighbor.face ) || base_region.contains( neighbor.face ) ){ // neighbred already considered
		deleted_neighbor[i] = true; // this neighbor should be deleted out of consideratipn
		continue;
	    }

	    Face base_face = intersects( neighbor, base_region );
	    if ( base_face!=null ){ // this neighbred intersects with a face that is in base_region

		// merge this neighbor into region
		Face face = neighbor.face;
		region.add( face );

		// to be added to neighbors
		deleted_neighbor[i] = true;
		for ( int j=0; j<face.edges.length; j++ ){
		    Face neighbor2 = face.edges( j ).get_opposite_face( face );
		    if ( neighbor2 != null ){
			// face must be in the same side (front or back)
			if ( face.is_front_facing == neighbor2.is_front_facing ){
			    // neighbor2 must not already be identified
			    if ( ( ! region.contains( neighbor2 ) ) &&
				    ( ! base_region.contains( neighbor2 ) ) &&
				    ( ! neighbors.contains( neighbor2 ) ) ){ // not already registered
				// base_face only records the region face that pulled this area in; intersects
				// still checks the whole base_region.
				Neighbor neighbor3 = new Neighbor( neighbor2, base_face );
				// use the same base_face
				neighbors.add( neighbor3 );
			    }
			}
		    }
		}
	    }
	}

	// remove deleted neighbebors
	Neighbors revised_neighbors = new Neighbors( neighbors.size()*2 );
	// Filtering into a new list keeps deleted_neighbor's indices aligned with neighbors while it
	// is read.
	for ( int i=0; i<neighbors.size(); i++ ){
	    if ( ! deleted_neighbor[i] ){
		revised_neighbors.add( neighbors.get(i) );
	    }
	}
	neighbors = revised_neighbors;
	return neighbors;
    }

    // return a face in region with which the neighbor intersects
    public Face intersects( Neighbor neighbor, Region region ){
	Face face = neighbor.face;
	// Faces sharing a vertex with the neighbour are skipped, since adjacent triangles always touch
	// and would count as overlapping.
	for ( int i=0; i<region.size(); i++ ){
	    Face region_face = (Face)region.get( i );
	    // neighbor must not be connected to any face in region
	    if ( ( ! face.is_connected_to( region_face ) ) ){
		if ( Face.intersects( face, region_face ) ) return region_face;
	    }
	}
	return null;
    }

    // front or back
    class Region{
	/**
	 * Faces in insertion order; contains mirrors it with one flag per Face.index. That array is
	 * sized to the face count at construction, so every index must be below it.
	 */
	Vector faces;
	boolean[] contains;
	/**
	 * Random label in 0..999 used only by toString; two regions can share it.
	 */
	int id;
	Region(){
	    contains = new boolean[ mesh.faces.size() ];
	    id = (int)( 1000*Math.random() );
	    faces = new Vector();
	}
	void add( Face face ){
	    faces.add( face );
	    contains[ face.index ] = true;
	}
	boolean contains( Face face ){
	    return contains[ face.index ];
	}
	int size(){
	    return faces.size();
	}
	Object get( int i ){
	    return faces.get( i );
	}
	public String toString(){
	    return "" + id;
	}
	public void print(){
	    for ( int i=0; i<faces.size(); i++ ){
		System.out.print( " " + ((Face)faces.get(i)).index );
	    }
	    System.out.println();
	}
    }

    /**
     * A frontier face waiting to join a region, with a face of the opposite region recorded
     * alongside it.
     */
    class Neighbor{
	Face face;
	Face base_face;
	Neighbor( Face _face, Face _base_face ){
	    face = _face;
	    base_face = _base_face;
	}

    }
    /**
     * contains(Face) matches by Neighbor.face identity with a linear scan, so each membership
     * check costs the list length.
     */
    class Neighbors extends ArrayList{
	void add( Face face ){
	    super.add( face );
	}
	boolean contains( Face face ){
	    for ( int i=0; i<size(); i++ ){
		if ( ((Neighbor)get( i )).face==face ) return true;
	    }
	    return false;
	}

	Neighbors( int n ){
	    super( n );
	}
    }

}
