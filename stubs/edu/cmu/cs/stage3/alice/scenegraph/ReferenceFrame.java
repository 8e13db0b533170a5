// Stand-in for the outside scene-graph library's ReferenceFrame, written for this project from its
// callers: a container with its own coordinates. A null frame stands for the scene.
package edu.cmu.cs.stage3.alice.scenegraph;

import edu.cmu.cs.stage3.math.Vector3;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

public abstract class ReferenceFrame extends Container {
	/** A new matrix taking this frame's coordinates into the scene's. */
	public abstract Matrix4d getAbsoluteTransformation();

	static Matrix4d absolute(ReferenceFrame frame) {
		if (frame != null)
			return frame.getAbsoluteTransformation();
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		return m;
	}

	/** A new matrix taking this frame's coordinates into those of frame. */
	public Matrix4d getTransformation(ReferenceFrame frame) {
		Matrix4d m = absolute(frame);
		m.invert();
		m.mul(getAbsoluteTransformation());
		return m;
	}

	/** The point p, given in this frame, in the coordinates of frame. */
	public Vector3 transformTo(javax.vecmath.Vector3d p, ReferenceFrame frame) {
		Point3d q = new Point3d(p);
		getTransformation(frame).transform(q);
		return new Vector3(q.x, q.y, q.z);
	}
}
