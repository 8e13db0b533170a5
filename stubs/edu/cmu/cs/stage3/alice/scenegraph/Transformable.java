// Stand-in for the outside scene-graph library's Transformable, written for this project from its
// callers: a frame placed in its parent by a rigid transformation. Every method that takes a frame
// reads or writes its vectors in that frame's coordinates (null: the scene). The axes follow the
// camera's convention: +Z forward, +Y up, X = Y x Z. A frame without a parent is placed as if in
// the scene.
package edu.cmu.cs.stage3.alice.scenegraph;

import edu.cmu.cs.stage3.math.Matrix33;
import edu.cmu.cs.stage3.math.Vector3;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Transformable extends ReferenceFrame {
	private final Matrix4d local = absolute(null); // this frame into its parent's

	public Matrix4d getAbsoluteTransformation() {
		Matrix4d m = new Matrix4d(local);
		if (getParent() instanceof ReferenceFrame)
			m.mul(((ReferenceFrame) getParent()).getAbsoluteTransformation(), m);
		return m;
	}

	// the coordinates of frame into those of this frame's parent
	private Matrix4d from_frame(ReferenceFrame frame) {
		Matrix4d m = absolute(getParent() instanceof ReferenceFrame ? (ReferenceFrame) getParent() : null);
		m.invert();
		m.mul(absolute(frame));
		return m;
	}

	public void setTransformation(Matrix4d m, ReferenceFrame frame) {
		Matrix4d t = from_frame(frame);
		t.mul(m);
		local.set(t);
	}

	public Vector3 getPosition(ReferenceFrame frame) {
		return transformTo(new Vector3d(), frame);
	}

	public void setPosition(Vector3d position, ReferenceFrame frame) {
		Point3d p = new Point3d(position);
		from_frame(frame).transform(p);
		local.setTranslation(new Vector3d(p));
	}

	public void translate(Vector3d offset, ReferenceFrame frame) {
		Vector3d d = new Vector3d(offset);
		from_frame(frame).transform(d);
		local.m03 += d.x;
		local.m13 += d.y;
		local.m23 += d.z;
	}

	/** Rows 0, 1, 2 are this frame's X, Y, Z axes. */
	public Matrix33 getAxes(ReferenceFrame frame) {
		Matrix33 axes = new Matrix33();
		getTransformation(frame).getRotationScale(axes);
		axes.transpose();
		return axes;
	}

	/** {forward, up}: the Z and Y axes. */
	public Vector3[] getOrientation(ReferenceFrame frame) {
		Matrix33 axes = getAxes(frame);
		return new Vector3[] { axes.getRow(2), axes.getRow(1) };
	}

	/** Z along forward, Y along the part of up square to it; the position stays. */
	public void setOrientation(Vector3d forward, Vector3d up, ReferenceFrame frame) {
		Matrix4d m = from_frame(frame);
		Vector3d z = new Vector3d(forward), y = new Vector3d(up), x = new Vector3d();
		m.transform(z);
		m.transform(y);
		z.normalize();
		x.cross(y, z);
		x.normalize();
		y.cross(z, x);
		Matrix3d r = new Matrix3d();
		r.setColumn(0, x);
		r.setColumn(1, y);
		r.setColumn(2, z);
		local.setRotationScale(r);
	}

	/** Turns Z toward the point offset of target, with Y toward up as seen by frame. */
	public void pointAt(ReferenceFrame target, Vector3d offset, Vector3d up, ReferenceFrame frame) {
		Vector3d forward = target == null ? new Vector3d(offset) : target.transformTo(offset, null);
		forward.sub(getPosition(null));
		Vector3d u = new Vector3d(up);
		absolute(frame).transform(u);
		setOrientation(forward, u, null);
	}

	/** Turns this frame about its own origin by angle radians (right-handed) about axis. */
	public void rotate(Vector3d axis, double angle, ReferenceFrame frame) {
		Vector3d a = new Vector3d(axis);
		from_frame(frame).transform(a);
		Matrix3d r = new Matrix3d(), current = new Matrix3d();
		r.set(new AxisAngle4d(a, angle));
		local.getRotationScale(current);
		r.mul(current);
		local.setRotationScale(r);
	}
}
