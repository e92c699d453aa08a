/* Stand-in for the APV PDF viewer's bookmarks: a plain stand-in that only lets the app's code run.
 * The stand-in keeps no bookmarks, so a document opens at its first page. */
package cx.hell.android.pdfview;

import android.content.Context;

public class Bookmark {

    public Bookmark(Context context) {
    }

    public Bookmark open() {
        return this;
    }

    public void close() {
    }
}
