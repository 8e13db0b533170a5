/*
 * Turns one screen stroke on a model into two candidate shapes offered as suggestions.
 * extrude_one_stroke hides the picked model and calls make_suggestions, which makes two copies of
 * the model. One copy gets an open base line between the stroke's endpoints and is grown with
 * AddingParts; the other gets a closed base loop and is extruded by Model.extrude. Both copies are
 * inflated ten times and shown as Suggestion thumbnails, after which the ongoing operation and the
 * status are both set to NONE. Both base builders take samples every 10 pixels along the straight
 * segment from the stroke's first point to its last.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.Color;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.CleanStroke;
import teddy.Inflate;
import teddy.SurfacePath;
import teddy.Vector2;

public class ExtrusionOneStroke {

    List suggestionModels = new ArrayList();


    static public final int LINE = 0;
    static public final int CIRCLE = 1;
    
    public static int base_shape;

    static void extrude_one_stroke_base_curve_line(Model model, List stroke) {
        // create base curve
        List base_stroke = create_base_line(stroke);
        if (base_stroke != null || base_stroke.size() > 0) {
            SurfacePath surfacePath = model.getSurfacePathForExtrusion(base_stroke, false);
            if (surfacePath == null) {
                return;
            }
            
            // The path is marked as open before it is stored, and it is remeshed with
            // remesh_no_loop to match.
            surfacePath.loop = false;
            model.setSurfacePath(surfacePath);
            model.addSurfaceLine(surfacePath, Color.RED);

            model.remesh_no_loop(model.getSurfacePath());

            stroke = CleanStroke.clean(stroke, 30, 50, false);
            
            List base_vertices = get_base_vertices_from_surfacePath(surfacePath);
            AddingParts.addingParts(model, base_vertices, stroke);
            
            model.update();
            // The red guide line added for the build is removed once the model is updated, before
            // flattening and target lengths are refreshed.
            model.removeSurfaceLine();
            Flattening.flattening_update(model);
            Inflate.update_target_length(model);
        }
    }

    static void extrude_one_stroke_base_curve_ellipse(Model model, List stroke) {
        // create base curve
        List base_stroke = create_base_stroke(stroke, 10.0);
        if (base_stroke != null || base_stroke.size() > 0) {
            SurfacePath surfacePath = model.getSurfacePathForExtrusion(base_stroke, true);
            if (surfacePath == null) {
                return;
            }

            // The path is marked as closed, matching the loop passed to
            // getSurfacePathForExtrusion.
            surfacePath.loop = true;

            model.setSurfacePath(surfacePath);
            model.addSurfaceLine(surfacePath, Color.RED);

            model.extrude(model.getSurfacePath(), stroke);

            model.update();
            model.removeSurfaceLine();
            Flattening.flattening_update(model);
            Inflate.update_target_length(model);
        }
    }

    static void extrude_one_stroke(Model model, List stroke) {
        Sweater.sweater.getPickedModel().hide();

        // Only the copies made inside make_suggestions are extruded; model is then shown,
        // flattened again, and has its target lengths refreshed.
        make_suggestions(model, stroke);
        
        Sweater.sweater.setOngoingOperation(Sweater.sweater.NONE);
        Sweater.sweater.operation_status = Sweater.sweater.NONE;
                
        model.show();
        Flattening.flattening_update(model);
        Inflate.update_target_length(model);
    }

    static void make_suggestions(Model model, List stroke) {
        // 1. Line
        Model model0 = model.copy();
        // Each copy is shown only while its base curve is built, then hidden again.
        model0.show();
        extrude_one_stroke_base_curve_line(model0, stroke);
        model0.hide();

        // 2. Ellipse
        Model model1 = model.copy();
        model1.show();
        extrude_one_stroke_base_curve_ellipse(model1, stroke);
        model1.hide();

        // Ten inflate passes for each copy before its thumbnail is added.
        for (int i=0; i<10; i++) {
            model0.inflate();
            model1.inflate();
        }
        
        Suggestion s0 = new Suggestion(model0);
        Suggestion s1 = new Suggestion(model1);

        s0.add_thumbnail_to_scenegraph();
        s1.add_thumbnail_to_scenegraph();
    }

    /**
     * Builds a closed loop around the segment: samples on one side offset by +n, then samples on
     * the other side offset by -n, where n is the segment direction turned 90 degrees and scaled
     * to size. For (0,0)→(30,0) it gives seven points: (0,0); x=10 and 20 offset by +n; (30,0);
     * (30,0)-n; x=20 and 10 offset by -n. The stroke must not be empty, since get(0) is read
     * first.
     */
    private static List create_base_stroke(List stroke, double size) {
        List base_stroke = new ArrayList();
        
        Point start_point = (Point) stroke.get(0);
        Point end_point = (Point) stroke.get(stroke.size() - 1);
        
        double max_length;
        final double length = 10.0;
        double l = length;
        
        Vector2 vec = new Vector2(end_point.x - start_point.x,
                                  end_point.y - start_point.y);
        max_length = vec.length();
        vec.normalize();

        Vector2 normal_vec = Vector2.rotate90(vec);
        normal_vec.multiply(size);

        base_stroke.add(start_point);
        Point p = new Point((int)(start_point.x + normal_vec.x),
                            (int)(start_point.y + normal_vec.y));
        while (true) {
            // Sampling stops short of max_length, so no sample lands on or past the endpoint; for
            // a 25-pixel segment only l=10 and l=20 are added.
            if (l >= max_length) break;
            
            Point point = new Point((int)(p.x + l * vec.x),
                                    (int)(p.y + l * vec.y));
            base_stroke.add(point);
            l += length;
        }
        base_stroke.add(end_point);
        p = new Point((int)(end_point.x - normal_vec.x),
                      (int)(end_point.y - normal_vec.y));
        base_stroke.add(p);        
        l = length;
        while(true) {
            if (l >= max_length) break;
            
            Point point = new Point((int)(p.x - l * vec.x),
                                    (int)(p.y - l * vec.y));
            base_stroke.add(point);
            l += length;
        }
        
        return base_stroke;
    }


    /**
     * Samples the straight segment with no offset; for a 25-pixel stroke the list is the start
     * point, points 10 and 20 pixels along, and the end point, with coordinates truncated to int.
     */
    private static List create_base_line(List stroke) {
        List base_stroke = new ArrayList();
        
        Point start_point = (Point) stroke.get(0);
        Point end_point = (Point) stroke.get(stroke.size() - 1);
        
        double max_length;
        final double length = 10.0;
        double l = length;
        
        Vector2 vec = new Vector2(end_point.x - start_point.x,
                                  end_point.y - start_point.y);
        max_length = vec.length();
        vec.normalize();

        base_stroke.add(start_point);
        Point p = new Point(start_point.x, start_point.y);
        while (true) {
            if (l >= max_length) break;
            
            Point point = new Point((int)(p.x + l * vec.x),
                                    (int)(p.y + l * vec.y));
            base_stroke.add(point);
            l += length;
        }
        base_stroke.add(end_point);
        
        return base_stroke;
    }

    /**
     * Copies the path's vertices, in path order, into a new list for AddingParts.
     */
    private static List get_base_vertices_from_surfacePath(SurfacePath path) {
        List base_vertices = new ArrayList();
        
        for (int i=0; i<path.size(); i++) {
            base_vertices.add(path.getVertex(i));
        }
        
        return base_vertices;
    }
    
}
