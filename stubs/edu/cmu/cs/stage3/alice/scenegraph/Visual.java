// Stand-in for the outside scene-graph library's Visual, written for this project from its callers:
// geometry shown with an appearance, in the coordinates of its parent frame.
package edu.cmu.cs.stage3.alice.scenegraph;

public class Visual extends Component {
	private Geometry geometry;
	private Appearance frontFacingAppearance;
	private Appearance backFacingAppearance;

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setFrontFacingAppearance(Appearance appearance) {
		frontFacingAppearance = appearance;
	}

	public Appearance getFrontFacingAppearance() {
		return frontFacingAppearance;
	}

	public void setBackFacingAppearance(Appearance appearance) {
		backFacingAppearance = appearance;
	}

	public Appearance getBackFacingAppearance() {
		return backFacingAppearance;
	}
}
