/* Stand-in for the linphone compact wrapper library: a plain stand-in that only lets the app's code
 * run. Owns the (stand-in) engine and passes its events to the service's listener. A run rings an
 * incoming call with LinphoneManager.getLc().simulateIncomingCall("sip:user@domain"). */
package com.example.linphonecompactlibrary;

import android.content.Context;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public final class LinphoneManager {

    private static LinphoneManager instance;

    private final LinphoneCore lc;
    private final LinphoneService service;

    private LinphoneManager(final LinphoneSimpleListener.LinphoneServiceListener listener, LinphoneService service) {
        this.service = service;
        this.lc = new LinphoneCore(new LinphoneCore.Listener() {
            @Override
            public void callState(LinphoneCall call, LinphoneCall.State state, String message) {
                listener.onCallStateChanged(call, state, message);
            }

            @Override
            public void registrationState(LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
                listener.onRegistrationStateChanged(state, message);
            }
        });
        listener.onGlobalStateChanged(LinphoneCore.GlobalState.GlobalOn, "Ready");
    }

    /** Starts the engine; a manager started earlier is replaced. */
    public static synchronized LinphoneManager createAndStart(Context context,
            LinphoneSimpleListener.LinphoneServiceListener listener, LinphoneService service) {
        instance = new LinphoneManager(listener, service);
        return instance;
    }

    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("LinphoneManager not created yet");
        }
        return instance;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    /** The engine, or null when no manager is running. */
    public static synchronized LinphoneCore getLc() {
        return instance == null ? null : instance.lc;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    /** Ends every call. */
    public void stop() {
        for (LinphoneCall call : lc.getCalls()) {
            lc.terminateCall(call);
        }
    }

    public void routeAudioToSpeaker() {
        lc.enableSpeaker(true);
    }

    public void routeAudioToReceiver() {
        lc.enableSpeaker(false);
    }

    public LinphoneService getLinphoneService() {
        return service;
    }
}
