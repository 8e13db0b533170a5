/*
 * Clears seam flags on a model's edges through two gestures. In free erasing, startErasing stops
 * the timer and picks the model and vertex under the pointer. Each extendErasing then clears the
 * flag on the edge between the previous and the newly picked vertex, repaints and reflattens, and
 * finishErasing updates the model and reinflates it. In seam erasing, startSeamErasing keeps the
 * grabbed snap target's curve, and finishSeamErasing clears the flags along that curve's surface
 * path before the same update. Each start method must come first, because the other methods read
 * the static state it sets.
 */
package sweater;

import java.awt.Point;
import java.util.List;

import teddy.Edge;
import teddy.Inflate;
import teddy.SurfacePath;
import teddy.Vertex;
import teddy.Vertex2D;

public class Eraser {

    static Vertex close_vertex;
    static Vertex prev_vertex;
    static Model pickedModel;

    static ControlCurve grabbed_curve;
    static SnapTarget grabbed_snap_target;    
    
    public static void startErasing(Point p) {
        Sweater.sweater.timer.turn_off();
        pickedModel = Sweater.sweater.pickModel(p.x, p.y);
        close_vertex = pickedModel.pickVertex(p);
        prev_vertex = new Vertex();
        
        Sweater.jaliceFrame.setCursor(Cursors.eraserCursor);
    }

    public static void extendErasing(Point p) {
        prev_vertex = close_vertex;
        close_vertex = pickedModel.pickVertex(p);
        // Nothing changes while the pointer stays on one vertex, or when the two vertices share no
        // edge.
        if (close_vertex.equals(prev_vertex)) {
            return;
        }
        Edge edge = close_vertex.get_common_edge(prev_vertex);
        if (edge == null) {
            return;
        }
        edge.seam = false;
        pickedModel.setLineArray();
        // The flag is true only around this paintOverlay call, so this repaint leaves out the
        // laser drawing while later repaints include it.
        Sweater.sweater.do_not_paint_laser = true;
        Sweater.jaliceFrame.paintOverlay();
        Sweater.sweater.do_not_paint_laser = false;
        Flattening.ABF(pickedModel, true);
    }

    public static void finishErasing() {
        Sweater.jaliceFrame.setCursor(Cursors.defaultCursor);
        pickedModel.update();
        Inflate.update_target_length(pickedModel);
        Sweater.sweater.inflate();
    }

    public static boolean startSeamErasing(Point p) {
        System.out.println("snap startSeam Erasing");

        grabbed_snap_target = SnapTarget.get_grabbed_snap_target();
        // Returning false tells the caller that no seam gesture began, so grabbed_curve keeps its
        // earlier value.
        if (grabbed_snap_target == null) {
                System.err.println("grabbed_snap_target == null");
                return false;
        }
        grabbed_curve = grabbed_snap_target.curve;
        
        return true;
    }

    public static void extendSeamErasing(Point p) {

    }

    public static void finishSeamErasing() {
        System.out.println("finishSeamErasing");
        SurfacePath surfacePath = grabbed_curve.surfacePath;

        Vertex prev_v = surfacePath.getVertex(0);
        // Visits consecutive vertex pairs: i=1 pairs vertices 0 and 1, i=2 pairs 1 and 2, so a
        // path of n vertices visits n-1 edges.
        for(int i=1;i<surfacePath.size();i++) {
                Vertex v = surfacePath.getVertex(i);
                Edge edge = prev_v.get_common_edge(v);
                if (edge.seam) {
                    edge.seam = false;
                }
                prev_v = v;
        }
        
        pickedModel = Sweater.sweater.getPickedModel();
        pickedModel.update();
        Flattening.ABF(pickedModel, true);
        Inflate.update_target_length(pickedModel);
        Sweater.sweater.inflate();
    }
    
    
    /*
     *  Returns true if a snap target is near here.
     */
    
    static boolean grab_snap_target(Point p) {
        // Hit radius is 10 pixels; the first target in list order within it wins, even if a later
        // one is nearer.
        grabbed_snap_target = null;
        List snap_targets = SnapTarget.get_snap_targets();
        for (int i=0; i<snap_targets.size(); i++) {
            SnapTarget target = (SnapTarget) snap_targets.get(i);
            if (Vertex2D.distance(target.p, p) < 10) {
                grabbed_snap_target = target;
                return true;
            }
        }
        return false;
    }
    
}
