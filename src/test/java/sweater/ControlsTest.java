package sweater;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.*;
import javax.print.attribute.AttributeSet;
import javax.swing.JDialog;

import org.junit.Test;

import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import pattern.DrawPanel;
import pattern.Piece;
import teddy.Edge;
import teddy.Inflate;
import teddy.Polyhedron;
import teddy.Vertex2D;
import timer.Timer;

/** The 3D window's buttons, keys, File menu and Option menu. */
public class ControlsTest {
	static {
		// AWT's file dialog, answered on the event thread (GTK's own thread can miss an early close)
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		PrintServiceLookup.registerServiceProvider(new Printers());
	}

	@Test
	public void buttons_inflate_and_clear() throws Exception {
		Model model = Program.body();
		Point c = Program.centre(); // a seam line: its vertices have no input stroke
		Program.draw(Program.line(c.x - 60, c.y - 20, c.x + 60, c.y + 20, 30));
		Edge edge = model.polyhedron.edges(0);
		edge.target_length = 0;
		press("膨らます");
		assertEquals(edge.common_edge2D.length_from_pattern_to_3D(), edge.target_length, 1e-12);
		assertTrue(Program.sweater.timer.on);
		press("膨らます");
		assertFalse(Program.sweater.timer.on);
		Program.inflate(40); // past MAX_INFLATE ticks, inflation measures the seams against the input stroke
		Program.draw(Program.circle(c.x, c.y + 60, 35, 30)); // a loop waiting to be extruded
		assertEquals(1, Program.sweater.getOngoingOperation());
		press("膨らます");
		Timer running = Program.sweater.timer;
		press("clear");
		assertEquals(0, Program.sweater.getModels().size());
		assertNull(model.modelVehicle.getParent());
		assertFalse(running.on);
		assertFalse(Program.sweater.timer.on);
		// the loop went too: the next closed stroke is a new body
		Program.draw(Program.circle(c.x, c.y, 150, 60));
		assertEquals(1, Program.sweater.getModels().size());
	}

	@Test
	public void keys_on_the_3d_window() throws Exception {
		Model model = Program.body();
		Point c = Program.centre(); // a click on the body picks it and takes the keys
		Program.drag(List.of(c, c), MouseEvent.BUTTON3, 0);
		key(KeyEvent.VK_SPACE);
		assertSame(FillingStyle.WIREFRAME, model.modelAppearance.getFillingStyle());
		key(KeyEvent.VK_SPACE);
		assertSame(FillingStyle.SOLID, model.modelAppearance.getFillingStyle());
		double outline = outline();
		key(KeyEvent.VK_S);
		assertNotEquals(outline, outline(), 1e-9);
		boolean pressure = Inflate.pressure, adjust = AdjustmentInputStroke.isAdjust();
		key(KeyEvent.VK_P);
		key(KeyEvent.VK_A);
		assertEquals(!pressure, Inflate.pressure);
		assertEquals(!adjust, AdjustmentInputStroke.isAdjust());
		key(KeyEvent.VK_P);
		key(KeyEvent.VK_A);
		javax.vecmath.Matrix4d before = ViewTest.placement(model);
		key(KeyEvent.VK_R);
		Program.inflate(9);
		assertEquals(Math.PI / 2, ViewTest.angle(before, ViewTest.placement(model)), 1e-6);
		Program.inflate(28); // the turn ends after 36 ticks
		assertEquals(0, ViewTest.angle(before, ViewTest.placement(model)), 1e-6);
		key(KeyEvent.VK_I);
		assertTrue(Program.sweater.timer.on);
		key(KeyEvent.VK_I);
		assertFalse(Program.sweater.timer.on);
	}

	@Test
	public void file_menu_saves_loads_and_prints() throws Exception {
		new PartTest().stroke_from_a_seam_point_adds_a_part(); // a body with a part added
		Point c = Program.centre(); // and a loop round the one vertex by the centre, sewn by a click
		Program.draw(Program.circle(c.x + 8, c.y + 6, 10, 24));
		Program.draw(List.of(c, c));
		Model model = Program.sweater.getPickedModel();
		Polyhedron part = (Polyhedron) model.polyhedron.child_polyhedrons.get(0);
		int pieces = DrawPanel.pieces.size();
		File obj = File.createTempFile("body", ".obj"), png = new File("hello.png");
		try {
			Program.drag(List.of(new Point(5, 5)), MouseEvent.BUTTON3, 0); // a press on empty space: the first body
			choose("save", obj); // the part goes to a file of its own, the name + "0"
			assertTrue(obj.length() > 0);
			assertThrows(IOException.class, () -> ObjFile.save(model, obj.getParent())); // a folder
			java.nio.file.Files.writeString(obj.toPath(), "#\n" + java.nio.file.Files.readString(obj.toPath()));
			Model old = Program.body();
			Object oldPiece = DrawPanel.pieces.get(0);
			choose("load", obj);
			assertEquals(1, Program.sweater.getModels().size());
			Model loaded = (Model) Program.sweater.getModels().get(0);
			assertNull(old.modelVehicle.getParent());
			assertSame(Sweater.jaliceFrame.scene, loaded.modelVehicle.getParent());
			assertEquals(model.polyhedron.vertices.size(), loaded.polyhedron.vertices.size());
			assertEquals(model.polyhedron.get_seams_size(), loaded.polyhedron.get_seams_size());
			Polyhedron loadedPart = (Polyhedron) loaded.polyhedron.child_polyhedrons.get(0);
			assertEquals(part.faces.size(), loadedPart.faces.size());
			Program.assertClosed(loadedPart);
			assertEquals(pieces, DrawPanel.pieces.size());
			assertFalse(DrawPanel.pieces.contains(oldPiece));
			choose("load", new File(obj.getPath() + "x")); // no such file: the bodies stay
			assertSame(loaded, Program.sweater.getModels().get(0));
			assertSame(Sweater.jaliceFrame.scene, loaded.modelVehicle.getParent());
			png.delete();
			String ps = print().toString();
			assertTrue(ps.contains("showpage"));
			assertFalse(ps.contains(" 0.0 0.0]concat")); // the view sits in the imageable area, not at the paper's corner
			BufferedImage shot = ImageIO.read(png);
			assertTrue(count(shot, 0xffffffff, 1000) < shot.getWidth() * shot.getHeight() - 10000); // the body
		} finally {
			obj.delete();
			new File(obj.getPath() + "0").delete();
			png.delete();
		}
	}

	@Test
	public void option_menu_switches_texture_wireframe_and_piece_numbers() throws Exception {
		Model model = Program.body();
		menu("texture");
		assertFalse(model.isTextureEnabled());
		menu("texture");
		assertEquals(0, count(picture(), 0xff000000, 60)); // black: wireframe lines
		menu("wireframe");
		assertTrue(count(picture(), 0xff000000, 60) > 500);
		menu("wireframe");
		assertEquals(0, count(picture(), 0xff000000, 60));
		menu("rendering piece number");
		assertTrue(count(picture(), 0xffff00ff, 1000) > 0); // magenta: piece numbers
		menu("rendering piece number");
		assertEquals(0, count(picture(), 0xffff00ff, 1000));
	}

	// ---- helpers: the controls as a user works them

	/** Buttons act on mouse press. */
	static void press(String label) throws Exception {
		Component b = find(Sweater.jaliceFrame, label);
		Program.onEventThread(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	/** The button labelled, or the text field holding, text. */
	static Component find(Container c, String text) {
		for (Component child : c.getComponents()) {
			Component found = child instanceof Button && ((Button) child).getLabel().equals(text)
					|| child instanceof TextField && ((TextField) child).getText().equals(text) ? child
					: child instanceof Container ? find((Container) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Keys go to what has the keyboard focus in the 3D window. */
	static void key(int code) throws Exception {
		Component c = Sweater.jaliceFrame.getMostRecentFocusOwner();
		for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
			Program.onEventThread(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	static double outline() {
		double sum = 0;
		for (Object piece : DrawPanel.pieces)
			for (Object v : ((Piece) piece).getOutsideVertices())
				sum += ((Vertex2D) v).x * ((Vertex2D) v).x + ((Vertex2D) v).y * ((Vertex2D) v).y;
		return sum;
	}

	static Runnable fire(String label) {
		MenuBar bar = Sweater.jaliceFrame.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
				MenuItem item = bar.getMenu(i).getItem(j);
				if (item.getLabel().equals(label))
					return () -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
			}
		throw new AssertionError(label);
	}

	static void menu(String label) throws Exception {
		Program.onEventThread(fire(label));
	}

	/** Fires the menu item and, on the event thread, answers the dialog it opens. */
	static void answer(String label, Class type, java.util.function.Consumer answer) throws Exception {
		EventQueue.invokeLater(fire(label));
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) {
					Program.onEventThread(() -> answer.accept(w));
					Program.onEventThread(() -> {}); // the menu's work after the dialog
					return;
				}
		throw new AssertionError("no " + type.getSimpleName() + " showed");
	}

	/** In the file dialog: goes to the folder, types the name and presses Enter. */
	static void choose(String label, File file) throws Exception {
		answer(label, FileDialog.class, dialog -> {
			((FileDialog) dialog).setDirectory(file.getParent());
			((FileDialog) dialog).setFile(file.getName());
			Component name = find((Container) dialog, file.getName());
			name.dispatchEvent(new ActionEvent(name, ActionEvent.ACTION_PERFORMED, file.getName()));
		});
	}

	/** File → print with a PostScript stream as the printer, accepting the print dialog. */
	static ByteArrayOutputStream print() throws Exception {
		ByteArrayOutputStream paper = new ByteArrayOutputStream();
		Printers.service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(paper);
		try {
			answer("print", JDialog.class, dialog -> ((JDialog) dialog).getRootPane().getDefaultButton().doClick());
		} finally {
			Printers.service = null;
		}
		return paper;
	}

	/** The default printer while print() runs; none otherwise. */
	public static class Printers extends PrintServiceLookup {
		static PrintService service;
		public PrintService getDefaultPrintService() { return service; }
		public PrintService getPrintService(DocFlavor f, AttributeSet a) { return null; }
		public PrintService[] getPrintServices(DocFlavor f, AttributeSet a) { return new PrintService[0]; }
		public PrintService[] getPrintServices() { return new PrintService[0]; }
		public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] f, AttributeSet a) { return new MultiDocPrintService[0]; }
	}

	/** The 3D canvas as it paints itself, overlay included. */
	static BufferedImage picture() throws Exception {
		Component canvas = Program.canvas();
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Program.onEventThread(() -> canvas.paint(image.getGraphics()));
		return image;
	}

	/** Pixels of colour argb less than r from the image's middle across and down. */
	static int count(BufferedImage image, int argb, int r) {
		int n = 0, w = image.getWidth(), h = image.getHeight();
		for (int x = Math.max(0, w / 2 - r); x < Math.min(w, w / 2 + r); x++)
			for (int y = Math.max(0, h / 2 - r); y < Math.min(h, h / 2 + r); y++)
				if (image.getRGB(x, y) == argb)
					n++;
		return n;
	}
}
