package pattern;

import java.awt.BorderLayout;
import java.awt.Frame;

import edu.cmu.cs.stage3.alice.scenegraph.renderer.Renderer;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.RendererInfo;

import sweater.JaliceFrame;
import sweater.Sweater;

/**
 * The program's start: the pattern window (DrawPanel with its buttons and menus) and the 3D
 * window, a JaliceFrame driving a Sweater, which builds its scene once it opens.
 */
public class Main {
	public static void main(String[] args) {
		Sweater sweater = new Sweater();
		DrawPanel panel = DrawPanel.getInstance();
		panel.setSweater(sweater);
		Frame patternFrame = new Frame("Pattern");
		patternFrame.add(panel, BorderLayout.CENTER);
		patternFrame.add(new Buttons(panel), BorderLayout.SOUTH);
		patternFrame.setMenuBar(new MyMenuBar(panel));
		patternFrame.pack();
		patternFrame.setVisible(true);
		Cursors.init_cursors();
		new JaliceFrame(new RendererInfo(Renderer.class), sweater).setVisible(true);
	}
}
