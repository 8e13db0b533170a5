// Stand-in for the outside scene-graph library's math Vector3, written for this project from its
// callers: a vecmath Vector3d (callers pass one where the other is expected) with the static
// helpers they use. The static helpers return new vectors; multiply(double) scales in place.
package edu.cmu.cs.stage3.math;

import javax.vecmath.Vector3d;

public class Vector3 extends Vector3d {
	public static final Vector3 X_AXIS = new Vector3(1.0, 0.0, 0.0);
	public static final Vector3 Y_AXIS = new Vector3(0.0, 1.0, 0.0);
	public static final Vector3 Z_AXIS = new Vector3(0.0, 0.0, 1.0);

	public Vector3() {
	}

	public Vector3(double x, double y, double z) {
		super(x, y, z);
	}

	public double getLength() {
		return length();
	}

	public void multiply(double s) {
		scale(s);
	}

	public static Vector3 add(Vector3d a, Vector3d b) {
		return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static Vector3 subtract(Vector3d a, Vector3d b) {
		return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static Vector3 multiply(Vector3d a, double s) {
		return new Vector3(a.x * s, a.y * s, a.z * s);
	}

	public static double dotProduct(Vector3d a, Vector3d b) {
		return a.dot(b);
	}

	public static Vector3 crossProduct(Vector3d a, Vector3d b) {
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public static Vector3 normalizeV(Vector3d a) {
		return multiply(a, 1.0 / a.length());
	}
}
