// Stand-in for the outside scene-graph library's TextureMap, written for this project from its
// callers: keeps its image (the stand-in renderer draws no textures).
package edu.cmu.cs.stage3.alice.scenegraph;

import java.awt.Image;

public class TextureMap {
	private Image image;

	public void setImage(Image image) {
		this.image = image;
	}
}
