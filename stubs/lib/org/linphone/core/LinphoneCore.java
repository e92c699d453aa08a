/* Stand-in for the Linphone SIP engine: a plain stand-in that only lets the app's code run.
 * No SIP traffic: an account with a user name and a domain registers at once; invite makes an
 * outgoing call that stays ringing (OutgoingInit); simulateIncomingCall rings an incoming call,
 * acceptCall connects it (Connected, StreamsRunning); terminateCall ends a call (CallEnd,
 * CallReleased). Every state change is reported to the listener, on the caller's thread. */
package org.linphone.core;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {

    public enum RegistrationState { RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed }

    public enum GlobalState { GlobalOn, GlobalOff }

    /** Receives the engine's state changes. */
    public interface Listener {
        void callState(LinphoneCall call, LinphoneCall.State state, String message);

        void registrationState(LinphoneProxyConfig cfg, RegistrationState state, String message);
    }

    private final Listener listener;
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private LinphoneCall currentCall;
    private boolean speakerEnabled;
    private boolean micMuted;

    public LinphoneCore(Listener listener) {
        this.listener = listener;
    }

    // --- accounts ---

    /** Adds the account and registers it (it becomes the default account). */
    public synchronized void addProxyConfig(LinphoneProxyConfig cfg) {
        proxyConfigs.add(cfg);
        defaultProxyConfig = cfg;
        listener.registrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        cfg.registered = true;
        listener.registrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
    }

    public synchronized void removeProxyConfig(LinphoneProxyConfig cfg) {
        if (!proxyConfigs.remove(cfg)) {
            return;
        }
        if (defaultProxyConfig == cfg) {
            defaultProxyConfig = proxyConfigs.isEmpty() ? null : proxyConfigs.get(0);
        }
        cfg.registered = false;
        listener.registrationState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
    }

    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    /** Reads "sip:user@domain", "user@domain" or "user" (then the default account's domain). */
    public synchronized LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
        String s = url == null ? "" : url.trim();
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        int at = s.indexOf('@');
        String user = at < 0 ? s : s.substring(0, at);
        String domain = at >= 0 ? s.substring(at + 1)
                : defaultProxyConfig != null ? defaultProxyConfig.getIdentityAddress().getDomain() : "";
        if (user.isEmpty()) {
            throw new LinphoneCoreException("Cannot interpret " + url);
        }
        return new LinphoneAddress(user, domain, null);
    }

    // --- calls ---

    /** Places an outgoing call to the address; it becomes the current call. */
    public LinphoneCall invite(LinphoneAddress to, boolean videoEnabled) {
        LinphoneCall call = new LinphoneCall(to, videoEnabled);
        synchronized (this) {
            calls.add(call);
            currentCall = call;
        }
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        return call;
    }

    /** For a run or a test: rings an incoming call from address (e.g. "sip:gate@parking"). */
    public LinphoneCall simulateIncomingCall(String address) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(interpretUrl(address), false);
        synchronized (this) {
            calls.add(call);
            currentCall = call;
        }
        setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        synchronized (this) {
            if (!calls.contains(call) || call.getState() != LinphoneCall.State.IncomingReceived) {
                throw new LinphoneCoreException("No incoming call to accept");
            }
            currentCall = call;
            call.connectedAt = SystemClock.elapsedRealtime();
        }
        setState(call, LinphoneCall.State.Connected, "Connected");
        setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public void terminateCall(LinphoneCall call) {
        synchronized (this) {
            if (call == null || !calls.remove(call)) {
                return;
            }
            if (currentCall == call) {
                currentCall = calls.isEmpty() ? null : calls.get(calls.size() - 1);
            }
            call.endedAt = SystemClock.elapsedRealtime();
        }
        setState(call, LinphoneCall.State.CallEnd, "Call ended");
        setState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    /** The stand-in has no media to renegotiate. */
    public void deferCallUpdate(LinphoneCall call) throws LinphoneCoreException {
    }

    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        listener.callState(call, state, message);
    }

    public synchronized LinphoneCall getCurrentCall() {
        return currentCall;
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    public synchronized boolean isIncall() {
        return currentCall != null;
    }

    public boolean isInConference() {
        return false;
    }

    public boolean isNetworkReachable() {
        return true;
    }

    public synchronized void enableSpeaker(boolean enabled) {
        speakerEnabled = enabled;
    }

    public synchronized void muteMic(boolean muted) {
        micMuted = muted;
    }
}
