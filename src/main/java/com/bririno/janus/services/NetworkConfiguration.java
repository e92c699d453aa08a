/*
 * Supplies server settings from the app's stored preferences. The URL, token and host are read
 * again on each call, so they follow later settings changes. When the stored URL starts with
 * "https", the constructor fills a certificate list by loading a keystore through HttpUtils for
 * the stored server name and port. A certificate is added only if it is stored under the host
 * alias, is an X509Certificate and is currently valid. getCertificate reads the same keystore
 * again and returns the raw certificate, or null on any failure.
 */
package com.bririno.janus.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bririno.janus.Utils;
import com.bririno.janus.httputils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class NetworkConfiguration implements JMSConfiguration {

    private final Context context;
    /**
     * readSelfSignedCertificates appends to this list on each call, and nothing clears it.
     */
    private final ArrayList<String> certificateList = new ArrayList<>();

    public NetworkConfiguration(Context context) {
        this.context = context;

        // Runs after context is assigned, because useSSL reads settings through it.
        if(useSSL()) {
            readSelfSignedCertificates(context);
        }
    }

    @NonNull
    @Override
    public String getServerUrl() {
        String serverUrl = Utils.getServerUrl(context);
        if (!serverUrl.startsWith("http")) {
            serverUrl = "http://" + serverUrl;
        }
        return serverUrl;
    }

    @NonNull
    @Override
    public String getToken() {
        return Utils.getToken(context);
    }

    @Override
    public boolean useSSL() {
        // Case-sensitive prefix check on the stored URL; a URL stored without a scheme counts as
        // non-SSL.
        return Utils.getServerUrl(context).startsWith("https");
    }

    @NonNull
    @Override
    public List<String> getCertificates() {
        return certificateList;
    }

    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            // Copies in 1024-byte chunks; on an IOException it returns whatever was read so far.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException ex) {
            Timber.e(ex, "readTextFile: ");
        }
        return outputStream.toString();
    }

    @Override
    public void readSelfSignedCertificates(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            String serverName = prefs.getString("com.bririno.janus.serverUrl", "");
            String serverPort = prefs.getString("com.bririno.janus.serverPort", "");
            // Integer.valueOf throws NumberFormatException when no port is stored (empty string);
            // the catch then leaves the list unchanged.
            HttpUtils httpUtils = new HttpUtils(context, serverName, Integer.valueOf(serverPort));
            KeyStore keyStore = httpUtils.getKeystore();
            String host = httpUtils.getHost();

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // The keystore is expected to hold the server certificate under an alias equal to the
            // host.
            if (keyStore != null && keyStore.getCertificate(host) != null && keyStore.getCertificate(host) instanceof X509Certificate) {
                X509Certificate x509Certificate = ((X509Certificate)keyStore.getCertificate(host));
                // Throws if the certificate is expired or not yet valid, so it is logged and not
                // added.
                x509Certificate.checkValidity();
                // Stores the certificate's toString() text, not its encoded bytes.
                certificateList.add(keyStore.getCertificate(host).toString());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Nullable
    @Override
    public Certificate getCertificate() {
        Certificate serverCert = null;
        try {

            SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            String serverName = prefs.getString("com.bririno.janus.serverUrl", "");
            String serverPort = prefs.getString("com.bririno.janus.serverPort", "");
            HttpUtils httpUtils = new HttpUtils(context, serverName, Integer.valueOf(serverPort));
            KeyStore keyStore = httpUtils.getKeystore();
            String host = httpUtils.getHost();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // A null keystore throws here and is caught, so null is returned.
            serverCert=keyStore.getCertificate(host);
        } catch (Exception e) {
            Timber.e(e);
        }
        return serverCert;
    }

    @NotNull
    @Override
    public String getHost() {
        // Returns the stored serverUrl preference without the scheme that getServerUrl adds.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return prefs.getString("com.bririno.janus.serverUrl", "");
    }
}
