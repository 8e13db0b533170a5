/*
 * Draws a circle of radius 150 round the canvas centre and checks it becomes the only model, with
 * a closed mesh and two pattern pieces. A figure-eight stroke must instead leave no model and
 * raise the crossing notice.
 */
package sweater;

import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.Test;

import pattern.DrawPanel;
import teddy.Polyhedron;

/** A closed stroke on an empty canvas becomes an inflated body with its pattern. */
public class BodyTest {

	@Test
	public void closed_stroke_becomes_a_body_with_pattern_pieces() throws Exception {
		Model model = Program.body();
		assertEquals(1, Program.sweater.getModels().size());
		Polyhedron h = model.polyhedron;
		assertTrue(h.faces.size() > 20);
		Program.assertClosed(h);
		assertEquals(2, DrawPanel.pieces.size());
	}

	@Test
	public void self_crossing_stroke_only_asks_to_draw_again() throws Exception {
		Program.clear();
		Point c = Program.centre();
		java.util.List figure8 = new java.util.ArrayList();
		for (int i = 0; i <= 60; i++) {
			// x follows sin(a) and y sin(2a), so the curve passes the centre twice and crosses
			// itself there; i = 60 lands back on the first point.
			double a = 2 * Math.PI * (i + 0.25) / 60;
			figure8.add(new Point((int) (c.x + 150 * Math.sin(a)), (int) (c.y + 100 * Math.sin(2 * a))));
		}
		Program.draw(figure8);
		assertEquals(0, Program.sweater.getModels().size());
		assertTrue(Program.sweater.cross_notice);
	}
}
