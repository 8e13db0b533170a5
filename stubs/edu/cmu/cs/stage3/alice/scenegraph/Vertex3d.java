// Stand-in for the outside scene-graph library's Vertex3d, written for this project from its
// callers: a position, a normal and a texture coordinate. The format number the callers pass (19)
// asks for exactly these; every vertex here has all three.
package edu.cmu.cs.stage3.alice.scenegraph;

import javax.vecmath.Point3d;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3d;

public class Vertex3d {
	public Point3d position = new Point3d();
	public Vector3d normal = new Vector3d();
	public TexCoord2f textureCoordinate0 = new TexCoord2f();

	public Vertex3d(int format) {
	}
}
