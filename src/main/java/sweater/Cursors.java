/*
 * Builds the editor's custom mouse cursors from GIF images and keeps them in public static fields
 * for other classes to assign to components. init_cursors has to run before the fields are read,
 * since until then they hold null. It also needs Sweater.jaliceFrame to exist already, because
 * loadImage uses that frame's toolkit and a MediaTracker tied to it. Each cursor comes from an
 * image loaded to completion and passed, with a hot-spot point, to the default toolkit's
 * createCustomCursor.
 */
package sweater;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;

public class Cursors {

    public static Cursor arrowCursor;
    public static Cursor crossCursor;
    public static Cursor brushCursor;
    public static Cursor brushRedCursor;
    public static Cursor bucketCursor;
    public static Cursor fingerCursor;
    public static Cursor handCursor;
    public static Cursor zoomCursor;
    /**
     * Unlike the others, this one is the platform's default cursor rather than one loaded from an
     * image.
     */
    public static Cursor defaultCursor;
    public static Cursor pullCursor;
    public static Cursor scissorsCursor;
        
    public static Cursor scissorCursor;
    public static Cursor eraserCursor;
    public static Cursor cutterCursor;
    public static Cursor eyeCursor;
    public static Cursor noseCursor;       
    

    /**
     * Each hot spot is the pixel offset inside its image where the click lands; the arrow and
     * finger use (0, 0), the image's top-left pixel.
     */
    public static void init_cursors() {
        defaultCursor = Cursor.getDefaultCursor();
        arrowCursor = init_cursor("images/c_arrow.gif", new Point(0, 0));
        crossCursor = init_cursor("images/c_cross.gif", new Point(11, 11));
        brushCursor = init_cursor("images/c_brush.gif", new Point(3, 4));
        brushRedCursor = init_cursor("images/c_brush_red.gif", new Point(3, 4));
        bucketCursor = init_cursor("images/c_bucket.gif", new Point(4, 22));
        fingerCursor = init_cursor("images/c_finger.gif", new Point(0, 0));
        handCursor = init_cursor("images/c_hand.gif", new Point(11, 14));
        zoomCursor = init_cursor("images/c_zoom.gif", new Point(10, 10));
        pullCursor = init_cursor("images/c_pull.gif", new Point(5, 3));
        scissorsCursor = init_cursor("images/c_scissors.gif", new Point(16, 20));
        scissorCursor = init_cursor("images/c_scissor.gif", new Point(16, 20));
        eraserCursor = init_cursor("images/c_eraser.gif", new Point(8, 20));
        brushCursor = init_cursor("images/c_brush.gif", new Point(3, 4));
        cutterCursor = init_cursor("images/cutter2.gif", new Point(3, 4));
        eyeCursor = init_cursor("images/c_eye.gif", new Point(15, 13));
        noseCursor = init_cursor("images/c_nose.gif", new Point(15, 15));
    }


    public static Cursor init_cursor(String filename, Point hotSpot) {
        return Toolkit.getDefaultToolkit().createCustomCursor(loadImage(filename), hotSpot,"");
    }

    /**
     * Waits until the image has finished loading so createCustomCursor receives pixel data rather
     * than a partly loaded image; a relative pathname is resolved by the toolkit against the
     * working directory.
     */
    protected static Image loadImage(String pathname) {
	Image image = Sweater.jaliceFrame.getToolkit().getImage(pathname);
	if (image != null) {
	    MediaTracker mt = new MediaTracker(Sweater.jaliceFrame);
	    try {
		// The tracker holds only this image under ID 0, so waitForAll waits for it alone; if the
		// thread is interrupted the wait ends early and the image is returned in whatever state it
		// has reached.
		mt.addImage(image, 0);
		mt.waitForAll();
	    } catch (InterruptedException e) {
	    }
        }
	return image;
    }

}
