/* Stand-in for the Linphone media streamer's Version: a plain stand-in that only lets the app's
 * code run. The stand-in engine carries no video. */
package org.linphone.mediastream;

import android.os.Build;

public final class Version {

    private Version() {
    }

    public static boolean sdkAboveOrEqual(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean sdkStrictlyBelow(int sdk) {
        return Build.VERSION.SDK_INT < sdk;
    }

    public static boolean isVideoCapable() {
        return false;
    }
}
