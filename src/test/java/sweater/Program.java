package sweater;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import pattern.Main;
import teddy.Edge;
import teddy.Polyhedron;

/**
 * Starts the program once (through its own start) and drives its 3D window as a user would:
 * mouse events go to the canvas's listeners on the event thread.
 */
public class Program {
	public static Sweater sweater;

	public static synchronized void start() throws Exception {
		if (sweater != null)
			return;
		Main.main(new String[0]);
		for (int i = 0; i < 300 && (Sweater.jaliceFrame == null || Sweater.sweater.timer == null); i++)
			Thread.sleep(100);
		sweater = Sweater.sweater;
		if (sweater.timer == null)
			throw new IllegalStateException("the 3D window did not open");
	}

	/** A fresh start for a test: no bodies, no stroke in progress. */
	public static void clear() throws Exception {
		start();
		onEventThread(() -> sweater.clear());
	}

	public static void onEventThread(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	public static Component canvas() {
		return Sweater.jaliceFrame.awtComponent;
	}

	/** Presses at the first point, drags through the rest and releases at the last. */
	public static void drag(List points, int button, int modifiers) throws Exception {
		int mask = modifiers | (button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_MASK
				: button == MouseEvent.BUTTON2 ? InputEvent.BUTTON2_MASK : InputEvent.BUTTON3_MASK);
		Point p = (Point) points.get(0);
		move(p);
		send(MouseEvent.MOUSE_PRESSED, p, mask, button);
		for (int i = 1; i < points.size(); i++)
			send(MouseEvent.MOUSE_DRAGGED, (Point) points.get(i), mask, MouseEvent.NOBUTTON);
		send(MouseEvent.MOUSE_RELEASED, (Point) points.get(points.size() - 1), mask, button);
	}

	public static void draw(List points) throws Exception {
		drag(points, MouseEvent.BUTTON1, 0);
	}

	public static void move(Point p) throws Exception {
		send(MouseEvent.MOUSE_MOVED, p, 0, MouseEvent.NOBUTTON);
	}

	static void send(int id, Point p, int mask, int button) throws Exception {
		Component c = canvas();
		onEventThread(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, p.x, p.y, 1, false, button)));
	}

	/** n points round a circle, closed back on the first one. */
	public static List circle(int cx, int cy, int r, int n) {
		List points = new ArrayList();
		for (int i = 0; i <= n; i++) {
			double a = 2 * Math.PI * i / n;
			points.add(new Point((int) (cx + r * Math.cos(a)), (int) (cy + r * Math.sin(a))));
		}
		return points;
	}

	/** n + 1 points on the segment from (x0, y0) to (x1, y1). */
	public static List line(int x0, int y0, int x1, int y1, int n) {
		List points = new ArrayList();
		for (int i = 0; i <= n; i++)
			points.add(new Point(x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n));
		return points;
	}

	/** Draws a body from a circle round the canvas centre and returns it. */
	public static Model body() throws Exception {
		clear();
		Point c = centre();
		draw(circle(c.x, c.y, 150, 60));
		sweater.timer.turn_off();
		inflate(20);
		return sweater.getPickedModel();
	}

	/** Every edge of the mesh has a face on each side, and each face holds the edge. */
	public static void assertClosed(Polyhedron h) {
		for (int i = 0; i < h.edges.size(); i++) {
			Edge e = h.edges(i);
			if (e.left_face == null || e.right_face == null || !e.left_face.contains(e) || !e.right_face.contains(e))
				throw new AssertionError("edge " + i + " is not between two faces");
		}
	}

	/** Runs the timer's work n times. */
	public static void inflate(int n) throws Exception {
		for (int i = 0; i < n; i++)
			onEventThread(() -> sweater.tick());
	}

	public static Point centre() {
		return new Point(canvas().getWidth() / 2, canvas().getHeight() / 2);
	}
}
