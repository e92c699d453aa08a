/* Stand-in for the APV PDF library's PDF document: a plain stand-in that only lets the app's code
 * run. Opens the file with pdfbox-android (com.tom_roush.pdfbox), which renders its pages (its font
 * metrics come from the app's assets: PDFPagesProvider hands them on); isValid tells whether it
 * opened (and has pages), isInvalidPassword whether it needs a password. The box type is accepted
 * and not used: pages are drawn by their crop box, as pdfbox renders them. */
package cx.hell.android.lib.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class PDF {

    private PDDocument document;
    private PDFRenderer renderer;
    private boolean invalidPassword;

    public PDF(File file, int box) {
        try {
            open(PDDocument.load(file));
        } catch (InvalidPasswordException e) {
            invalidPassword = true;
        } catch (IOException | RuntimeException e) {
            document = null; // not a PDF that opens
        }
    }

    /** Reads the file from fd, which stays the caller's. */
    public PDF(FileDescriptor fd, int box) {
        try {
            open(PDDocument.load(new FileInputStream(fd)));
        } catch (InvalidPasswordException e) {
            invalidPassword = true;
        } catch (IOException | RuntimeException e) {
            document = null; // not a PDF that opens
        }
    }

    private void open(PDDocument document) {
        this.document = document;
        renderer = new PDFRenderer(document);
    }

    public boolean isValid() {
        return document != null && getPageCount() > 0;
    }

    public boolean isInvalidPassword() {
        return invalidPassword;
    }

    /** Number of pages (0 when the file did not open). */
    public synchronized int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /** Width of the page as shown (its crop box, turned by its rotation), in points. */
    private float width(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
    }

    /** Height of page index when drawn width pixels wide. */
    public synchronized int getPageHeight(int index, int width) {
        PDPage page = document.getPage(index);
        PDRectangle box = page.getCropBox();
        float height = page.getRotation() % 180 == 0 ? box.getHeight() : box.getWidth();
        return Math.max(1, Math.round(width * height / Math.max(1, width(page))));
    }

    /** Page index rendered width pixels wide on white (a blank page where pdfbox can't draw it). */
    public synchronized Bitmap renderPage(int index, int width) {
        try {
            return renderer.renderImage(index, width / Math.max(1, width(document.getPage(index))));
        } catch (IOException e) {
            Bitmap blank = Bitmap.createBitmap(Math.max(1, width), getPageHeight(index, width), Bitmap.Config.ARGB_8888);
            blank.eraseColor(Color.WHITE);
            return blank;
        }
    }
}
