/* Stand-in for the APV PDF library's PDF document: a plain stand-in that only lets the app's code
 * run. Opens the file with android.graphics.pdf.PdfRenderer, which renders its pages; isValid
 * tells whether it opened (and has pages); where the platform has no working PdfRenderer (e.g.
 * under Robolectric) the document does not open. The box type is accepted and not used. */
package cx.hell.android.lib.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class PDF {

    private PdfRenderer renderer;
    private boolean invalidPassword;

    public PDF(File file, int box) {
        try {
            open(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | RuntimeException | LinkageError e) {
            renderer = null; // not opened (or no renderer on this platform)
        }
    }

    public PDF(FileDescriptor fd, int box) {
        try {
            open(ParcelFileDescriptor.dup(fd));
        } catch (IOException | RuntimeException | LinkageError e) {
            renderer = null; // not opened (or no renderer on this platform)
        }
    }

    private void open(ParcelFileDescriptor pfd) throws IOException {
        try {
            renderer = new PdfRenderer(pfd);
        } catch (SecurityException e) {
            invalidPassword = true;
            pfd.close();
        }
    }

    public boolean isValid() {
        return renderer != null && getPageCount() > 0;
    }

    public boolean isInvalidPassword() {
        return invalidPassword;
    }

    /** Number of pages (0 when the file did not open). */
    public synchronized int getPageCount() {
        try {
            return renderer == null ? 0 : renderer.getPageCount();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Height of page index when drawn width pixels wide. */
    public synchronized int getPageHeight(int index, int width) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            return Math.max(1, Math.round((float) width * page.getHeight() / Math.max(1, page.getWidth())));
        } finally {
            page.close();
        }
    }

    /** Page index rendered width pixels wide on white. */
    public synchronized Bitmap renderPage(int index, int width) {
        int height = getPageHeight(index, width);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            page.close();
        }
        return bitmap;
    }
}
