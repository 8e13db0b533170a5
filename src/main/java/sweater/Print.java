package sweater;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/** Prints Java panels using printer dialogs.
*/
public class Print implements Printable{
    private final JaliceFrame jaliceFrame;      // The panel which we are printing on paper.

    private Print(JaliceFrame jaliceFrame){
        this.jaliceFrame=jaliceFrame;
    }

    /** Prints a panel. First opens a printer dialog and then prints just that. */
    public static void print(JaliceFrame jaliceFrame) throws PrinterException{
        // Checked before any printer job is made, so a null panel fails here and not later inside
        // the print callback.
        if (jaliceFrame==null)
            throw new NullPointerException("Panel is null.");
        PrinterJob printerJob = PrinterJob.getPrinterJob();

        printerJob.setPrintable(new Print(jaliceFrame));
        PrintRequestAttributeSet attributes= new HashPrintRequestAttributeSet();
        // printDialog returns false when the user cancels, and then nothing is printed.
        if (printerJob.printDialog(attributes)) {
            System.err.println("PRINT START");
            printerJob.print(attributes);
        }
    }

    /**
     * Taking the smaller ratio fits the panel on the page without stretching it. For example, an
     * imageable area of 468x648 and a panel of 800x600 give min(0.585, 1.08) = 0.585, so the image
     * is 468x351.
     */
    private static double ratio(double printerWidth, double printerHeight, int panelWidth, int panelHeight){
        double widthRatio=printerWidth/panelWidth;
        double heightRatio=printerHeight/panelHeight;
        return Math.min(widthRatio, heightRatio);
    }

    public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException{
        // Everything fits on one page. Any other index tells the print system to stop.
        if (pageIndex!=0) return NO_SUCH_PAGE;

        double printerWidth= format.getImageableWidth();
        double printerHeight= format.getImageableHeight();

        // A panel of zero width or height makes the BufferedImage constructor throw
        // IllegalArgumentException.
        int panelWidth=jaliceFrame.getWidth();
        int panelHeight=jaliceFrame.getHeight();

        // render the panel into an image, then scale it onto the page
        BufferedImage bufferedImage= new BufferedImage(panelWidth, panelHeight,
                                                       BufferedImage.TYPE_INT_ARGB);
        Graphics imageGraphics=bufferedImage.getGraphics();
        jaliceFrame.print(imageGraphics);
        imageGraphics.dispose();

        double ratio= ratio(printerWidth, printerHeight, panelWidth, panelHeight);
        printerWidth=ratio*panelWidth;
        printerHeight=ratio*panelHeight;


        // g's origin is the paper's corner, so the image goes to the imageable area's corner.
        ((Graphics2D)g).translate(format.getImageableX(), format.getImageableY());
        g.drawImage(bufferedImage,
                    0,0,
                    (int)printerWidth, (int)printerHeight,
                    0,0,
                    panelWidth, panelHeight,
                    null);
        return PAGE_EXISTS;
    }

}
