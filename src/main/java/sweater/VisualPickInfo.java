/*
 * Plain holder for one pick result: a visual, a point and a face index, stored in public fields by
 * the constructor.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.Visual;

public class VisualPickInfo {
    public Visual visual;
    public edu.cmu.cs.stage3.math.Vector3 localPt;
    public int face_index;
    public VisualPickInfo( Visual visual, edu.cmu.cs.stage3.math.Vector3 localPt, int face_index ){
	this.visual = visual;
	this.localPt = localPt;
	this.face_index = face_index;
    }
}
