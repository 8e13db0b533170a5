// Stand-in for the outside scene-graph library's math Matrix33, written for this project from its
// callers: a vecmath Matrix3d. As returned by Transformable.getAxes, row i is the frame's i-th
// axis.
package edu.cmu.cs.stage3.math;

import javax.vecmath.Matrix3d;

public class Matrix33 extends Matrix3d {
	public Vector3 getRow(int i) {
		Vector3 row = new Vector3();
		getRow(i, row);
		return row;
	}
}
