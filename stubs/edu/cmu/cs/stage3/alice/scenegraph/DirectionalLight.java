// Stand-in for the outside scene-graph library's DirectionalLight, written for this project from
// its callers: a light; it keeps the colour it is given.
package edu.cmu.cs.stage3.alice.scenegraph;

public class DirectionalLight extends Component {
	private Color color;

	public void setColor(Color color) {
		this.color = color;
	}
}
