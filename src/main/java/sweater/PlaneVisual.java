/*
 * Models a plane by a point and a normal, answers geometric tests against it, and shows it in an
 * Alice scene graph as a half-transparent, double-sided square. addToScenegraph builds the visual
 * and a Transformable vehicle, then places the vehicle at base, oriented by getHead and normal.
 * show hangs the visual under that vehicle, and delete or removeFromScenegraph detach the vehicle
 * again. project maps a screen point to where the camera ray through it meets the plane, using the
 * Sweater.jaliceFrame camera. The square's triangles are built once and kept in a static field
 * that every instance shares.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.alice.scenegraph.ReferenceFrame;
import edu.cmu.cs.stage3.alice.scenegraph.Scene;
import edu.cmu.cs.stage3.alice.scenegraph.ShadingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import teddy.Line;

public class PlaneVisual {

    Vector3 base;
    Vector3 normal;
    ReferenceFrame reference;

    public final Color DRAWING_PLANE_COLOR = new Color (96.0/255.0,96.0/255.0, 196.0/255.0);

    /**
     * Tolerance used by the parallel, perpendicular, equivalent and contains tests.
     */
    private static final double ERROR = 0.001;
   
    Vector lines = new Vector();

    /**
     * Set only by the four-argument constructor; the other constructors leave both null.
     */
    Vector3 x_axis;
    Vector3 y_axis;

    Transformable planeVehicle;
    Visual planeVisual;
    Appearance planeAppearance;

    int plane_data[][] ={{-1,0,-1},
			 {-1,0,1},
			 {1,0,-1},
			 {-1,0,1},
			 {1,0,1},
			 {1,0,-1}};

    // to avoid having to do this each time...
    static IndexedTriangleArray ground_planeITA;
    /**
     * Built on the first createPlaneVisual call with size 1 and reused by every instance
     * afterwards.
     */
    static IndexedTriangleArray planeITA;

    PlaneVisual () {
    }

    public PlaneVisual (Vector3 _base, Vector3 _normal) {

	base = _base;
	normal = _normal;
	normal.normalize();
	reference = null;
    }

    PlaneVisual (Vector3 _base, Vector3 _normal, ReferenceFrame reference) {

	base = _base;
	normal = _normal;
	normal.normalize();
	this.reference = reference;
    }

    /**
     * Unlike the other constructors, this one does not normalize the normal, so the distance
     * results scale with its length.
     */
    PlaneVisual (Vector3 _base, Vector3 _normal, Vector3 _up_vec, ReferenceFrame _reference) {

	base = _base;
	normal = _normal;
	reference = _reference;
	
	x_axis = Vector3.crossProduct (_up_vec, _normal);
	y_axis = _up_vec;
    }

    /**
     * Replaces each stored line with the line it maps to in hash, keeping the order; a line that
     * is not a key becomes null, because Hashtable.get returns null for a missing key.
     */
    public void refresh_network (Hashtable hash) {

	Vector revised_lines = new Vector();

	for (int i=0; i<lines.size(); i++) {

	    Line original_line = (Line) lines.elementAt (i);

	    Line line = (Line) hash.get (original_line);

	    revised_lines.addElement (line);
	}

	lines = revised_lines;
    }

    /**
     * The copy refers to the same base, normal, lines, vehicle and visual objects as this one, so
     * changing one of them changes both planes. reference, the axes and the appearance are left
     * unset.
     */
    public PlaneVisual duplicate() {

	PlaneVisual plane = new PlaneVisual ();

	plane.base = base;
	plane.normal = normal;
	plane.lines = lines;
	plane.planeVehicle = planeVehicle;
	plane.planeVisual  = planeVisual;

	return plane;

    }

    public boolean parallel (Plane plane) {

	if (Math.abs(Vector3.crossProduct (normal, plane.normal).length()) < ERROR)
	    return true;
	else
	    return false;

    }

    /**
     * True when vec lies along the normal, that is, at right angles to the plane. Dividing by
     * vec's length makes the test independent of its size; a zero vec gives NaN, and the test then
     * returns false.
     */
    public boolean perpendicular (Vector3 vec) {

	if (Math.abs(Vector3.crossProduct (normal, vec).length() / vec.length()) < ERROR)
	    return true;
	else
	    return false;

    }

    public boolean equivalent (Plane plane) {

	if (Math.abs(Vector3.crossProduct (normal, plane.normal).getLength()) < ERROR) {

	    // see if the two bases are a part of the same plane (if the perpendicular
	    // from the plane's base to vector's base is roughly 0

	    Vector3 vec = Vector3.subtract (plane.base, base);
	    
	    if (Math.abs (Vector3.dotProduct(normal, vec)) < ERROR)
		return true;
	}

	return false;

    }

    public boolean contains (Vector3 v) {
	
	Vector3 vec = Vector3.subtract (v, base);
	
	// Example with normal (0,1,0) and base (0,2,0): v = (5, 2.0005, 3) gives a dot product of
	// 0.0005, which is below 0.001, so it counts as on the plane.
	if (Math.abs (Vector3.dotProduct(normal, vec)) < ERROR)
	    return true;
	else
	    return false;
	
    }

    // gives the signed distance, i.e. positive or negative depending on it's
    // side of the plane.
    public double signed_distance (Vector3 p) {
	// With normal (0,1,0) and base at the origin, p = (1,-3,2) gives -3, so distance returns 3.
	return Vector3.dotProduct (normal, Vector3.subtract (p,base));
    }

    public double distance (Vector3 p) {
	return Math.abs (signed_distance (p));
    }

    public void show() {

	if (planeVehicle != null) {
	    
	    // Call this after addToScenegraph: createPlaneVisual never attaches the visual to the
	    // vehicle, so only this call does.
	    planeVisual.setParent (planeVehicle);
	}
    }

    // WARNING!!! delete() is the same as a "hide()"
    public void delete() {

	if (planeVehicle != null) {
	    planeVehicle.setParent (null);
	}
    }

    public void addToScenegraph (Scene parent) {
	
	if (planeVehicle == null) {
	   
	    createPlaneVisual();
	    
	    planeVehicle = new Transformable();
	    planeVehicle.setParent (parent);
	    
	    // Later calls only reparent the vehicle and keep its old placement; the Transformable
	    // overload instead repositions on every call.
	    setPosition (parent);
	    
	} else {
	
	    planeVehicle.setParent (parent);
	}
    }

    // takes the plane off the scene even if it is still alive. 
    public void removeFromScenegraph () {
	
	if (planeVehicle != null) {
	    
	    planeVehicle.setParent (null);
	}	
    }

    public Transformable getVehicle () {
	return planeVehicle;
    }


    public void addToScenegraph (Transformable parent) {
	
	if (planeVehicle == null) {
	    
	    createPlaneVisual();
	    
	    planeVehicle = new Transformable();
	}
	
	planeVehicle.setParent (parent);
	
	setPosition (parent);
    }


    public void setPosition (ReferenceFrame parent) {
	
	planeVehicle.setPosition (base, parent);
	
	Vector3 head = getHead();

	// The square's geometry lies in its local y=0 plane with +y normals, and head and normal are
	// the two directions passed in to orient it.
	planeVehicle.setOrientation (head, normal, parent);
    }

    public Vector3 getHead() {
	
	Vector3 head0 = Vector3.crossProduct (normal, Vector3.Y_AXIS);
	Vector3 head1 = Vector3.crossProduct (normal, Vector3.X_AXIS);
	Vector3 head;

	// Taking the longer cross product keeps head from being near zero. For example, normal (0,1,0)
	// makes head0 zero, so head1 = (0,0,-1) is used.
	if (head0.getLength() > head1.getLength())
	    head = head0;
	else
	    head = head1;    

	return head;
    }
    
    public void moveTo (Vector3 pos, ReferenceFrame parent) {
	
	// A position off the plane is silently ignored, and the vehicle must already exist.
	if (contains(pos)) {
	    planeVehicle.setPosition (pos, parent);
	}
	
    }

    private void createPlaneVisual () {
	
	planeVisual = new Visual ();

	planeAppearance = new Appearance ();
	planeVisual.setFrontFacingAppearance (planeAppearance);
	
	planeAppearance.setDiffuseColor (DRAWING_PLANE_COLOR);
	planeAppearance.setFillingStyle (FillingStyle.SOLID);
	planeAppearance.setShadingStyle (ShadingStyle.SMOOTH);
	// At 0.5 opacity, whatever is behind the plane stays visible through it.
	planeAppearance.setOpacity (.5);
	
	if (planeITA == null)
	    planeITA = create_planeITA (1);

	planeVisual.setGeometry (planeITA);
    }


    public IndexedTriangleArray create_planeITA (int size) {

	IndexedTriangleArray planeITA = new IndexedTriangleArray();
	Vertex planeVertices [] = new Vertex [12];

	// The six entries of plane_data form two triangles covering the square from -size to size in x
	// and z.
	for (int i=0; i<6;i++) {

	    planeVertices [i] = new Vertex(19);

	    double	vx = plane_data[i][0] * size,
		        vy = plane_data[i][1] * size,
		        vz = plane_data[i][2] * size;

	    planeVertices [i].setXYZ (new Vector3 (vx,vy,vz));
	    planeVertices [i].setIJK (new Vector3 (0.0,1.0,0.0));
	    planeVertices [i].setU (0.0);
	    planeVertices [i].setV (0.0);
	    
	    // back face: same position, opposite normal
	    planeVertices [i+6] = new Vertex (19);
	    
	    planeVertices [i+6].setXYZ (new Vector3 (vx,vy,vz));
	    planeVertices [i+6].setIJK (new Vector3 (0.0,-1.0,0.0));
	    planeVertices [i+6].setU (0.0);
	    planeVertices [i+6].setV (0.0);

	}

	// The back face uses the order 6,8,7 and 9,11,10 so its triangles wind the other way from the
	// front ones.
	int planeIndices [] = {0,1,2,3,4,5,6,8,7,9,11,10};

	planeITA.setVertices ((Vertex3d[]) (Object) planeVertices);
	planeITA.setIndices (planeIndices);

	return planeITA;

    }


    public Vector3 project (Point p) {
	
	return project (p.x, p.y);
    }

   
    public Vector3 project (double x, double y) {

	if (Sweater.jaliceFrame.camera instanceof OrthographicCamera) 
	    return project_parallel (x,y);

	Vector3 cameraPt = Sweater.jaliceFrame.cameraVehicle.getPosition (reference);
	
	Vector3 screenPt = Sweater.jaliceFrame.screen_coords_to_local_coords (x,y,reference);
	
	Vector3 cameraToBase = Vector3.subtract (base, cameraPt);
	Vector3 cameraToScreen = Vector3.subtract (screenPt, cameraPt);
	
	// This intersects the ray cam + t*(screen-cam) with the plane. Example: camera (0,5,0), screen
	// (0,4,1), base at the origin, normal (0,1,0) give t = -5/-1 = 5, so the result is (0,0,5). A
	// ray parallel to the plane divides by zero.
	double t = Vector3.dotProduct (cameraToBase, normal) /
	    Vector3.dotProduct (cameraToScreen, normal);
	
	return Vector3.add (cameraPt, Vector3.multiply(cameraToScreen,t));
    }

    public Vector3 project_parallel (double x, double y) {
	
	Vector3 cameraDirection = Sweater.jaliceFrame.getCameraDirection (reference);
	
	// local coordinates of the 2d point
	Vector3 screenPt = Sweater.jaliceFrame.screen_coords_to_local_coords (x,y,reference);
	
	Vector3 screenToBase = Vector3.subtract (base, screenPt);
	
	// The same intersection, but the ray starts at the screen point and runs along the camera
	// direction.
	double t = Vector3.dotProduct (screenToBase, normal) /
	    Vector3.dotProduct (cameraDirection, normal);
	
	return Vector3.add (screenPt, Vector3.multiply(cameraDirection,t));
    }

}
