/* Stand-in for the APV PDF viewer's pages provider: a plain stand-in that only lets the app's code
 * run. Gives PagesView the pages of a PDF, rendered by PDF (pdfbox-android), whose font metrics it
 * reads from the activity's assets. omitImages and renderAhead are accepted and not used. */
package cx.hell.android.pdfview;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import cx.hell.android.lib.pdf.PDF;

public class PDFPagesProvider {

    private final PDF pdf;

    public PDFPagesProvider(Activity activity, PDF pdf, boolean omitImages, boolean renderAhead) {
        this.pdf = pdf;
        PDFBoxResourceLoader.init(activity);
    }

    public int getPageCount() {
        return pdf.getPageCount();
    }

    public int getPageHeight(int index, int width) {
        return pdf.getPageHeight(index, width);
    }

    public Bitmap renderPage(int index, int width) {
        return pdf.renderPage(index, width);
    }
}
