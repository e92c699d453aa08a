/*
 * Builds Retrofit endpoint implementations for the server that JMSSDK holds. getService builds a
 * new OkHttp client on each call. When asked, that client adds the session token header to every
 * request; it also swaps the TLS trust store for the saved server certificate. Retrofit is then
 * pointed at the base URL, with Gson conversion and callbacks on the main thread. The token is
 * read on each request, while the certificate and base URL are fixed when the service is built.
 */
package com.bririno.janus.services;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the Retrofit services: builds the endpoints against the configured server, sending the
 * session token and trusting the server's saved certificate over https.
 */
public abstract class JMSService<T> {

    /**
     * The header name that carries the session token.
     */
    private static final String AUTHORIZATION = "Janus-Authorization";

    protected T getService(boolean authenticated, Class<T> endpoints) {
        final JMSSDK sdk = JMSSDK.getInstance();
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (authenticated) {
            client.addInterceptor(chain -> {
                Request request = chain.request().newBuilder()
                        .header(AUTHORIZATION, sdk.getToken())
                        .header("Accept", "application/json")
                        .build();
                return chain.proceed(request);
            });
        }
        // Applies only when a certificate is saved; otherwise the platform's default trust store
        // is used.
        if (!sdk.getCertificates().isEmpty() && sdk.getCertificate() != null) {
            trustSavedCertificate(client, sdk.getCertificate(), sdk.getHost());
        }
        // The slash is appended so that relative endpoint paths resolve under the base URL.
        return new Retrofit.Builder()
                .baseUrl(sdk.getBaseUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) // the callbacks update views
                .build()
                .create(endpoints);
    }

    private static void trustSavedCertificate(OkHttpClient.Builder client, Certificate certificate, String host) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // An empty in-memory keystore that holds only the saved certificate, under the host as
            // alias, so only chains leading to it pass the TLS check.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(host, certificate);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new X509TrustManager[]{trustManager}, null);
            client.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (IOException | java.security.GeneralSecurityException e) {
            // Any keystore or TLS setup failure is rethrown unchecked, so getService fails instead
            // of going on with the default trust store.
            throw new IllegalStateException(e);
        }
    }
}
