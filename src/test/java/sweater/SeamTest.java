/*
 * Draws one slanted line across the centre of a new body in two ways and checks the mesh
 * afterwards. A plain draw must add seams and vertices, keep the surface closed and replace the
 * first pattern piece. A left-button drag with shift must add seams but leave the vertex count
 * unchanged.
 */
package sweater;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

import pattern.DrawPanel;
import teddy.Polyhedron;

/** An open stroke that starts on the body draws a seam line. */
public class SeamTest {

	@Test
	public void open_stroke_remeshes_along_it_and_reflattens() throws Exception {
		Model model = Program.body();
		int vertices = model.polyhedron.vertices.size();
		int seams = model.polyhedron.get_seams_size();
		// Kept before the draw so that the identity check below shows the piece was rebuilt, not
		// edited in place.
		Object piece = DrawPanel.pieces.get(0);
		Point c = Program.centre();
		Program.draw(Program.line(c.x - 60, c.y - 20, c.x + 60, c.y + 20, 30));
		Polyhedron h = model.polyhedron;
		assertTrue(h.get_seams_size() > seams);
		assertTrue(h.vertices.size() > vertices);
		Program.assertClosed(h);
		assertNotSame(piece, DrawPanel.pieces.get(0));
	}

	@Test
	public void with_shift_the_edges_under_the_stroke_become_seams() throws Exception {
		Model model = Program.body();
		int vertices = model.polyhedron.vertices.size();
		int seams = model.polyhedron.get_seams_size();
		Point c = Program.centre();
		Program.drag(Program.line(c.x - 60, c.y - 20, c.x + 60, c.y + 20, 30), MouseEvent.BUTTON1, InputEvent.SHIFT_MASK);
		assertEquals(vertices, model.polyhedron.vertices.size());
		assertTrue(model.polyhedron.get_seams_size() > seams);
	}
}
