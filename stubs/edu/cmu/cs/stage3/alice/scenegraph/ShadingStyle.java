// Stand-in for the outside scene-graph library's ShadingStyle, written for this project from its
// callers.
package edu.cmu.cs.stage3.alice.scenegraph;

public enum ShadingStyle {
	NONE, FLAT, SMOOTH
}
