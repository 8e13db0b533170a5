// Stand-in for the outside scene-graph library's FillingStyle, written for this project from its
// callers.
package edu.cmu.cs.stage3.alice.scenegraph;

public enum FillingStyle {
	SOLID, WIREFRAME
}
