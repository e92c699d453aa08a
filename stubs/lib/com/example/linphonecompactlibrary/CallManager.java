/* Stand-in for the linphone compact wrapper library: a plain stand-in that only lets the app's code
 * run. Places outgoing calls through the engine. */
package com.example.linphonecompactlibrary;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public final class CallManager {

    private static final CallManager INSTANCE = new CallManager();

    private CallManager() {
    }

    public static CallManager getInstance() {
        return INSTANCE;
    }

    /** Calls the address; the call becomes the engine's current call (state OutgoingInit). */
    public void inviteAddress(LinphoneAddress address, boolean videoEnabled, boolean lowBandwidth) throws LinphoneCoreException {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc == null) {
            throw new LinphoneCoreException("SIP engine not started");
        }
        lc.invite(address, videoEnabled);
    }
}
