/*
 * Indexes faces in a 100-by-100 uniform grid over the combined bounding box of the faces given at
 * creation, so callers can fetch the faces whose boxes may overlap a query box without scanning
 * all faces. The constructor computes the grid extent first, then files each face into every cell
 * its box covers. Queries map a box to the same cell range and gather those cells' lists.
 */
package rigid;

import java.io.Serializable;
import java.util.ArrayList;

import teddy.Rectangle2D;
import sweater.Util;

public class FaceBuckets implements Serializable{
    double x0, y0, x1, y1, dx, dy;
    int n = 100; // 100x100 bucket
    /**
     * Cells stay null until a face lands in them, and one face can sit in several cells.
     */
    ArrayList[][] buckets = new ArrayList[n][n] ;

    public ArrayList get_faces_in_buckets( Rectangle2D bbox ){
        // Cell coordinates are clamped to 0..n-1, so a box partly or wholly outside the grid reads
        // the border cells.
        int u0 = (int)( ( bbox.x - x0 )/dx );
        int v0 = (int)( ( bbox.y - y0 )/dy );
        int u1 = (int)( ( (bbox.x+bbox.width ) - x0 )/dx );
        int v1 = (int)( ( (bbox.y+bbox.height) - y0 )/dy );
        u0 = Math.max( 0, u0 );
        v0 = Math.max( 0, v0 );
        u1 = Math.min( n-1, u1 );
        v1 = Math.min( n-1, v1 );

        ArrayList vector = new ArrayList();
        for ( int u=u0; u<=u1; u++ ){
	    for ( int v=v0; v<=v1; v++ ){
		if ( buckets[u][v] != null ) Util.appendVectorWithoutDuplication( vector, buckets[u][v] );
	    }
        }
        return vector;
    }

    public void add_face_in_buckets( Face face ){
        Rectangle2D bbox = face.get_bbox();
        int u0 = (int)( ( bbox.x - x0 )/dx );
        int v0 = (int)( ( bbox.y - y0 )/dy );
        int u1 = (int)( ( (bbox.x+bbox.width ) - x0 )/dx );
        int v1 = (int)( ( (bbox.y+bbox.height) - y0 )/dy );
        u0 = Math.max( 0, u0 );
        v0 = Math.max( 0, v0 );
        u1 = Math.min( n-1, u1 );
        v1 = Math.min( n-1, v1 );

        for ( int u=u0; u<=u1; u++ ){
	    for ( int v=v0; v<=v1; v++ ){
		if ( buckets[u][v] == null ){
                    buckets[u][v] = new ArrayList();
		}
		buckets[u][v].add(face);
	    }
        }
    }

        
    static FaceBuckets create_buckets( ArrayList faces ){
        return new FaceBuckets( faces );
    }

    private FaceBuckets( ArrayList faces ){
        compute_bbox( faces );
        for ( int i=0; i<faces.size(); i++ ){
	    add_face_in_buckets( (Face)faces.get(i) );
        }
    }

    public void compute_bbox( ArrayList faces ){
        x0 = Double.MAX_VALUE;
        y0 = Double.MAX_VALUE;
        x1 = Double.MIN_VALUE;
        y1 = Double.MIN_VALUE;
        for ( int i=0; i<faces.size(); i++ ){
	    Rectangle2D bbox = ((Face)faces.get(i)).get_bbox();
	    x0 = Math.min( x0, bbox.x );
	    y0 = Math.min( y0, bbox.y );
	    x1 = Math.max( x1, bbox.x + bbox.width );
	    y1 = Math.max( y1, bbox.y + bbox.height );
        }
        // Widening by one keeps dx and dy positive when all faces share one x or y, and keeps the
        // far side inside the last cell. With x0=0 and a largest x of 99, dx becomes 1 and x=99
        // maps to cell 99.
        x1++;
        y1++;

        dx = (x1-x0)/n;
        dy = (y1-y0)/n;
    }

}
