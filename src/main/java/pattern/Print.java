/*
 * Prints a Panel on a single page, scaled to fit the printable area. The static print method shows
 * the print dialog and, if it is confirmed, starts a job. The job calls back the instance print
 * method, which renders the panel into an offscreen image and draws it scaled at the imageable
 * origin.
 */
package pattern;

import java.awt.Graphics;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public class Print implements Printable {

    private final Panel panel;
    private final int margin = 20;

    private Print (Panel panel) {
        this.panel = panel;
    }

    public static void print (Panel panel) throws PrinterException {
        if (panel == null) {
            throw new NullPointerException("Panel is null.");
        }
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintable(new Print(panel));
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        // Printing starts only when the dialog is confirmed, and the same attribute set carries
        // the dialog's choices into the job.
        if ( printerJob.printDialog(attributes) ) {
            System.err.println("PRINT START");
            printerJob.print(attributes);
        }
    }
 
    @Override
    public int print (Graphics g, PageFormat format, int pageIndex) throws PrinterException {
        // Only page index 0 exists, so the job stops after one page.
        if (pageIndex != 0) {
            return Printable.NO_SUCH_PAGE;
        }

        double printerWidth  = format.getImageableWidth();
        double printerHeight = format.getImageableHeight();
        int panelWidth  = panel.getWidth();
        int panelHeight = panel.getHeight();
        // One ratio for both axes keeps the aspect ratio. For example, a 468 by 648 area and an
        // 800 by 600 panel give min(0.585, 1.08) = 0.585, so the image prints at 468 by 351.
        double ratio = Math.min(printerWidth / panelWidth, printerHeight / panelHeight);

        BufferedImage bufferedImage = new BufferedImage(panelWidth, panelHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics imageGraphics = bufferedImage.getGraphics();
        panel.print(imageGraphics);
        imageGraphics.dispose();

        g.drawImage(bufferedImage,
                    (int)format.getImageableX(), (int)format.getImageableY(), 
                    (int)(format.getImageableX() + panelWidth * ratio), (int)(format.getImageableY() + panelHeight * ratio),
                    0, 0, panelWidth, panelHeight,
                    null);

        return Printable.PAGE_EXISTS;
    }
}
