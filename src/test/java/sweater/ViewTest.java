package sweater;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;

import org.junit.Test;

import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.math.Vector3;

/** Right-drags slide and turn the body, slide every body, and zoom. */
public class ViewTest {

	@Test
	public void right_drags_slide_rotate_and_zoom() throws Exception {
		Model model = Program.body();
		Point c = Program.centre();

		// Shift + right-drag on the body: it follows the pointer
		Vector3 at = onScreen(model);
		Program.drag(Program.line(c.x, c.y, c.x + 40, c.y + 30, 5), MouseEvent.BUTTON3, InputEvent.SHIFT_MASK);
		assertMoved(at, 40, 30, model);

		// right-drag on the body: 100 px turn it 1 rad about the view's vertical axis, in place
		at = onScreen(model);
		Matrix4d before = placement(model);
		Program.drag(Program.line(c.x + 40, c.y + 30, c.x + 100, c.y + 30, 6), MouseEvent.BUTTON3, 0);
		Matrix3d turn = turn(before, placement(model));
		assertEquals(-Math.sin(0.6), turn.m02, 1e-6);
		assertEquals(1, turn.m11, 1e-6);
		assertMoved(at, 0, 0, model);

		// right-drag on empty space: every body follows the pointer
		at = onScreen(model);
		Program.drag(Program.line(10, 10, 30, 50, 4), MouseEvent.BUTTON3, 0);
		assertMoved(at, 20, 40, model);

		// right-drag along the right edge: 10 px up zoom by 1.02^10
		int x = Program.canvas().getWidth() - 5;
		Program.drag(Program.line(x, 300, x, 290, 5), MouseEvent.BUTTON3, 0);
		assertEquals(Math.pow(1.02, 10), Sweater.jaliceFrame.scale, 1e-9);
		assertEquals(Sweater.jaliceFrame.scale, ((OrthographicCamera) Sweater.jaliceFrame.camera).getPlane()[3], 1e-9);
	}

	static Vector3 onScreen(Model model) {
		return Sweater.jaliceFrame.local_coords_to_screen_coords(new Vector3(), model.modelVehicle);
	}

	static void assertMoved(Vector3 from, int dx, int dy, Model model) {
		Vector3 to = onScreen(model);
		assertEquals(dx, to.x - from.x, 1e-6);
		assertEquals(dy, to.y - from.y, 1e-6);
	}

	static Matrix4d placement(Model model) {
		return model.modelVehicle.getTransformation(Sweater.jaliceFrame.scene);
	}

	/** The turn that takes placement a to placement b, in scene axes. */
	static Matrix3d turn(Matrix4d a, Matrix4d b) {
		Matrix3d ra = new Matrix3d(), rb = new Matrix3d();
		a.getRotationScale(ra);
		b.getRotationScale(rb);
		ra.transpose();
		rb.mul(ra);
		return rb;
	}

	static double angle(Matrix4d a, Matrix4d b) {
		Matrix3d r = turn(a, b);
		return Math.acos(Math.min(1, (r.m00 + r.m11 + r.m22 - 1) / 2));
	}
}
