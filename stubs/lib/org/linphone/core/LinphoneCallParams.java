/* Stand-in for the Linphone SIP engine: a plain stand-in that only lets the app's code run.
 * The media parameters of a call (only whether it has video). */
package org.linphone.core;

public class LinphoneCallParams {

    private final boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }
}
