// Stand-in for the outside scene-graph library's Scene, written for this project from its callers:
// the root of the tree, whose coordinates are the world's.
package edu.cmu.cs.stage3.alice.scenegraph;

import javax.vecmath.Matrix4d;

public class Scene extends ReferenceFrame {
	private Background background;

	public Matrix4d getAbsoluteTransformation() {
		return absolute(null);
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public Background getBackground() {
		return background;
	}
}
