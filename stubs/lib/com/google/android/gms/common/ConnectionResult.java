/* Stand-in for Google Play services (common): a plain stand-in that only lets the app's code run.
 * Result codes of the availability check. */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
