// Stand-in for the outside scene-graph library's OffscreenRenderTarget, written for this project
// from its callers: paints the same picture as the screen into an image of the size set.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class OffscreenRenderTarget extends RenderTarget {
	private Dimension size = new Dimension(1, 1);

	Dimension viewport_size() {
		return size;
	}

	public void setSize(int width, int height) {
		size = new Dimension(width, height);
	}

	public void clearAndRenderOffscreen() {
		render();
	}

	/** A BufferedImage. */
	public Image getOffscreenImage() {
		return image;
	}

	/** Gives the texture map a copy of the picture. */
	public void copyOffscreenImageToTextureMap(TextureMap textureMap) {
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(image, 0, 0, null);
		textureMap.setImage(copy);
	}

	public void release() {
		image = null;
	}
}
