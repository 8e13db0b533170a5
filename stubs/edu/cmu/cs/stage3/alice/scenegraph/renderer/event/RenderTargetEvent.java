// Stand-in for the outside scene-graph library's RenderTargetEvent, written for this project from
// its callers: its source is the RenderTarget that sent it.
package edu.cmu.cs.stage3.alice.scenegraph.renderer.event;

import java.util.EventObject;

public class RenderTargetEvent extends EventObject {
	public RenderTargetEvent(Object renderTarget) {
		super(renderTarget);
	}
}
