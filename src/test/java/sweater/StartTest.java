/*
 * Starts the program, then checks that both windows are showing and hold exactly the listed
 * buttons and menus, in order. Button labels are gathered depth first through nested containers,
 * so each expected list follows component order; menu titles are read left to right from the
 * window's menu bar.
 */
package sweater;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MenuBar;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pattern.DrawPanel;

/** The start opens the 3D window and the pattern window with their controls. */
public class StartTest {

	@Test
	public void start_opens_both_windows_with_their_controls() throws Exception {
		Program.start();
		Frame window3D = Sweater.jaliceFrame;
		assertTrue(window3D.isShowing());
		assertTrue(Program.canvas().isShowing());
		assertEquals(List.of("clear", "膨らます"), buttons(window3D));
		assertEquals(List.of("File", "Option"), menus(window3D.getMenuBar()));

		// The pattern window is taken to be the direct parent of the DrawPanel singleton, so this
		// cast fails if the panel sits inside another container.
		Frame patternWindow = (Frame) DrawPanel.getInstance().getParent();
		assertTrue(patternWindow.isShowing());
		assertEquals(List.of("clear"), buttons(patternWindow));
		assertEquals(List.of("ファイル", "表示", "色"), menus(patternWindow.getMenuBar()));
	}

	static List buttons(Container c) {
		List labels = new ArrayList();
		for (Component child : c.getComponents()) {
			if (child instanceof Button)
				labels.add(((Button) child).getLabel());
			else if (child instanceof Container)
				labels.addAll(buttons((Container) child));
		}
		return labels;
	}

	static List menus(MenuBar bar) {
		List labels = new ArrayList();
		for (int i = 0; i < bar.getMenuCount(); i++)
			labels.add(bar.getMenu(i).getLabel());
		return labels;
	}
}
