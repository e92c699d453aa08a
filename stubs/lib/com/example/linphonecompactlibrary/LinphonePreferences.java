/* Stand-in for the linphone compact wrapper library: a plain stand-in that only lets the app's code
 * run. SIP settings and account creation. The stand-in has no video, so the video settings are off. */
package com.example.linphonecompactlibrary;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactoryImpl;
import org.linphone.core.LinphoneProxyConfig;

public final class LinphonePreferences {

    private static final LinphonePreferences INSTANCE = new LinphonePreferences();

    private boolean iceEnabled;
    private boolean pushNotificationEnabled;

    private LinphonePreferences() {
    }

    public static LinphonePreferences instance() {
        return INSTANCE;
    }

    /** Removes (unregisters) the account at index n, if there is one. */
    public void deleteAccount(int n) {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null && n >= 0 && n < lc.getProxyConfigList().length) {
            lc.removeProxyConfig(lc.getProxyConfigList()[n]);
        }
    }

    public boolean isVideoEnabled() {
        return false;
    }

    public boolean shouldInitiateVideoCall() {
        return false;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return false;
    }

    public void setIceEnabled(boolean enabled) {
        iceEnabled = enabled;
    }

    public void setPushNotificationEnabled(boolean enabled) {
        pushNotificationEnabled = enabled;
    }

    /** Builds a SIP account and adds it to the engine, which registers it. */
    public static class AccountBuilder {

        private final LinphoneCore lc;
        private String username = "";
        private String domain = "";
        private String password = "";
        private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
        private boolean outboundProxyEnabled;

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            this.transport = transport;
            return this;
        }

        public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
            this.outboundProxyEnabled = enabled;
            return this;
        }

        /** Fails when the user name or the domain is empty. */
        public void saveNewAccount() throws LinphoneCoreException {
            if (lc == null || username == null || username.isEmpty() || domain == null || domain.isEmpty()) {
                throw new LinphoneCoreException("Incomplete SIP account");
            }
            LinphoneAddress identity = LinphoneCoreFactoryImpl.instance().createLinphoneAddress(username, domain, null);
            lc.addProxyConfig(new LinphoneProxyConfig(identity));
        }
    }
}
