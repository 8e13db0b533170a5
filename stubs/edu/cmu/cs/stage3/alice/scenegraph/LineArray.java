// Stand-in for the outside scene-graph library's LineArray, written for this project from its
// callers: vertices 2i and 2i+1 are the ends of line i.
package edu.cmu.cs.stage3.alice.scenegraph;

public class LineArray extends Geometry {
}
