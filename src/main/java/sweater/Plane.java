package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.alice.scenegraph.ReferenceFrame;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Point;

/*
* 3D plane.
*/
public class Plane {

    Vector3 base; // the origin of the plane.
    Vector3 normal; // the normal direction of the plane.
    ReferenceFrame reference; // the local coordinates, if necessary.

    // local cooredinates.
    Vector3 x_axis;
    Vector3 y_axis;

    // constructor without local coordinates.
    public Plane(Vector3 base, Vector3 normal) {
        this.base = base; // no copy, no clone.
        this.normal = normal;
        this.reference = null;
    }

    // constructor with local coordinates.
    public Plane(Vector3 base, Vector3 normal, ReferenceFrame reference) {
        this.base = base;
        this.normal = normal;
        this.reference = reference;
    }

    // projects a point to the plane. x-y screen coordinates, in the local reference frame.
    // projected point will be in the local reference frame.
    public Vector3 project(Point p) {
        return project((double)p.x, (double)p.y);
    }

    // projects a point to the plane. x-y screen coordinates, in the local reference frame.
    // projected point will be in the local reference frame.
    public Vector3 project(double x, double y) {

        // Check the type of camera in use
        if( Sweater.jaliceFrame.camera instanceof OrthographicCamera ) {
            return project_parallel(x, y);
        }

        // Else, use perspective projection.
        Vector3 cameraPt = Sweater.jaliceFrame.cameraVehicle.getPosition(reference);
        Vector3 screenPt = Sweater.jaliceFrame.screen_coords_to_local_coords(x, y, reference);

        // calculates in the local coordinates.
        Vector3 cameraToBase = Vector3.subtract(base, cameraPt);
        Vector3 cameraToScreen = Vector3.subtract(screenPt, cameraPt);

        // t is the fraction of cameraToScreen needed to reach the plane, so t = 1 means the screen
        // point already lies on it. A ray parallel to the plane divides by zero and gives infinite
        // or NaN coordinates.
        double t = Vector3.dotProduct(cameraToBase, normal) / Vector3.dotProduct(cameraToScreen, normal);

        return Vector3.add(cameraPt, Vector3.multiply(cameraToScreen, t));


    }

    // projects a point to the plane along the camera direction (orthographic camera).
    public Vector3 project_parallel(double x, double y) {

        Vector3 cameraDirection = Sweater.jaliceFrame.getCameraDirection(reference);
        Vector3 screenPt = Sweater.jaliceFrame.screen_coords_to_local_coords(x, y, reference);
        Vector3 screenToBase = Vector3.subtract(base, screenPt);

        // A signed distance along the camera direction, which can be negative when the plane lies
        // behind the screen point. It is zero-divided when the view direction lies in the plane.
        double t = Vector3.dotProduct(screenToBase, normal) / Vector3.dotProduct(cameraDirection, normal);

        return Vector3.add(screenPt, Vector3.multiply(cameraDirection, t));

    }

    /**
     * Only this constructor sets x_axis and y_axis, and project_coords depends on them. x_axis =
     * up × normal is zero when up_vec is parallel to normal.
     */
    Plane(Vector3 base, Vector3 normal, Vector3 up_vec, ReferenceFrame reference) {
        this.base = base;
        this.normal = normal;
        this.reference = reference;
        this.x_axis = Vector3.crossProduct(up_vec, normal);
        this.y_axis = up_vec;
    }

    // projects p to the plane, and returns the coordinates on the plain.
    public Vector3 project_coords(Point p) {

        // calculates the 3D projected point.
        Vector3 pos = project(p);

        // projects the point into the local axis on the plane.
        pos = Vector3.subtract(pos, base);
        // These are true plane coordinates only when up_vec is a unit vector perpendicular to
        // normal. y_axis is used exactly as given.
        double x = Vector3.dotProduct(x_axis, pos);
        double y = Vector3.dotProduct(y_axis, pos);
        return new Vector3(x, y, 0.0);

    }

}
