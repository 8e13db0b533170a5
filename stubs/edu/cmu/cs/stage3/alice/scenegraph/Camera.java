// Stand-in for the outside scene-graph library's Camera, written for this project from its callers:
// sees from its parent frame's origin along that frame's +Z, with +Y up.
package edu.cmu.cs.stage3.alice.scenegraph;

public abstract class Camera extends Component {
}
