/*
 * Marks seam edges on a picked model's mesh while the user drags a stroke over it.
 * startSeaming_onEdge must come first: it picks the model and first vertex and resets the static
 * state, which extendSeaming_onEdge then advances once per drag point, and finishSeaming_onEdge
 * straightens the collected vertex path at the end. All stroke state lives in static fields, so
 * one stroke is tracked at a time.
 */
package sweater;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.Edge;
import teddy.Vertex;

public class InsertionSeamLine
{
    /**
     * Vertex nearest the latest drag point; prev_vertex holds the one before it, and close_p and
     * prev_p are their screen points.
     */
    static Vertex close_vertex = new Vertex(  );
    static Vertex prev_vertex = new Vertex(  );
    /**
     * Vertices of the stroke in drag order, which finishSeaming_onEdge walks in triples.
     */
    static List seamstroke = new ArrayList(  );
    static Point close_p = new Point(  );
    static Point prev_p = new Point(  );
    static Vertex vertex_onFace = new Vertex(  );
    /**
     * Set by startSeaming_onEdge; the other methods pick vertices from it, so that call has to
     * come first.
     */
    static Model pickedModel;

    public static void startSeaming_onEdge( Point p )
    {
        System.out.println( "startSeaming_onEdge" );
        Sweater.sweater.timer.turn_off();
        pickedModel = Sweater.sweater.pickModel( p.x, p.y );
        close_p = p; 
        close_vertex = pickedModel.pickVertex( p );    
        prev_vertex = new Vertex(  );
        prev_p = new Point(  );
        seamstroke = new ArrayList(  );
        seamstroke.add( close_vertex );
        System.out.println( "cutting start point is " + close_vertex );
        Sweater.jaliceFrame.setCursor( Cursors.brushCursor );

    }

    /**
     * Fills the gap between two screen points whose vertices share no edge by bisection: it picks
     * the vertex at the midpoint, marks the edge to it when the two are adjacent and otherwise
     * recurses on that half, then does the same for the second half. Vertices are appended in
     * order from v1 toward v2.
     */
    private static void extendSeaming_onEdge_sub( Point v1_p, Point v2_p )
    {
        Point center_p = new Point( ( v1_p.x + v2_p.x ) / 2, 
                                    ( v1_p.y + v2_p.y ) / 2 );
        Vertex v1 = pickedModel.pickVertex( v1_p );
        Vertex v2 = pickedModel.pickVertex( v2_p );
        Vertex center = pickedModel.pickVertex( center_p );

        // When the midpoint picks the same vertex as an end, the half is too short to find another
        // vertex, and that stretch is left unmarked.
        if( center.equals( v1 ) || center.equals( v2 ) ){
            return;
        } 

        Edge edge = v1.get_common_edge( center );

        if( edge == null ){
            extendSeaming_onEdge_sub( v1_p, center_p );
        } else {
            seamstroke.add( center );
            edge.seam = true;
        } 
        edge = center.get_common_edge( v2 );
        if( edge == null ){
            extendSeaming_onEdge_sub( center_p, v2_p );
        } else {
            seamstroke.add( v2 );
            edge.seam = true;
        } 
    } 
    int scissors_count = 0; 
    public static void extendSeaming_onEdge( Point p )
    {
        // close_p moves on even when the picked vertex is unchanged, so the next fill starts from
        // the latest drag point.
        prev_vertex = close_vertex;
        prev_p = close_p;
        close_vertex = pickedModel.pickVertex( p );
        close_p = p;        
        if( close_vertex.equals( prev_vertex ) ){
            return;
        } 
        Edge edge = close_vertex.get_common_edge( prev_vertex );
        if( edge == null ){
            extendSeaming_onEdge_sub( prev_p, close_p );
        } else {
            seamstroke.add(  close_vertex );
            edge.seam = true;
        }        
        // The line array is rebuilt so new seams show, and the overlay is repainted with
        // do_not_paint_laser raised, then lowered again.
        pickedModel.setLineArray(  );
        Sweater.sweater.do_not_paint_laser = true;
        Sweater.jaliceFrame.paintOverlay();
        Sweater.sweater.do_not_paint_laser = false;
    }

    /**
     * A stroke of fewer than three vertices is left as drawn; the cursor is reset either way.
     */
    public static void finishSeaming_onEdge(  )
    {
		if (seamstroke.size() < 3) {
			Sweater.jaliceFrame.setCursor( Cursors.defaultCursor );
			return;
		}
        prev_vertex = ( Vertex )seamstroke.get( 0 );
        close_vertex = ( Vertex )seamstroke.get( 1 );        
		for( int i = 2;
                 i < seamstroke.size(  );
                 i++ ){
			Vertex pprev_vertex = prev_vertex;
			prev_vertex = close_vertex;
            close_vertex = ( Vertex )seamstroke.get( i );

			// replace a two-edge detour by the direct edge when one exists
			Edge edge = pprev_vertex.get_common_edge( close_vertex );
            if( edge != null ){
                edge.seam = true;

				edge = pprev_vertex.get_common_edge( prev_vertex );
				if (edge != null )
					edge.seam =false;

				edge = prev_vertex.get_common_edge( close_vertex );
				if (edge != null )
					edge.seam =false;
                // Example: for stroke A, B, C with A and C adjacent, A–C is marked and A–B, B–C
                // are cleared; resetting prev_vertex to A makes the next triple A, C, D, so B
                // drops out of the path.
                prev_vertex = pprev_vertex;
            }
        }        
        pickedModel.setLineArray(  );
        Sweater.sweater.do_not_paint_laser = true;
        Sweater.jaliceFrame.paintOverlay(  );
        Sweater.sweater.do_not_paint_laser = false;

        Sweater.jaliceFrame.setCursor( Cursors.defaultCursor );
    }
}// End of Class InsertionSeamLine
