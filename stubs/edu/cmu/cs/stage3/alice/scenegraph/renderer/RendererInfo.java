// Stand-in for the outside scene-graph library's RendererInfo, written for this project from its
// callers: names the renderer class the program's window makes (e.g. Renderer.class).
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

public class RendererInfo {
	private final Class rendererClass;

	public RendererInfo(Class rendererClass) {
		this.rendererClass = rendererClass;
	}

	public Class getRendererClass() {
		return rendererClass;
	}
}
