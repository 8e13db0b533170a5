// Stand-in for the outside scene-graph library's Container, written for this project from its
// callers: a node that holds children. The list may be walked by the painting thread while another
// thread edits the tree, hence a copy-on-write list.
package edu.cmu.cs.stage3.alice.scenegraph;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Container extends Component {
	final List children = new CopyOnWriteArrayList();

	public List getChildren() {
		return children;
	}
}
