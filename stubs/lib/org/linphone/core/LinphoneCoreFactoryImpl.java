/* Stand-in for the Linphone SIP engine: a plain stand-in that only lets the app's code run.
 * Creates addresses. */
package org.linphone.core;

public final class LinphoneCoreFactoryImpl {

    private static final LinphoneCoreFactoryImpl INSTANCE = new LinphoneCoreFactoryImpl();

    private LinphoneCoreFactoryImpl() {
    }

    public static LinphoneCoreFactoryImpl instance() {
        return INSTANCE;
    }

    public LinphoneAddress createLinphoneAddress(String username, String domain, String displayName) {
        return new LinphoneAddress(username, domain, displayName);
    }
}
