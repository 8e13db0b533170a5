/*
 * Draws debugging markers over the 3D view: a red dot for each vertex in vertices_min, a green dot
 * for each in vertices_max, and a red line from start_v to end_v. This state is public and static,
 * and paint only reads it, mapping each vertex into the picked model's local space and then to
 * screen coordinates.
 */
package sweater;

import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import teddy.Vertex;

public class Debug {

    public static List vertices_min = new ArrayList();
    public static List vertices_max = new ArrayList();

    public static Vertex start_v = new Vertex();
    public static Vertex end_v = new Vertex();

    static void paint(Graphics g) {
        g.setColor(Color.red);
        Model pickedModel = Sweater.sweater.getPickedModel();
        // With no picked model, paint returns at the first entry of either list and so also skips
        // the line; if both lists are empty, the line is still drawn.
        for (int i=0; i<vertices_min.size(); i++) {
            Vertex v = (Vertex) vertices_min.get(i);
            if (pickedModel == null) {
                return;
            }
            Vector3 p = pickedModel.teddyVertex_to_jaliceVector3(v);
            Vector3 q = Sweater.jaliceFrame.local_coords_to_screen_coords(p, pickedModel.modelVehicle);
            // Centres a 10-pixel dot on the screen point; for q = (100, 50) the box spans x 95 to
            // 105 and y 45 to 55.
            g.fillOval((int)q.x-5, (int)q.y-5, 10, 10);
        }
        g.setColor(Color.green);
        for (int i=0; i<vertices_max.size(); i++) {
            Vertex v = (Vertex) vertices_max.get(i);
            if (pickedModel == null) {
                return;
            }
            Vector3 p = pickedModel.teddyVertex_to_jaliceVector3(v);
            Vector3 q = Sweater.jaliceFrame.local_coords_to_screen_coords(p, pickedModel.modelVehicle);
            g.fillOval((int)q.x-5, (int)q.y-5, 10, 10);
        }
        g.setColor(Color.red);
        Vertex v0 = start_v;
        Vertex v1 = end_v;
        // start_v and end_v are used directly as screen pixels, without the projection applied to
        // the dots.
        g.drawLine((int)v0.x, (int)v0.y, (int)v1.x, (int)v1.y);
    }
    
}
