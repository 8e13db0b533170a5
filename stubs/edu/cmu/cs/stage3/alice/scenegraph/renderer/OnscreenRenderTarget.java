// Stand-in for the outside scene-graph library's OnscreenRenderTarget, written for this project
// from its callers: a heavyweight AWT Canvas. Painting it renders the scene into an image, lets the
// listeners draw their overlay into that image (rendered), then copies the image to the screen.
// While updates are automatic it repaints itself steadily, as a renderer's loop does, so that any
// change to the scene shows; markDirty asks for a repaint at once. While updates are not automatic
// no repaint is made until they are.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class OnscreenRenderTarget extends RenderTarget {
	private boolean updateIsAutomatic = true;
	private boolean dirty;
	private final Canvas canvas = new Canvas() {
		public void update(Graphics g) {
			paint(g);
		}

		public void paint(Graphics g) {
			dirty = false;
			g.drawImage(render(), 0, 0, null);
			fire(2);
		}
	};

	{
		new java.util.Timer(true).schedule(new java.util.TimerTask() {
			public void run() {
				if (updateIsAutomatic && canvas.isShowing())
					canvas.repaint();
			}
		}, 40, 40);
	}

	Dimension viewport_size() {
		return canvas.getSize();
	}

	public Component getAWTComponent() {
		return canvas;
	}

	public void markDirty() {
		dirty = true;
		if (updateIsAutomatic)
			canvas.repaint();
	}

	public void setUpdateIsAutomatic(boolean updateIsAutomatic) {
		this.updateIsAutomatic = updateIsAutomatic;
		if (updateIsAutomatic && dirty)
			canvas.repaint();
	}

	/** Only the branch for the other renderer calls this, and that branch never runs. */
	public void setDisplayDevice(Object device) {
	}
}
