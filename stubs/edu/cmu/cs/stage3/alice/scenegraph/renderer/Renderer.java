// Stand-in for the outside scene-graph library's Renderer, written for this project from its
// callers: the plain renderer, made by reflection through its public no-argument constructor
// (RendererInfo.getRendererClass). The display drivers exist only so that the caller's branch for
// the other renderer compiles; that branch never runs.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

public class Renderer {
	public OnscreenRenderTarget createHeavyweightOnscreenRenderTarget() {
		return new OnscreenRenderTarget();
	}

	public OffscreenRenderTarget createOffscreenRenderTarget() {
		return new OffscreenRenderTarget();
	}

	public DisplayDriver[] getDisplayDrivers() {
		return new DisplayDriver[0];
	}

	public static class DisplayDriver {
		public Object getFirstDevice(boolean b) {
			return null;
		}
	}
}
