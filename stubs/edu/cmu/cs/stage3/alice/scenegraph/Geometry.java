// Stand-in for the outside scene-graph library's Geometry, written for this project from its
// callers: an array of vertices.
package edu.cmu.cs.stage3.alice.scenegraph;

public abstract class Geometry {
	private Vertex3d[] vertices;

	public void setVertices(Vertex3d[] vertices) {
		this.vertices = vertices;
	}

	public Vertex3d[] getVertices() {
		return vertices;
	}
}
