// Stand-in for the outside scene-graph library's RenderTargetListener, written for this project
// from its callers: told when a picture has been cleared, rendered (overlay time: the picture is
// not yet on the screen) and swapped onto the screen.
package edu.cmu.cs.stage3.alice.scenegraph.renderer.event;

public interface RenderTargetListener {
	void cleared(RenderTargetEvent event);

	void rendered(RenderTargetEvent event);

	void swapped(RenderTargetEvent event);
}
