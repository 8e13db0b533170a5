/*
 * Rebuilds the flat pattern pieces from a model's 3D patches, with one public entry point per
 * editing action. Each entry point resets the shared static lists DrawPanel.connectores and
 * DrawPanel.pieces, regenerates or updates the patches through PatchGenerater, gives patches 2D
 * coordinates where needed, and turns each patch into a Piece that is linked back through
 * patch.piece. DrawPanel then merges seams and lays out if those modes are on, sorts connectores,
 * sets sew numbers and repaints. The variants differ in how 2D coordinates are obtained: camera
 * projection, PatchGenerater.apply with u/v copied into pattern coordinates, or none when a
 * patch's existing coordinates are reused.
 */
package sweater;

import java.util.ArrayList;
import java.util.List;

import pattern.DrawPanel;
import pattern.Piece;

import teddy.AdjustPatchScale;
import teddy.Edge;
import teddy.PatchVertex;
import teddy.Polyhedron;
import teddy.Vertex;

public class Flattening
{  
    /**
     * Full rebuild after segmentation: every patch gets fresh texture coordinates from a TmpCamera
     * built on the model, so any coordinates it held before are replaced. A patch for which
     * create_piece_from_polyhedron returns null keeps its old piece field and is left out of
     * DrawPanel.pieces.
     */
    public static void flatteningForGenerate( Model model )
    {
        if( model == null ) return;
        // Both lists are replaced rather than cleared, so this run's pieces start from an empty
        // list.
        DrawPanel.connectores = new ArrayList();
        DrawPanel.pieces = new ArrayList();

        PatchGenerater.segmentation( model );

        for( int i = 0;
                 i < model.patches.size();
                 i++ ){
            Polyhedron patch = ( Polyhedron )model.patches.get( i );
            TmpCamera camera = new TmpCamera( model );

            patch.apply_texture_coord( camera );
            AdjustPatchScale.adjust( patch );

            Piece piece = Piece.create_piece_from_polyhedron( patch );
            if( piece != null ){
                patch.piece = piece;
                piece.update_network();
                DrawPanel.pieces.add( piece );
            }
        } 
        
        // Post-processing runs in the same order in every entry point of this class: seams are
        // merged first, then connectores are sorted, sew numbers are set on the sorted list, and
        // layout and repaint come last.
        DrawPanel panel = DrawPanel.getInstance(  );

        if( panel.isMergeSeamsMode() ){
            panel.mergeSeams(  );
        }
        DrawPanel.connectores = DrawPanel.sort_connectores(  );
        
        DrawPanel.setSewNumbers(  );

        if( panel.isLayoutMode() ){
            panel.layout(  );
        }
        
        panel.repaint(  );
    }

    /**
     * Incremental rebuild: the patches are updated rather than re-segmented, interior seam edges
     * are split first, and only patches whose piece field is still null get new texture
     * coordinates. Patches that already carry a piece keep their coordinates and are only turned
     * into a fresh Piece.
     */
    public static void flattening_update( Model model )
    {
        if( model == null ) return;
        DrawPanel.connectores = new ArrayList(  );

        // If updating the patches throws, the exception goes on to the caller, with connectores
        // already cleared while pieces still holds the previous run's pieces.
        try 
        {
            PatchGenerater.update_patches(model);
        }
        catch(Exception e)
        {
            System.err.println("PatchGenerater.update_patches");
            throw e;
        }

        // pieces is replaced only after update_patches has returned, so the earlier pieces survive
        // a failure above.
        DrawPanel.pieces = new ArrayList(  );
        List patches = model.getPatches(  );
        System.out.println("patches"+patches.size());
        for( int i = 0;
                 i < patches.size(  );
                 i++ ){
            Polyhedron patch = ( Polyhedron )patches.get( i );

            split_mesh_at_internal_seams( patch );

            if( patch.piece == null ){
                TmpCamera camera = new TmpCamera( model );
                // The vertex at index size/2 (index 3 of 7 vertices) stands in for the whole patch
                // when deciding whether it faces the camera, and that choice is passed on to
                // apply_texture_coord.
                Vertex v = ( Vertex )patch.vertices.get( patch.vertices.size(  ) / 2 );
                boolean front_facing = camera.front_facing( v, v.normal );

                patch.apply_texture_coord( camera, front_facing );
                AdjustPatchScale.adjust( patch );
            }         

            Piece piece = Piece.create_piece_from_polyhedron( patch );
            
            if( piece != null ){
                patch.piece = piece;
                piece.update_network();
                DrawPanel.pieces.add( piece );              
            }
            else 
            {
                // A null piece only logs here; the patch stays in the model but is not in
                // DrawPanel.pieces.
                System.err.println("piece == null in flattening_update");
            }
        } 
        
        DrawPanel panel = DrawPanel.getInstance(  );

        if( panel.isMergeSeamsMode() ){
            panel.mergeSeams(  );
        }
        DrawPanel.connectores = DrawPanel.sort_connectores(  );
        DrawPanel.setSewNumbers(  );
        if( panel.isLayoutMode() ){
            panel.layout(  );
        }
        panel.repaint(  );
    }

    /**
     * Cuts the mesh open along edges whose parent edge is a seam but which still lie between two
     * faces, so the flattened piece can separate there. Each such edge is replaced by two edges
     * with the same endpoints, one owned by the left face and one by the right, and both take its
     * place among the parent's child_edges. Each endpoint is then replaced by one new PatchVertex
     * per group of its edges still connected through faces, and set_parameters runs on the changed
     * mesh.
     */
    static void split_mesh_at_internal_seams( Polyhedron mesh )
    {
        ArrayList edges_to_split = new ArrayList(  );

        for( int i = 0;
                 i < mesh.edges.size(  );
                 i++ ){
            Edge edge = ( Edge )mesh.edges.get( i );

            // Edges with a face missing on one side already lie on the boundary and need no split.
            if( edge.parent_edge.seam && edge.left_face != null && edge.right_face != null )
            {
                edges_to_split.add(edge);

            }
        } 
        // An endpoint shared by two split edges is added once per edge, so this list can hold
        // duplicates.
        ArrayList vertices_to_split = new ArrayList(  );

        for( int i = 0;
                 i < edges_to_split.size(  );
                 i++ ){
            Edge edge = ( Edge )edges_to_split.get( i );

            vertices_to_split.add( edge.start );
            vertices_to_split.add( edge.end );

            Edge left_edge = new Edge( edge.start, edge.end );
            Edge right_edge = new Edge( edge.start, edge.end );
            // After these calls each new edge has a face on one side only, which stops
            // collect_team_edges from walking across the seam.
            edge.left_face.replace_edge(edge,left_edge);
            
            edge.right_face.replace_edge(edge,right_edge);
            left_edge.left_face = edge.left_face;
            right_edge.right_face = edge.right_face;
            mesh.remove( edge );
            mesh.add(left_edge);
            mesh.add(right_edge);
            left_edge.parent_edge = edge.parent_edge;
            right_edge.parent_edge = edge.parent_edge;
            edge.parent_edge.child_edges.remove( edge );
            edge.parent_edge.child_edges.add( left_edge );
            edge.parent_edge.child_edges.add( right_edge );
        } 
        for( int i = 0;
                 i < vertices_to_split.size(  );
                 i++ ){
            PatchVertex v = (PatchVertex) vertices_to_split.get( i );

            if ( !v.disposed )
            {
                // A copy is needed because collect_team_edges removes each edge it visits from the
                // list it is given; the loop ends once every edge of v belongs to a group.
                // Example: a vertex in the middle of a split seam has its fan of edges cut in two
                // places, giving two groups and two new vertices, while a vertex where an interior
                // seam ends has its fan cut once, leaving one group and a single replacement.
                List edges = Util.duplicate( v.edges );
                // one new vertex per group of edges still connected through faces
                while (edges.size() > 0)
                {
                    ArrayList team_edges = collect_team_edges(v, (Edge)edges.get(0), edges);
                    // The copy keeps v's position and u/v, so both sides of the cut start at the
                    // same point in space and in the parameter plane.
                    PatchVertex new_v = new PatchVertex(v,v.patch);
                    new_v.position = v.position;
                    new_v.u = v.u;
                    new_v.v = v.v;                    
                    for (int j=0; j < team_edges.size(); j++)
                    {
                        Edge edge = (Edge) team_edges.get(j);
                        
                        // Only the endpoint that was v is redirected; the other end of the edge is
                        // left alone.
                        if ( edge.start == v )
                            edge.start = new_v;
                        else if ( edge.end == v )
                            edge.end = new_v;
                    }
                    new_v.edges = team_edges;
                    mesh.add(new_v);
                }
                // v is removed only after all of its edges have been handed to new vertices.
                mesh.remove( v );
             }
        } 
        mesh.set_parameters(  );
    }

    /**
     * Depth-first walk around v: from an edge it crosses each adjacent face to the edge that
     * get_opposite_edge returns for the current edge's far endpoint, and recurses while that edge
     * is still in edges. Each visited edge is removed from edges first, so no edge is collected
     * twice and the recursion ends; a side with no face, as on either half of a split seam, stops
     * the walk in that direction.
     */
    static ArrayList collect_team_edges( Vertex v, Edge edge, List edges )
    {
        ArrayList collected_edges = new ArrayList(  );

        collected_edges.add( edge );
        edges.remove( edge );
        if( edge.left_face != null ){
            Edge next_edge = edge.left_face.get_opposite_edge( edge.get_opposite_vertex( v ) );

            if( edges.contains( next_edge ) ){
                collected_edges.addAll( collect_team_edges( v, next_edge, edges ) );
            }
        } 
        if( edge.right_face != null ){
            Edge next_edge = edge.right_face.get_opposite_edge( edge.get_opposite_vertex( v ) );

            if( edges.contains( next_edge ) ){
                collected_edges.addAll( collect_team_edges( v, next_edge, edges ) );
            }
        } 

        return collected_edges;
    }
   
    /**
     * Rebuilds pieces after the input stroke changes: patches are updated, but no seam splitting
     * or coordinate assignment runs, and every patch, whether or not it had a piece, gets a new
     * Piece that is beautified before it is stored.
     */
    public static void flattening_update_for_adjustmentInputStroke( Model model ){

        if( model == null ) return;
        DrawPanel.connectores = new ArrayList();

        PatchGenerater.update_patches( model );

        DrawPanel.pieces = new ArrayList();
        for( int i = 0;
                 i < model.patches.size();
                 i++ ){
            Polyhedron patch = ( Polyhedron )model.patches.get( i );
            Piece piece = Piece.create_piece_from_polyhedron( patch );

            if( piece != null ){
                piece.beautify(  );
                patch.piece = piece;
                piece.update_network();
                DrawPanel.pieces.add( piece );                
            } 
        }
         
        DrawPanel panel = DrawPanel.getInstance(  );

        if( panel.isMergeSeamsMode() ){
            panel.mergeSeams(  );
        }
        DrawPanel.connectores = DrawPanel.sort_connectores(  );
        DrawPanel.setSewNumbers(  );
        if( panel.isLayoutMode() ){
            panel.layout(  );
        }
        panel.repaint(  );

    }

    /**
     * Same steps as flattening_update_usingABF, except that every vertex of a patch with no piece
     * is also appended to Debug.vertices_max before PatchGenerater.apply runs on it.
     */
    public static void flattening_update_for_cut( Model model )
    {
        if( model == null ) return;
        DrawPanel.connectores = new ArrayList(  );

        PatchGenerater.update_patches( model );

        DrawPanel.pieces = new ArrayList(  );
        for( int i = 0;
                 i < model.patches.size(  );
                 i++ ){
            Polyhedron patch = ( Polyhedron )model.patches.get( i );

            if( patch.piece == null ){
                for( int j = 0;
                         j < patch.vertices.size(  );
                         j++ ){
                    Vertex v = ( Vertex )patch.vertices.get( j );

                    Debug.vertices_max.add( v );
                } 
                PatchGenerater.apply( patch );
                setPatternCoord_fromUV( patch );
                AdjustPatchScale.adjust( patch );
            } 

            Piece piece = Piece.create_piece_from_polyhedron( patch );

            if( piece != null ){
                patch.piece = piece;
                piece.update_network();
                DrawPanel.pieces.add( piece );
            } 
        } 
         
        DrawPanel panel = DrawPanel.getInstance(  );

        if( panel.isMergeSeamsMode() ){
            panel.mergeSeams(  );
        }
        DrawPanel.connectores = DrawPanel.sort_connectores(  );
        DrawPanel.setSewNumbers(  );
        if( panel.isLayoutMode() ){
            panel.layout(  );
        }
        panel.repaint(  );
    }

    /**
     * Updates the patches and gives only those with no piece yet new coordinates via
     * PatchGenerater.apply, copying the resulting u/v into texture and pattern coordinates and
     * adjusting scale; patches that already have a piece reuse their coordinates.
     */
    public static void flattening_update_usingABF( Model model ){
        if( model == null ) return;
        DrawPanel.connectores = new ArrayList(  );

        PatchGenerater.update_patches( model );

        DrawPanel.pieces = new ArrayList(  );
        for( int i = 0;
                 i < model.patches.size(  );
                 i++ ){
            Polyhedron patch = ( Polyhedron )model.patches.get( i );

            if( patch.piece == null ){
                PatchGenerater.apply( patch );
                setPatternCoord_fromUV( patch );
                AdjustPatchScale.adjust( patch );
            } 

            Piece piece = Piece.create_piece_from_polyhedron( patch );

            if( piece != null ){
                patch.piece = piece;
                piece.update_network();
                DrawPanel.pieces.add( piece );
            } 
        } 
         
        DrawPanel panel = DrawPanel.getInstance(  );

        if( panel.isMergeSeamsMode() ){
            panel.mergeSeams(  );
        }
        DrawPanel.connectores = DrawPanel.sort_connectores(  );
        DrawPanel.setSewNumbers(  );
        if( panel.isLayoutMode() ){
            panel.layout(  );
        }
        panel.repaint(  );
    }

    /**
     * Re-segments the model and runs PatchGenerater.apply on every patch. With refine_mode_flag
     * set, each patch becomes a scaled Piece built from its mesh and seams may be merged;
     * otherwise the Piece is built only from the boundary points traced by trace_boundary2D and
     * mergeSeams is skipped. connectores is not reset first but is replaced by sort_connectores
     * before it is used.
     */
    public static void ABF( Model model, boolean refine_mode_flag )
    {
        if( model == null ) return;
        Polyhedron h = model.polyhedron;
        if( h == null ) return;
        PatchGenerater.segmentation( model );

        DrawPanel.pieces = new ArrayList(  );

        // Returning here leaves DrawPanel.pieces empty and the panel not repainted.
        if( model.patches == null ) return;
        for( int i = 0;
                 i < model.patches.size(  );
                 i++ ){
            Polyhedron polyhedron = ( Polyhedron )model.patches.get( i );
            PatchGenerater.apply( polyhedron );
            setPatternCoord_fromUV( polyhedron );
            if( refine_mode_flag == true ){
                AdjustPatchScale.adjust( polyhedron );
                Piece piece = Piece.create_piece_from_polyhedron( polyhedron );
                if( piece != null ){
                    polyhedron.piece = piece;
                    piece.update_network();
                    DrawPanel.pieces.add( piece );
                }
            } else {
                List points = PatchGenerater.trace_boundary2D( 
                    polyhedron );

                Piece piece = Piece.create_piece_from_points( points );
                polyhedron.piece = piece;
                piece.update_network(  );
                DrawPanel.pieces.add( piece );
            }
        } 
        DrawPanel panel = DrawPanel.getInstance(  );

        if( ( refine_mode_flag == true ) && panel.isMergeSeamsMode() ){
            panel.mergeSeams(  );
        }
        DrawPanel.connectores = DrawPanel.sort_connectores(  );
        DrawPanel.setSewNumbers(  );
        if( panel.isLayoutMode() ){
            panel.layout(  );
        }
        panel.repaint(  );
    } 

    /**
     * Copies each vertex's u/v into both its texture and pattern coordinates, so the two agree
     * after PatchGenerater.apply.
     */
    private static void setPatternCoord_fromUV( Polyhedron polyhedron )
    {
        for( int i = 0;
                 i < polyhedron.vertices.size(  );
                 i++ ){
            Vertex v = ( Vertex )polyhedron.vertices.get( i );

            v.setTextureCoord((v.u ),(v.v ));
            v.setPatternCoord((v.u ),(v.v ));
        } 
    } 
}//End of class Flattening
