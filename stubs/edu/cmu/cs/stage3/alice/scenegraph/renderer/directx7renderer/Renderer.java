// Stand-in for the outside scene-graph library's DirectX 7 renderer class, written for this project
// from its callers: it exists only so that the caller's instanceof test compiles; the program never
// makes one.
package edu.cmu.cs.stage3.alice.scenegraph.renderer.directx7renderer;

public class Renderer extends edu.cmu.cs.stage3.alice.scenegraph.renderer.Renderer {
}
