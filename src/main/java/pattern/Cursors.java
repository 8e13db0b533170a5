/*
 * Holds the app's custom mouse cursors as static fields. Each cursor is built from a GIF under
 * images/ with a fixed hot spot. init_cursors must run before any field is read, because every
 * field except the default stays null until then. It also needs DrawPanel.getInstance() to return
 * a usable component, since images are fetched with that component's toolkit and waited on with a
 * MediaTracker bound to it.
 */
package pattern;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;

public class Cursors
{
	public static Cursor arrowCursor;
	public static Cursor crossCursor;
	public static Cursor brushCursor;
	public static Cursor bucketCursor;
	public static Cursor fingerCursor;
	public static Cursor handCursor;
	public static Cursor zoomCursor;
	public static Cursor defaultCursor;
	public static Cursor pullCursor;
	public static Cursor scissorsCursor;
	public static Cursor scissorCursor;
	public static Cursor eraserCursor;
	public static Cursor cutterCursor;
	
	static public void init_cursors()
	{
		// The platform default cursor needs no image.
		defaultCursor = Cursor.getDefaultCursor();
		arrowCursor = init_cursor("images/c_arrow.gif", new Point(0,0));
		crossCursor = init_cursor("images/c_cross.gif", new Point(11,11));
		brushCursor = init_cursor("images/c_brush.gif", new Point(3,4));
		bucketCursor = init_cursor("images/c_bucket.gif", new Point(4,22));
		fingerCursor = init_cursor("images/c_finger.gif", new Point(0,0));
		handCursor = init_cursor("images/c_hand.gif", new Point(11,14));
		zoomCursor = init_cursor("images/c_zoom.gif", new Point(10,10));
		pullCursor = init_cursor("images/c_pull.gif", new Point(5,3));
		scissorsCursor = init_cursor("images/c_scissors.gif", new Point(16,20));
		scissorCursor = init_cursor("images/c_scissor.gif", new Point(16,20));
		eraserCursor = init_cursor("images/c_eraser.gif", new Point(8,20));
		brushCursor = init_cursor("images/c_brush.gif", new Point(3,4));
		cutterCursor = init_cursor("images/cutter2.gif", new Point(3,4));
	}
	static public Cursor init_cursor(String filename, Point hotSpot)
	{
		// The hot spot is the pixel in the image, from its top-left corner, that marks the click
		// position.
		return Toolkit.getDefaultToolkit().createCustomCursor(loadImage(filename), hotSpot, "");
	}
	protected static Image loadImage(String pathname)
	{
		// getImage loads images lazily. waitForAll blocks until the image has loaded, so the
		// cursor is built from a complete image. If the wait is interrupted, the image is returned
		// as it stands.
		Image image = DrawPanel.getInstance().getToolkit().getImage(pathname);
		if (image != null)
		{
			MediaTracker mt = new MediaTracker(DrawPanel.getInstance());
			try
			{
				mt.addImage(image, 0);
				mt.waitForAll();
			}
			catch (InterruptedException e)
			{

			}
		}

		return image;
	}

}
