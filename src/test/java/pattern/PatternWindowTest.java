package pattern;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.*;
import javax.print.attribute.AttributeSet;
import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.Test;

import sweater.Model;
import sweater.Program;
import teddy.Edge;
import teddy.PatchVertex;
import teddy.Polyhedron;
import teddy.Vector2;
import teddy.Vertex;
import teddy.Vertex2D;

/** The pattern window's mouse, keys, button and menus. */
public class PatternWindowTest {

	@Test
	public void j12_mouse_smooths_moves_pans_zooms_and_pulls() throws Exception {
		Model model = body();
		Piece p0 = piece(0), p1 = piece(1);
		Seam seam = (Seam) p0.seams.get(0);
		// left-drag along a highlighted seam reshapes it; the body takes the new lengths
		String shape = shape(seam.getStroke());
		double targets = targets(model);
		move(vertex(seam, 12).point());
		assertSame(seam, panel().snap_seam);
		drag(vertex(seam, 12).point(), vertex(seam, 18).point(), 1);
		assertNotEquals(shape, shape(seam.getStroke()));
		assertNotEquals(targets, targets(model), 0);
		// left-drag in a piece moves it alone; on empty space it pans every piece
		Rectangle b0 = p0.get_bbox(), b1 = p1.get_bbox();
		drag(p0.get_center().point(), new Point((int) p0.get_center().x + 30, (int) p0.get_center().y), 1);
		assertEquals(b0.x + 30, p0.get_bbox().x);
		assertEquals(b1, p1.get_bbox());
		drag(new Point(450, 450), new Point(460, 470), 1);
		assertEquals(new Point(b0.x + 40, b0.y + 20), p0.get_bbox().getLocation());
		assertEquals(new Point(b1.x + 10, b1.y + 20), p1.get_bbox().getLocation());
		// dragging the zoom control 20 to the right zooms by 1.01^20
		Rectangle zoom = panel().zoomControl.bbox;
		drag(new Point(zoom.x + 10, zoom.y + 5), new Point(zoom.x + 30, zoom.y + 5), 1);
		assertEquals(b1.width * Math.pow(1.01, 20), p1.get_bbox().width, 2);
		// right-drag on a seam (no piece selected) pulls it; the body re-inflates
		Vertex2D v = vertex(seam, 15), near = vertex(seam, 16), far = vertex(seam, 25);
		double x = v.x, y = v.y, near_x = near.x, far_x = far.x;
		targets = targets(model);
		String body = shape(model.getPolyhedron().vertices);
		drag(v.point(), new Point(v.point().x - 15, v.point().y), 3);
		assertEquals(x - 15, v.x, 1e-9);
		assertEquals(y, v.y, 1e-9);
		assertNotEquals(near_x, near.x, 0.5);
		assertEquals(far_x, far.x, 0);
		assertNotEquals(targets, targets(model), 0);
		assertNotEquals(body, shape(model.getPolyhedron().vertices));
	}

	/** Keys on the selected piece through a real click in the panel and real key presses. */
	@Test
	public void j13_keys_reverse_flip_smooth_delete_and_clear() throws Exception {
		body();
		Piece p0 = piece(0), p1 = piece(1);
		click(p0.get_center().point());
		// R mirrors the piece about its vertical centre line; R again gives it back, but for the
		// rounding of that line to whole pixels (get_bbox truncates)
		double centre = p0.get_center().x;
		List<Vertex2D> before = points(p0);
		type(KeyEvent.VK_R);
		List<Vertex2D> after = points(p0);
		for (int i = 0; i < before.size(); i++) {
			assertEquals(2 * centre, before.get(i).x + after.get(i).x, 1);
			assertEquals(before.get(i).y, after.get(i).y, 1e-9);
		}
		type(KeyEvent.VK_R);
		after = points(p0);
		for (int i = 0; i < before.size(); i++)
			assertEquals(before.get(i).x, after.get(i).x, 4);
		// F adds the mirrored copy, selected and joined to the piece seam by seam; it moves when dragged
		type(KeyEvent.VK_F);
		Piece copy = DrawPanel.dragged_piece;
		assertEquals(List.of(p1, p0, copy), DrawPanel.pieces);
		for (Object seam : p0.seams)
			assertTrue(copy.seams.contains(((Seam) seam).getConnector().get_opposite_seam((Seam) seam)));
		Rectangle b = copy.get_bbox();
		drag(copy.get_center().point(), new Point((int) copy.get_center().x + 30, (int) copy.get_center().y), 1);
		assertEquals(new Point(b.x + 30, b.y), copy.get_bbox().getLocation());
		// S smooths every piece; Delete deletes the selected copy and its joins; Escape clears
		double l0 = outline(p0), l1 = outline(p1);
		type(KeyEvent.VK_S);
		assertTrue(outline(p0) < l0 && outline(p1) < l1);
		type(KeyEvent.VK_DELETE);
		assertEquals(List.of(p1, p0), DrawPanel.pieces);
		assertEquals(List.of(), DrawPanel.connectores);
		type(KeyEvent.VK_ESCAPE);
		assertEquals(List.of(), DrawPanel.pieces);
	}

	@Test
	public void j14_clear_button_and_print_menu() throws Exception {
		body();
		String postscript = print();
		assertTrue(postscript.contains("showpage"));
		// the page holds the panel's picture: its rows differ where the pieces are
		assertTrue(postscript.substring(postscript.indexOf("colorimage")).lines().distinct().count() > 100);
		Button clear = button((Frame) panel().getParent(), "clear");
		Program.onEventThread(() -> clear.dispatchEvent(new MouseEvent(clear, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertEquals(List.of(), DrawPanel.pieces);
	}

	/** 表示: each item shows its layer in the pattern's picture and a second time hides it. */
	@Test
	public void view_menu_turns_each_layer_on_and_off() throws Exception {
		body();
		Object[][] layers = { { "型紙番号表示", Color.magenta }, { "縫い合わせ番号表示", Color.blue },
				{ "縫い合わせつながり表示", Color.gray }, { "polyhedron", Color.black } };
		for (Object[] layer : layers) {
			int off = count(picture(), (Color) layer[1]);
			menu((String) layer[0]);
			assertTrue(layer[0] + " shows", count(picture(), (Color) layer[1]) > off);
			menu((String) layer[0]);
			assertEquals(layer[0] + " hides", off, count(picture(), (Color) layer[1]));
		}
	}

	/** 色: the selected piece and its patch on the body take the colour; none selected, none changes. */
	@Test
	public void colour_menu_recolours_the_selected_piece_and_its_patch() throws Exception {
		Model model = body();
		Point c = Program.centre();
		Piece front = null;
		Vertex v = model.pickVertex(c);
		for (Object patch : model.patches)
			for (Object pv : ((Polyhedron) patch).vertices)
				if (((PatchVertex) pv).position == v)
					front = ((Polyhedron) patch).piece;
		drag(new Point(450, 450), new Point(450, 450), 1);
		menu("黒");
		assertNotSame(Color.black, front.color);
		drag(front.get_center().point(), front.get_center().point(), 1);
		menu("黒");
		assertSame(Color.black, front.color);
		assertEquals(0.0, Program.sweater.pickVisual(c.x, c.y).getFrontFacingAppearance().getDiffuseColor().red, 0);
		menu("初期設定色");
		assertEquals(Piece.REVERSE_COLOR, front.color);
		assertEquals(1.0, Program.sweater.pickVisual(c.x, c.y).getFrontFacingAppearance().getDiffuseColor().red, 0);
		menu("白");
		assertSame(Color.white, front.color);
	}

	/** After a seam pull, a seam end pulled by the right button lands under the pointer. */
	@Test
	public void right_drag_on_a_seam_end_keeps_it_under_the_pointer() throws Exception {
		body();
		Seam seam = (Seam) piece(0).seams.get(0);
		Point a = vertex(seam, 15).point();
		drag(a, new Point(a.x - 15, a.y), 3);
		Vertex2D end = seam.end;
		Point e = end.point(), to = new Point(e.x + 20, e.y + 10);
		move(e);
		assertSame(end, panel().snap_vertex);
		drag(e, to, 3);
		assertEquals(to.x, end.x, 1e-9);
		assertEquals(to.y, end.y, 1e-9);
	}

	/** Escape clears the marks first, then everything, the selection included. */
	@Test
	public void escape_clears_marks_first_then_everything() throws Exception {
		body();
		Piece p0 = piece(0);
		drag(p0.get_center().point(), p0.get_center().point(), 1);
		List stroke = new ArrayList();
		for (int i = 0; i < 5; i++)
			stroke.add(new Vertex2D(p0.get_center().x + 10 * i, p0.get_center().y));
		Mark mark = new Mark(p0, stroke);
		panel().marks.add(mark);
		p0.marks.add(mark);
		key(KeyEvent.VK_ESCAPE);
		assertEquals(List.of(), panel().marks);
		assertEquals(List.of(), p0.marks);
		assertEquals(2, DrawPanel.pieces.size());
		key(KeyEvent.VK_ESCAPE);
		assertEquals(List.of(), DrawPanel.pieces);
		key(KeyEvent.VK_R);
		assertEquals(List.of(), DrawPanel.pieces);
	}

	/** Layout runs by the pieces' widths; seam ends have unit normals; short strokes resample; collinear pulls stay finite. */
	@Test
	public void layout_normals_resampling_and_scale_adjust() throws Exception {
		body();
		Piece p0 = piece(0), p1 = piece(1);
		p1.translate(new Vector2(1000, 0));
		Program.onEventThread(() -> panel().layout());
		assertEquals(p0.get_bbox().y, p1.get_bbox().y);
		Seam seam = (Seam) p0.seams.get(0);
		assertEquals(1, seam.get_target_point_normal(seam.end).length(), 1e-9);
		assertEquals(2, StrokeAnalyzer.resample(List.of(new Vertex2D(0, 0), new Vertex2D(1, 0), new Vertex2D(2, 1)), 10).size());
		List<Vertex2D> line = new ArrayList<>();
		for (int i = 0; i < 9; i++)
			line.add(new Vertex2D(10 * i, 0));
		ScaleAdjust adjust = new ScaleAdjust();
		adjust.compile(line, 2, 4, 6);
		adjust.update();
		assertFalse(shape(line).contains("NaN"));
	}

	/** Symmetrizing the piece inside a sewn loop, about an axis through its seams' midpoints, keeps both seams' shapes. */
	@Test
	public void symmetry_keeps_the_seams_on_the_axis() throws Exception {
		body();
		Point c = Program.centre();
		Program.draw(Program.circle(c.x, c.y, 50, 30));
		Program.draw(List.of(c, c));
		Piece disk = piece(2);
		Seam curved = (Seam) disk.seams.get(0);
		assertFalse(curved.getPoints().isEmpty());
		disk.symmetrize();
		assertFalse(curved.getPoints().isEmpty());
	}

	/** A save that cannot write reports it; a load replaces the old pieces' marks, connectors and seams. */
	@Test
	public void save_failure_reaches_the_caller_and_load_replaces_the_lists() throws Exception {
		body();
		java.io.File dir = java.nio.file.Files.createTempDirectory("ptn").toFile();
		assertThrows(java.io.IOException.class, () -> File.save(DrawPanel.pieces, dir.getPath()));
		File.save(DrawPanel.pieces, dir + "/p.ptn");
		panel().marks.add(new Mark(piece(0), List.of(new Vertex2D(0, 0), new Vertex2D(20, 0), new Vertex2D(40, 0))));
		EventQueue.invokeLater(() -> panel().load());
		java.awt.FileDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof java.awt.FileDialog && w.isShowing())
					dialog = (java.awt.FileDialog) w;
		}
		dialog.setDirectory(dir + "/");
		dialog.setFile("p.ptn");
		dialog.setVisible(false);
		Program.onEventThread(() -> {});
		assertEquals(List.of(), panel().marks);
		List seams = new ArrayList();
		for (Object p : DrawPanel.pieces)
			seams.addAll(((Piece) p).seams);
		assertEquals(seams, DrawPanel.seams);
		for (Object connector : DrawPanel.connectores)
			assertTrue(seams.contains(((Connector) connector).getSeam0()));
	}

	/** A body from the 3D window; its pieces shown in the pattern window before the user acts. */
	static Model body() throws Exception {
		Model model = Program.body();
		Program.onEventThread(() -> panel().paint(panel().getGraphics()));
		return model;
	}

	static DrawPanel panel() {
		return DrawPanel.getInstance();
	}

	static Piece piece(int i) {
		return (Piece) DrawPanel.pieces.get(i);
	}

	static Vertex2D vertex(Seam seam, int i) {
		return (Vertex2D) seam.getStroke().get(i);
	}

	/** The coordinates of 2D or 3D points, to compare before and after. */
	static String shape(List points) {
		String s = "";
		for (Object p : points)
			s += p instanceof Vertex ? ((Vertex) p).x + "," + ((Vertex) p).y + "," + ((Vertex) p).z + " "
					: ((Vertex2D) p).x + "," + ((Vertex2D) p).y + " ";
		return s;
	}

	static double outline(Piece piece) {
		double length = 0;
		for (Object seam : piece.seams)
			length += ((Seam) seam).get_length();
		return length;
	}

	static double targets(Model model) {
		double sum = 0;
		for (Object e : model.getPolyhedron().edges)
			sum += ((Edge) e).target_length;
		return sum;
	}

	static void mouse(int id, Point p, int button) throws Exception {
		int mask = button == 0 ? 0 : button == 1 ? InputEvent.BUTTON1_MASK : InputEvent.BUTTON3_MASK;
		int which = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED ? button : 0;
		Component c = panel();
		Program.onEventThread(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, p.x, p.y, 1, false, which)));
	}

	static void move(Point p) throws Exception {
		mouse(MouseEvent.MOUSE_MOVED, p, 0);
	}

	/** Moves to a, presses the button (1 left, 3 right), drags in 10 steps to b and releases. */
	static void drag(Point a, Point b, int button) throws Exception {
		move(a);
		mouse(MouseEvent.MOUSE_PRESSED, a, button);
		for (int i = 1; i <= 10; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, new Point(a.x + (b.x - a.x) * i / 10, a.y + (b.y - a.y) * i / 10), button);
		mouse(MouseEvent.MOUSE_RELEASED, b, button);
	}

	static void key(int code) throws Exception {
		Component c = panel();
		Program.onEventThread(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	static Robot robot;

	/** A real click at p in the panel, the pattern window raised over the 3D window first. */
	static void click(Point p) throws Exception {
		if (robot == null)
			robot = new Robot();
		Program.onEventThread(() -> ((Frame) panel().getParent()).toFront());
		robot.waitForIdle();
		Point s = panel().getLocationOnScreen();
		robot.mouseMove(s.x + p.x, s.y + p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	/** A real key press, to whichever component has the keyboard focus. */
	static void type(int code) {
		robot.keyPress(code);
		robot.keyRelease(code);
		robot.waitForIdle();
	}

	/** The piece's outline points, as copies. */
	static List<Vertex2D> points(Piece piece) {
		List<Vertex2D> points = new ArrayList<>();
		for (Object seam : piece.seams)
			for (Object v : ((Seam) seam).getStroke())
				points.add(new Vertex2D(((Vertex2D) v).x, ((Vertex2D) v).y));
		return points;
	}

	static Button button(Container c, String label) {
		Button found = null;
		for (Component child : c.getComponents())
			if (child instanceof Button && ((Button) child).getLabel().equals(label))
				found = (Button) child;
			else if (child instanceof Container && found == null)
				found = button((Container) child, label);
		return found;
	}

	static MenuItem item(String label) {
		MenuBar bar = ((Frame) panel().getParent()).getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
				if (bar.getMenu(i).getItem(j).getLabel().equals(label))
					return bar.getMenu(i).getItem(j);
		throw new AssertionError("no menu item " + label);
	}

	static void menu(String label) throws Exception {
		MenuItem item = item(label);
		Program.onEventThread(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
	}

	static BufferedImage picture() throws Exception {
		BufferedImage image = new BufferedImage(panel().getWidth(), panel().getHeight(), BufferedImage.TYPE_INT_RGB);
		Program.onEventThread(() -> panel().paint(image.getGraphics()));
		return image;
	}

	static int count(BufferedImage image, Color colour) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == colour.getRGB())
					n++;
		return n;
	}

	/** A printer for the test: PostScript into memory, offered only while print() runs. */
	static PrintService printer;

	public static class Printers extends PrintServiceLookup {
		public PrintService[] getPrintServices() { return printer == null ? new PrintService[0] : new PrintService[] { printer }; }
		public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet set) { return getPrintServices(); }
		public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet set) { return new MultiDocPrintService[0]; }
		public PrintService getDefaultPrintService() { return printer; }
	}

	/** ファイル → 印刷, accepting the print dialog as a user would; returns what was printed. */
	static String print() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE,
				"application/postscript")[0].getPrintService(out);
		PrintServiceLookup.registerServiceProvider(new Printers());
		try {
			MenuItem item = item("印刷");
			EventQueue.invokeLater(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "印刷")));
			JButton ok = null;
			for (int i = 0; i < 200 && ok == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						ok = ((JDialog) w).getRootPane().getDefaultButton();
			}
			assertNotNull("no print dialog", ok);
			Program.onEventThread(ok::doClick);
			Program.onEventThread(() -> {});
			return out.toString("ISO-8859-1");
		} finally {
			printer = null;
		}
	}
}
