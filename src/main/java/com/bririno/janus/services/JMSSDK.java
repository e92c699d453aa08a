/*
 * Holds the SDK's single shared configuration and session listener. init() stores both and must
 * run before the accessors, since most of them dereference the configuration without a null check.
 * JMSCallback reaches this class through getInstance() to report expired sessions.
 */
package com.bririno.janus.services;

import android.content.Context;
import android.support.annotation.NonNull;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the configuration and the session listener; init() must be called before use.
 */
public class JMSSDK {

    private static JMSSDK instance = null;
    private JMSConfiguration jmsConfiguration;
    private SessionListener sessionListener;

    private JMSSDK() {
    }

    public static JMSSDK getInstance() {
        if (instance == null) {
            // Created lazily on the first getInstance() call.
            instance = new JMSSDK();
        }
        return instance;
    }

    /**
     * Calling init again replaces both references.
     */
    public void init(@NonNull JMSConfiguration jmsConfiguration, @NonNull SessionListener sessionListener) {
        this.jmsConfiguration = jmsConfiguration;
        this.sessionListener = sessionListener;
    }

    public String getBaseUrl() {
        return jmsConfiguration.getServerUrl();
    }

    public String getHost() {
        return jmsConfiguration.getHost();
    }

    public Certificate getCertificate() {
        return jmsConfiguration.getCertificate();
    }

    public String getToken() {
        return jmsConfiguration.getToken();
    }

    public List<String> getCertificates() {
        // The only null-safe accessor: it returns a new empty list before init or when SSL is off.
        if(this.jmsConfiguration != null && jmsConfiguration.useSSL()) {
            return jmsConfiguration.getCertificates();
        } else {
            return new ArrayList<>();
        }
    }

    public void readCertificates(Context context) {
        jmsConfiguration.readSelfSignedCertificates(context);
    }

    public void onSessionExpired() {
        // Requires init, otherwise the listener is null.
        sessionListener.onSessionExpired();
    }

}
