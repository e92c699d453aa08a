/* Stand-in for the APV PDF viewer's options: a plain stand-in that only lets the app's code run.
 * The stand-in renders in normal colours only. */
package cx.hell.android.pdfview;

import android.content.SharedPreferences;

public final class Options {

    private static final int COLOR_MODE_NORMAL = 0;

    private Options() {
    }

    public static int getColorMode(SharedPreferences prefs) {
        return COLOR_MODE_NORMAL;
    }
}
