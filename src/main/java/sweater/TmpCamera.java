/*
 * Adapts the scenegraph camera held by the static Sweater.jaliceFrame to the teddy
 * CameraInterface. Each method converts teddy vertices or vectors to the scenegraph Vector3
 * through the model and queries the frame relative to model.modelVehicle. It then converts the
 * answer back, so positions and directions are in that model's local coordinates.
 * Sweater.jaliceFrame must be set before any call.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.math.Vector3;

import teddy.CameraInterface;
import teddy.Vertex;
import teddy.Vertex2D;

public class TmpCamera implements CameraInterface {
    Model model;

    public TmpCamera(Model model) {
	this.model = model;
    }

    /**
     * Depth is the z component of the projected screen point.
     */
    public double get_screen_depth(Vertex v) {
	edu.cmu.cs.stage3.math.Vector3 p = Sweater.jaliceFrame.local_coords_to_screen_coords( model.teddyVertex_to_jaliceVector3(v) , model.modelVehicle );
	return p.z;
    }
    
    public Vertex2D local_coords_to_screen_coords(Vertex v) {	
	edu.cmu.cs.stage3.math.Vector3 p = Sweater.jaliceFrame.local_coords_to_screen_coords( model.teddyVertex_to_jaliceVector3(v) , model.modelVehicle );
	return new Vertex2D(p.x, p.y);
    }

    public Vertex screen_coords_to_local_coords(Vertex2D v) {
	return model.jaliceVector3_to_teddyVertex(Sweater.jaliceFrame.screen_coords_to_local_coords( v.x, v.y, model.modelVehicle) );
    }

    public Vertex get_camera_position() {
	return model.jaliceVector3_to_teddyVertex( Sweater.jaliceFrame.cameraVehicle.getPosition(model.modelVehicle) );
    }

    // returns the normalized viewing direction through the given screen point
    public teddy.Vector3 get_camera_lay(Vertex2D v) {
	// Orthographic views return one direction for every screen point; perspective views aim from
	// the camera position through the unprojected point.
	if( Sweater.jaliceFrame.camera instanceof OrthographicCamera )
	    return model.jaliceVector3_to_teddyVector3( Sweater.jaliceFrame.getCameraDirection(model.modelVehicle) );
	else{
	    edu.cmu.cs.stage3.math.Vector3 vec = 
		Vector3.subtract( Sweater.jaliceFrame.screen_coords_to_local_coords( v.x, v.y, model.modelVehicle),
				  Sweater.jaliceFrame.cameraVehicle.getPosition(model.modelVehicle));
	    vec.normalize();
	    return model.jaliceVector3_to_teddyVector3(vec);
	}
    }

    public boolean front_facing(Vertex _base,teddy.Vector3 _normal) {
	edu.cmu.cs.stage3.math.Vector3 base = model.teddyVertex_to_jaliceVector3(_base);
	edu.cmu.cs.stage3.math.Vector3 normal = model.teddyVector3_to_jaliceVector3(_normal);
	// Only a strictly negative dot product with the view direction counts as front facing, so an
	// exactly edge-on surface does not. Perspective mode uses the per-point camera-to-base vector
	// instead of one shared direction.
	if( Sweater.jaliceFrame.camera instanceof OrthographicCamera ){
	    if( Vector3.dotProduct( normal , Sweater.jaliceFrame.getCameraDirection(model.modelVehicle)) < 0 )
		return true; // front facing
	    else
		return false;
	}
	else{
	    edu.cmu.cs.stage3.math.Vector3 camera_to_base = Vector3.subtract( base , Sweater.jaliceFrame.cameraVehicle.getPosition(model.modelVehicle) );
	    if( Vector3.dotProduct( normal , camera_to_base ) < 0 )
		return true; // front facing
	    else
		return false;
	}
    }
}
