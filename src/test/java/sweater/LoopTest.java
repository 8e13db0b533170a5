/*
 * Draws a body, then a circle of radius 50 inside it. That circle turns the model's surface path
 * into a loop and sets the ongoing operation to 1. The next stroke then either extrudes a part,
 * adding vertices, or, as a click at the centre, sews the loop into a seam and adds a pattern
 * piece. Either way the operation returns to 0 and the mesh stays closed.
 */
package sweater;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.List;

import org.junit.Test;

import edu.cmu.cs.stage3.math.Vector3;
import pattern.DrawPanel;
import teddy.Polyhedron;

/** A closed stroke on the body draws a loop; the next stroke extrudes, a click sews. */
public class LoopTest {

	static Model loop() throws Exception {
		Model model = Program.body();
		Point c = Program.centre();
		Program.draw(Program.circle(c.x, c.y, 50, 30));
		assertTrue(model.getSurfacePath().loop);
		assertEquals(1, Program.sweater.getOngoingOperation());
		return model;
	}

	@Test
	public void a_line_of_two_points_gets_its_tube() throws Exception {
		SurfaceLine line = new SurfaceLine(Program.body(), edu.cmu.cs.stage3.alice.scenegraph.Color.RED);
		line.addPoint(new Vector3(0, 0, 0), new Vector3(0, 0, 1));
		line.addPoint(new Vector3(1, 0, 0), new Vector3(0, 0, 1));
		assertNotNull(line.lineVisual());
	}

	@Test
	public void next_stroke_extrudes_a_part_from_the_loop() throws Exception {
		Model model = loop();
		int vertices = model.polyhedron.vertices.size();
		Point c = Program.centre();
		// A U shape: up 200 pixels from 40 left of centre, across 80, then back down. It starts
		// and ends inside the loop's radius of 50.
		List stroke = Program.line(c.x - 40, c.y, c.x - 40, c.y - 200, 20);
		stroke.addAll(Program.line(c.x - 40, c.y - 200, c.x + 40, c.y - 200, 8));
		stroke.addAll(Program.line(c.x + 40, c.y - 200, c.x + 40, c.y, 20));
		Program.draw(stroke);
		assertEquals(0, Program.sweater.getOngoingOperation());
		assertTrue(model.polyhedron.vertices.size() > vertices);
		Program.assertClosed(model.polyhedron);
	}

	@Test
	public void a_click_turns_the_loop_into_a_seam() throws Exception {
		Model model = loop();
		int seams = model.polyhedron.get_seams_size();
		Point c = Program.centre();
		Program.draw(List.of(c, c));
		assertEquals(0, Program.sweater.getOngoingOperation());
		assertTrue(model.polyhedron.get_seams_size() > seams);
		Program.assertClosed(model.polyhedron);
		assertEquals(3, DrawPanel.pieces.size());
	}
}
