// Stand-in for the outside scene-graph library's Component, written for this project from its
// callers: a node of the scene tree. setParent moves it from its old parent's children to the new
// parent's; null takes it out of the tree.
package edu.cmu.cs.stage3.alice.scenegraph;

public class Component {
	private Container parent;

	public Container getParent() {
		return parent;
	}

	public void setParent(Container parent) {
		if (this.parent != null)
			this.parent.children.remove(this);
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
	}
}
