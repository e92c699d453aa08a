/* Stand-in for the Linphone SIP engine: a plain stand-in that only lets the app's code run.
 * One call: the remote address, its state and how long it has been connected. */
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, Connected, StreamsRunning, CallUpdatedByRemote, Error, CallEnd, CallReleased
    }

    private final LinphoneAddress remoteAddress;
    private final boolean videoEnabled;
    State state;
    long connectedAt = -1;
    long endedAt = -1;

    LinphoneCall(LinphoneAddress remoteAddress, boolean videoEnabled) {
        this.remoteAddress = remoteAddress;
        this.videoEnabled = videoEnabled;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public State getState() {
        return state;
    }

    /** Seconds since the call was connected (0 if it never was). */
    public int getDuration() {
        if (connectedAt < 0) {
            return 0;
        }
        long end = endedAt >= 0 ? endedAt : SystemClock.elapsedRealtime();
        return (int) ((end - connectedAt) / 1000);
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(videoEnabled);
    }

    public LinphoneCallParams getRemoteParams() {
        return new LinphoneCallParams(videoEnabled);
    }

    public boolean cameraEnabled() {
        return videoEnabled;
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + remoteAddress + ", " + state + "]";
    }
}
