/*
 * Keeps user-drawn seam positions and moves the flattened pattern toward them. setInputVertices
 * records, for each seam vertex, a copy of its current 3D position as the input vertex, shared
 * with its child vertices. adjustment_to_input_stroke then walks the seam edges and pushes each
 * child's 2D pattern coordinate along its pattern normal by an amount set by how far the surface
 * vertex sits from its input vertex along the surface normal. evaluate_function and
 * nearest_input_stroke score the summed gap so callers can tell whether a step improved it.
 */
package sweater;

import java.util.ArrayList;
import java.util.List;

import pattern.DrawPanel;
import pattern.Piece;

import teddy.Edge;
import teddy.Edge2D;
import teddy.Polyhedron;
import teddy.Vector2;
import teddy.Vector3;
import teddy.Vertex;
import teddy.Vertex2D;

/*
    Adjusts the seam vertices so that the surface approaches the
    input stroke drawn by the user.
*/
public class AdjustmentInputStroke { 

    /**
     * Defaults to on; the "adjust" button in Buttons flips it through setAdjust.
     */
    private static boolean adjust = true;
    public static void setInputVertices(Model model) { 
        Polyhedron h = model.getPolyhedron();
        for (int i = 0; i < h.edges.size(); i++) { 
            Edge edge = h.edges(i);
            if(edge.seam){ 
                setInputVertices_to_patchVertices(edge.start);
                setInputVertices_to_patchVertices(edge.end);
            }
        }
       
    }

    /**
     * Runs at most once per vertex: a vertex that already has an input vertex keeps it, so later
     * calls never overwrite the first recorded position.
     */
    private static void setInputVertices_to_patchVertices(Vertex v) { 
        Vertex inputVertex =  v.getInputVertex();
        if(inputVertex != null){ 
            System.out.println("inputVertex != null");
            return;
        }

        // One copy is shared by the vertex and all its children, so they all aim at the same
        // target.
        Vertex target_v = v.copy();
        v.setInputVertex(target_v);
        for(int i=0;i<v.child_vertices.size();i++){ 
            Vertex child = (Vertex)v.child_vertices.get(i);
            child.setInputVertex(target_v);
        }
                
    }

    /*
        Moves the pattern coordinates of the seam vertices toward the
        input stroke drawn by the user.
    */
    public static void adjustment_to_input_stroke(Model model) { 

        Polyhedron h = model.getPolyhedron();        
        for (int i = 0; i < h.edges.size(); i++) {
            Edge edge = h.edges(i);
            if(edge.seam){ 
                adjustment_to_input_stroke_sub(edge.start);
                adjustment_to_input_stroke_sub(edge.end);
            }
        }  
        // The pattern mesh is smoothed and redrawn once, after every seam vertex has moved.
        DrawPanel.getInstance().meshBeautify();
        DrawPanel.getInstance().repaint();

    }
    private static void adjustment_to_input_stroke_sub(Vertex picked_v) { 
        Vertex target_v = picked_v.getInputVertex();
        if(target_v == null || (target_v.x == 0 && target_v.y == 0))return;


        // Only the part of the gap along the surface normal counts, scaled by 20; for example, an
        // offset of (0, 0, 0.1) against a normal of (0, 0, 1) gives 0.1 × 20 = 2 pattern units.
        Vector3 normal = picked_v.get_normal();
        Vector3 vec = new Vector3(picked_v,target_v);
        double  length = Vector3.dot_product(vec,normal);
        length *= 20;
        
        for(int i=0;i<picked_v.child_vertices.size();i++){ 
            Vertex child = (Vertex)picked_v.child_vertices.get(i);
            Vertex2D patternCoord =  child.getPatternCoord(); 
            if(patternCoord == null) return;;
            Vector2 normal_patternCoord =  patternCoord.get_normal();
            normal_patternCoord.multiply(length);
           
            // A move is dropped when its path would cross a nearby outline edge, so the piece
            // outline is not folded over itself.
            if(!collision_detection(patternCoord,normal_patternCoord)){ 
                patternCoord.add(normal_patternCoord);
            }
            
        }
    
    }

    /**
     * Tests the segment from the vertex to the vertex plus the move vector against the outline
     * edges around it.
     */
    static boolean collision_detection(Vertex2D vertex,Vector2 normal){ 
        Vertex2D v = vertex.copy();
        Vertex2D target_v = new Vertex2D(v.x + normal.x,v.y + normal.y);
        Edge2D edge = new Edge2D(v,target_v);

        List near_edges = get_near_edges(vertex);
        for(int i=0;i<near_edges.size();i++){ 
            Edge2D near_edge = (Edge2D)near_edges.get(i);
            if(edge.cross(near_edge)){ 
                return true;
            }
        }
        return false;
    }

     static List get_near_edges(Vertex2D vertex){ 
        List near_edges = new ArrayList();
        Piece piece = vertex.piece;
        List outside_vertices = piece.getOutsideVertices();

        int index = -1;
        for(int i=0;i<outside_vertices.size();i++){ 
            Vertex2D v = (Vertex2D)outside_vertices.get(i);
            if(v == vertex){ 
                index = i;
            }
        }
        // Steps back two places so that four edges are collected, spanning two outline vertices on
        // each side of the given one; with 10 outside vertices and the vertex at 0, they are 8–9,
        // 9–0, 0–1 and 1–2.
        index = Util.mod(index - 2,outside_vertices.size());//start two vertices before the given one
        Vertex2D v0 = (Vertex2D)outside_vertices.get(Util.mod(index,outside_vertices.size()));
        for(int i=1;i<5;i++){ 
            Vertex2D v1 = (Vertex2D)outside_vertices.get(Util.mod(index+i,outside_vertices.size()));    

            Edge2D edge = v0.get_common_edge(v1);
            near_edges.add(edge);
            v0 = v1;
        }



        
        return near_edges;
    }


/*
    Sums the distances of the seam vertices from their input vertices.
*/
    private static double evaluate_function(Model model) { 
        return evaluate_function_sub(model.getPolyhedron());     
    }
    /**
     * Counts each seam vertex once, tracked by its index. A seam vertex without an input vertex
     * adds nothing.
     */
    private static double evaluate_function_sub(Polyhedron h) { 
        // Indexed by Vertex.index, so every seam vertex index must be below the polyhedron's
        // vertex count.
        boolean[] vertices = new boolean[h.vertices.size()];

        double val = 0;
        for(int i=0;i<h.edges.size();i++){ 
            Edge edge = h.edges(i);
            if(edge.seam){ 
                if(!vertices[edge.start.index]){ 
                    val += get_gap_from_input_stroke(edge.start);
                    vertices[edge.start.index] = true;
                }

                if(!vertices[edge.end.index]){ 
                    val += get_gap_from_input_stroke(edge.end);
                    vertices[edge.end.index] = true;                        
                }
            }
        }

        return val;
    }


    private static double get_gap_from_input_stroke(Vertex v){ 
        Vertex input_v = v.getInputVertex();
        if(input_v == null)return 0;
        return Vertex.distance(v,input_v);
    }

   
    /**
     * Keeps the smallest value seen across all calls, and returns true only when this value is
     * smaller than all before it.
     */
    static double nearest_evaluate_value = Double.MAX_VALUE;
    /**
     * The minimum is static and never reset, so it carries over between models and calls.
     */
    static boolean nearest_input_stroke(Model model){  
        double val = evaluate_function(model);
        System.out.println("val" + val);
        if(val < nearest_evaluate_value){ 
            nearest_evaluate_value = val;
            return true;
        }
        return false;
    }

    public static void setAdjust(boolean _adjust) { 
        adjust = _adjust;
    }
    public static boolean isAdjust(){ 
        return adjust;
    }
        
}
