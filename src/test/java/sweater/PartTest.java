/*
 * Builds strokes from the body's on-screen snap targets, which are its seam points. A stroke from
 * target 0 to target 6 that bulges outward adds a child part with seven connections. A
 * middle-button drag just inside targets 0 to 8 erases seams and starts the timer.
 */
package sweater;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import teddy.Polyhedron;

/** Drawing from a seam point adds a part; a middle-button drag erases a seam. */
public class PartTest {

	@Test
	public void stroke_from_a_seam_point_adds_a_part() throws Exception {
		Model model = Program.body();
		SnapTarget.update_onscreen_snap_targets(model);
		List targets = SnapTarget.get_snap_targets();
		assertFalse(targets.isEmpty());
		Point c = Program.centre();
		List stroke = new ArrayList();
		for (int i = 0; i <= 6; i++) {
			Point p = ((SnapTarget) targets.get(i)).p.point();
			// The ends sit on targets 0 and 6 themselves. The five points between move to 1.6
			// times their distance from the centre, so a target 150 pixels right of centre maps to
			// 240.
			double out = i == 0 || i == 6 ? 1 : 1.6;
			stroke.add(new Point((int) (c.x + (p.x - c.x) * out), (int) (c.y + (p.y - c.y) * out)));
		}
		Program.move((Point) stroke.get(0));
		assertSame(Cursors.brushRedCursor, Sweater.jaliceFrame.getCursor());
		// the grabbed seam is drawn through its points on screen
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(c.x * 2, c.y * 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
		SnapTarget.paintGrabbedSnapTarget(image.getGraphics());
		Point p3 = ((SnapTarget) targets.get(3)).p.point();
		assertNotEquals(java.awt.Color.BLACK.getRGB(), image.getRGB(p3.x, p3.y));
		Program.draw(stroke);
		assertEquals(1, model.polyhedron.child_polyhedrons.size());
		Polyhedron part = (Polyhedron) model.polyhedron.child_polyhedrons.get(0);
		assertEquals(7, part.connections.size());
		Program.assertClosed(part);
	}

	@Test
	public void middle_drag_along_a_seam_erases_it() throws Exception {
		Model model = Program.body();
		int seams = model.polyhedron.get_seams_size();
		Point c = Program.centre();
		SnapTarget.update_onscreen_snap_targets(model);
		List arc = new ArrayList();
		for (int i = 0; i <= 8; i++) {
			Point p = ((SnapTarget) SnapTarget.get_snap_targets().get(i)).p.point();
			// Scaling by 0.97 keeps the drag just inside the seam points.
			arc.add(new Point((int) (c.x + (p.x - c.x) * 0.97), (int) (c.y + (p.y - c.y) * 0.97)));
		}
		Program.drag(arc, MouseEvent.BUTTON2, 0);
		assertTrue(model.polyhedron.get_seams_size() < seams);
		assertTrue(Program.sweater.timer.on);
	}

	@Test
	public void a_patch_as_high_as_deep_is_projected_onto_its_widest_axes() {
		// The strip spans 4 along x but rises equally in y and z, so the projection must keep the
		// full width 4.
		Polyhedron strip = new Polyhedron(new double[][] { { 0, 0, 0 }, { 4, 0, 0 }, { 0, 1, 1 }, { 4, 1, 1 } }, new int[] { 0, 1, 2, 1, 3, 2 });
		PatchGenerater.project(strip);
		assertEquals(4, Math.abs(strip.vertices(1).u - strip.vertices(0).u), 1e-9);
	}
}
