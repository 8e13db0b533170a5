// Stand-in for the outside scene-graph library's Background, written for this project from its
// callers: the scene's background colour; it keeps the colour it is given.
package edu.cmu.cs.stage3.alice.scenegraph;

public class Background extends Component {
	private Color color;

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
