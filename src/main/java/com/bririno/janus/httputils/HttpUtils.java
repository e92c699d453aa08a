package com.bririno.janus.httputils;

import android.content.Context;

import com.bririno.janus.ApplicationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import timber.log.Timber;

/**
 * The server's certificate, saved on first use in a keystore in the app's files under the host
 * name, so that the https connections trust the server it came from.
 */
public class HttpUtils {

    private static final String PASSWORD = "com.bririno.janus.httputils.HttpUtils.ssl.password01";

    private final Context context;
    private final String host;
    private final int port;

    public HttpUtils(Context context, String serverUrl, int port) {
        this.context = context;
        this.host = serverUrl.replaceFirst("^https?://", "").split("[/:]")[0];
        this.port = port;
    }

    /** The keystore alias of the server's certificate. */
    public String getHost() {
        return host;
    }

    private File keystoreFile() {
        return new File(context.getFilesDir(), "server-certificate.keystore");
    }

    /** The saved keystore, or null before the certificate was saved. */
    public KeyStore getKeystore() {
        File file = keystoreFile();
        if (!file.exists())
            return null;
        try (InputStream in = new FileInputStream(file)) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(in, PASSWORD.toCharArray());
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            Timber.e(e, "Could not read the keystore");
            return null;
        }
    }

    /**
     * Reads the certificate the server presents and saves it under the host name, on first use
     * only: a certificate already saved for the host is kept.
     */
    public void saveCertificate() throws IOException {
        try {
            KeyStore saved = getKeystore();
            if (saved != null && saved.containsAlias(host))
                return;
            final Certificate[] chain = new Certificate[1];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    chain[0] = certs[0];
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            try (SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port)) {
                socket.startHandshake();
            }
            KeyStore keyStore = getKeystore();
            if (keyStore == null) {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, PASSWORD.toCharArray());
            }
            keyStore.setCertificateEntry(host, chain[0]);
            try (OutputStream out = new FileOutputStream(keystoreFile())) {
                keyStore.store(out, PASSWORD.toCharArray());
            }
            ((ApplicationContext) context.getApplicationContext()).setCertDownloaded(true);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
