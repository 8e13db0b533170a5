// Stand-in for the outside scene-graph library's OrthographicCamera, written for this project from
// its callers. setPlane(minX, minY, maxX, maxY) sets the view's extent in camera coordinates; the
// callers pass NaN for the x bounds, and the width then follows the viewport's aspect.
package edu.cmu.cs.stage3.alice.scenegraph;

public class OrthographicCamera extends Camera {
	private double[] plane = { Double.NaN, -1.0, Double.NaN, 1.0 };

	public void setPlane(double minX, double minY, double maxX, double maxY) {
		plane = new double[] { minX, minY, maxX, maxY };
	}

	public double[] getPlane() {
		return plane;
	}
}
