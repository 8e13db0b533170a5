/*
 * Builds a new Model whose frame stands on the given model's surface line. It sets up a drawing
 * plane through the line's centre, with axes chosen from the angle between the camera's view and
 * the line's normal. It then projects each 2D stroke point onto that plane and stores the
 * projected points as the new model's stroke. The new model is placed relative to the source
 * model's vehicle, using the same axes as the plane.
 */
package sweater;

import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.CleanStroke;
import teddy.Vertex2D;

public class Extrusion {

    public static Model extrude(Model model, List stroke) {
        
        SurfaceLine surfaceLine = model.getSurfaceLine();
        Vector3 base_center = surfaceLine.getCenter();
        Vector3 base_normal = surfaceLine.getNormal();
        
        Vector3 local_camera = Sweater.jaliceFrame.cameraVehicle.getPosition(model.modelVehicle);
        Vector3 camera_to_center = Vector3.subtract(base_center, local_camera);
        camera_to_center.normalize();
        
        // For a unit base normal n and view direction c, (c × n) × n equals n(c·n) − c, so
        // plane_normal is the part of c perpendicular to the normal, reversed and normalised.
        Vector3 cross = Vector3.crossProduct(camera_to_center, base_normal);
        Vector3 plane_normal = Vector3.crossProduct(cross, base_normal);
        plane_normal.normalize();

        Vector3 z_axis;
        Vector3 y_axis;
        // The dot product is the cosine of the angle between view and normal. Above -0.7, the
        // plane stands upright on the base with the normal as its y axis. At -0.7 or below, which
        // means looking within about 45 degrees of straight down the normal, the plane lies on the
        // base with the normal as its z axis.
        if (Vector3.dotProduct(camera_to_center, base_normal) > -0.7) {
            z_axis = plane_normal;
            y_axis = base_normal;
        } else {
            z_axis = base_normal;
            y_axis = Vector3.multiply(plane_normal, -1.0);
        }
        Plane plane = new Plane(base_center, z_axis, y_axis, model.modelVehicle);

        stroke = CleanStroke.clean(stroke, 20, 100);        
        List contour_points = new ArrayList();
        List inner_points = new ArrayList();
        
        for (int i=0; i<stroke.size(); i++) {
            Point p = ((Vertex2D)stroke.get(i)).point();
            Vector3 pos = plane.project_coords(p);
            // A point whose projection misses the plane returns null and is dropped, so
            // inner_points can be shorter than the cleaned stroke.
            if (pos != null) {
                inner_points.add(new Vertex2D(pos.x, pos.y));
            }
        }
        
        double max_height = 0;
        if (Sweater.inflation_mode == Sweater.ROTUND) {
            max_height = 1.0;
        } else {
            max_height = 0.1;
        }
        Model newModel = new Model();
        newModel.modelVehicle.setPosition(base_center, model.modelVehicle);
        newModel.modelVehicle.setOrientation(z_axis, y_axis, model.modelVehicle);
        newModel.stroke = inner_points;
        return newModel;
    }
}
