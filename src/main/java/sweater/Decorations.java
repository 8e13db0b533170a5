/*
 * Paints the picked model's eye and nose decorations as flat 2D shapes over the view. paint walks
 * the model's decoration list and dispatches by type, ignoring any entry that is neither Eye nor
 * Nose. Each painter first skips a decoration whose vertex is not front facing. It then maps the
 * vertex through the model's local space to screen coordinates and draws there.
 */
package sweater;

import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

public class Decorations extends Pin{

    static void paint(Graphics g) {
        Model pickedModel = Sweater.sweater.getPickedModel();
        if (pickedModel == null) {
            return;
        }
        List decorations = pickedModel.getDecorations();
        for (int i=0; i<decorations.size(); i++) {
            Object object = decorations.get(i);
            if (object instanceof Eye) {
                paintEye(g, pickedModel, (Eye)object);
            } else if (object instanceof Nose) {
                paintNose(g, pickedModel, (Nose)object);
            }
        }
    }

    static void paintEye(Graphics g, Model model, Eye eye) {
        if (!SnapTarget.front_facing(eye.vertex)) {
            return;
        }
        Vector3 p = model.teddyVertex_to_jaliceVector3(eye.vertex);
        Vector3 q = Sweater.jaliceFrame.local_coords_to_screen_coords(p, model.modelVehicle);
        g.setColor(Color.black);
        // Six black 12-pixel circles, each one pixel higher than the last, merge into a shape 12
        // wide and 17 tall: for j=5 the top is q.y-5, and for j=0 the bottom is q.y+12.
        for (int j=0; j<6; j++) {
            g.fillOval((int)q.x-5, (int)q.y-j, 12, 12);
        }
        g.setColor(Color.white);
        // A 6-pixel white highlight near the upper left of the black shape, spanning x q.x-5 to
        // q.x+1.
        g.fillOval((int)q.x-5, (int)q.y-3, 6, 6);
    }
    
    static void paintNose(Graphics g, Model model, Nose nose) {
        if (!SnapTarget.front_facing(nose.vertex)) {
            return;
        }
        Vector3 p = model.teddyVertex_to_jaliceVector3(nose.vertex);
        Vector3 q = Sweater.jaliceFrame.local_coords_to_screen_coords(p, model.modelVehicle);
        // Four brown 10-pixel circles overlap into one blob: three in a row with left edges at
        // q.x-10, q.x-5 and q.x, plus one five pixels below the middle circle.
        Color color = new Color(128, 64, 0);
        g.setColor(color);
        g.fillOval((int)q.x-10, (int)q.y-5, 10, 10);
        g.fillOval((int)q.x-5, (int)q.y-5, 10, 10);
        g.fillOval((int)q.x, (int)q.y-5, 10, 10);
        g.fillOval((int)q.x-5, (int)q.y, 10, 10);

    }
    

}
