/* Stand-in for the linphone compact wrapper library: a plain stand-in that only lets the app's code
 * run. The stand-in treats every connection as high bandwidth. */
package com.example.linphonecompactlibrary;

import android.content.Context;

public final class LinphoneUtils {

    private LinphoneUtils() {
    }

    public static boolean isHightBandwidthConnection(Context context) {
        return true;
    }
}
