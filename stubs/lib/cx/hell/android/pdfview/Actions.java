/* Stand-in for the APV PDF viewer's key/gesture actions: a plain stand-in that only lets the app's
 * code run. The app only declares a field of this type. */
package cx.hell.android.pdfview;

public class Actions {
}
