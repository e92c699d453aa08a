/* Stand-in for the linphone compact wrapper library: a plain stand-in that only lets the app's code
 * run. Listener types of the wrapper. */
package com.example.linphonecompactlibrary;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public interface LinphoneSimpleListener {

    /** Receives the engine's events (see LinphoneManager.createAndStart). */
    interface LinphoneServiceListener extends LinphoneSimpleListener {
        void onGlobalStateChanged(LinphoneCore.GlobalState state, String message);

        void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);

        void onRegistrationStateChanged(LinphoneCore.RegistrationState state, String message);

        void onDisplayStatus(String message);
    }
}
