/* Stand-in for the Linphone SIP engine: a plain stand-in that only lets the app's code run.
 * A SIP address: user name, domain and display name. */
package org.linphone.core;

public class LinphoneAddress {

    public enum TransportType { LinphoneTransportUdp, LinphoneTransportTcp }

    private final String userName;
    private final String domain;
    private String displayName;

    LinphoneAddress(String userName, String domain, String displayName) {
        this.userName = userName;
        this.domain = domain;
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "sip:" + userName + (domain == null || domain.isEmpty() ? "" : "@" + domain);
    }
}
