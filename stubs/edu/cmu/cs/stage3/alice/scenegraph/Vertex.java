// Stand-in for the outside scene-graph library's Vertex, written for this project from its callers:
// a Vertex3d (callers hand a Vertex[] on as a Vertex3d[]) with setters for its parts.
package edu.cmu.cs.stage3.alice.scenegraph;

import javax.vecmath.Vector3d;

public class Vertex extends Vertex3d {
	public Vertex(int format) {
		super(format);
	}

	public void setXYZ(Vector3d v) {
		position.set(v);
	}

	public void setIJK(Vector3d v) {
		normal.set(v);
	}

	public void setU(double u) {
		textureCoordinate0.x = (float) u;
	}

	public void setV(double v) {
		textureCoordinate0.y = (float) v;
	}
}
