/* Stand-in for the Linphone SIP engine: a plain stand-in that only lets the app's code run.
 * A SIP account (identity) and whether the engine registered it. */
package org.linphone.core;

public class LinphoneProxyConfig {

    private final LinphoneAddress identity;
    boolean registered;

    public LinphoneProxyConfig(LinphoneAddress identity) {
        this.identity = identity;
    }

    LinphoneAddress getIdentityAddress() {
        return identity;
    }

    public String getIdentity() {
        return identity.toString();
    }

    public boolean isRegistered() {
        return registered;
    }
}
