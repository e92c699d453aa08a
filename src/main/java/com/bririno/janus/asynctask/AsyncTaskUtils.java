package com.bririno.janus.asynctask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.CacheManager;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.httputils.HttpUtils;
import com.faac.jms.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import timber.log.Timber;

public class AsyncTaskUtils {

    /**
     * Sentinel result that callers compare against to detect a failed request; the private
     * standardConnection never caches a result equal to it.
     */
    public static final String ERROR = "error";
    /**
     * Connect timeout in milliseconds (30 s), applied by httpConnection and by the plain-HTTP
     * branch of connectionPUT.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Parses whatever the URL returns as a single X.509 certificate; try-with-resources closes the
     * stream whether parsing succeeds or throws.
     */
    private static Certificate downloadCRLFromWeb(String crlURL) throws IOException, CertificateException {
        try (InputStream crlStream = new java.net.URL(crlURL).openStream()) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return factory.generateCertificate(crlStream);
        }
    }

    /**
     * Variant taking a Listener that may adjust the connection before the response is read;
     * param[0] is both the address and the cache key, and an optional param[1] is sent as the
     * authorization header.
     */
    public static String standardConnection(Context context, boolean useCache, String method, Listener listener, String... param) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        String serverUrl = preferences.getString("com.bririno.janus.serverUrl", "");
        // The port is stored as text, so an empty or non-numeric stored value makes
        // Integer.parseInt throw NumberFormatException before any request is made.
        int serverPort = Integer.parseInt(preferences.getString("com.bririno.janus.serverPort", ""));

        return standardConnection(context, serverUrl, serverPort, useCache, listener, method, param);
    }

    /**
     * Shortest form: a cached GET with no listener, for example standardConnection(ctx,
     * "host/api/items", token).
     */
    public static String standardConnection(Context context, String... param) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
        return standardConnection(context, true, "GET", param);
    }

    /**
     * Same as the Listener variant but passes a null listener, so no extra connection setup
     * happens.
     */
    public static String standardConnection(Context context, boolean useCache, String method, String... param) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        String serverUrl = preferences.getString("com.bririno.janus.serverUrl", "");
        int serverPort = Integer.parseInt(preferences.getString("com.bririno.janus.serverPort", ""));

        return standardConnection(context, serverUrl, serverPort, useCache, null, method, param);
    }

    /**
     * Core dispatcher. The cache is looked up for param[0] on every call, but its entry is
     * returned only when useCache is true; in that case no network call is made at all.
     */
    private static String standardConnection(Context context, String serverUrl, int serverPort, boolean useCache, Listener listener, String method, String... param) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
        String key = param[0];

        String cachedDatas = CacheManager.getCachedDatas(context, key);
        if (cachedDatas != null && useCache) {
            Timber.i(" get cached datas, key: %s", key);
            return cachedDatas;
        }

        String results = "";
        if (!key.startsWith("http://") && !key.startsWith("https://")) {
            key = "http://" + key;
        }
        if (key.startsWith("http://")) {
            if (param.length > 1) {
                results = httpConnection(context, method, listener, key, param[1]);
            } else {
                results = httpConnection(context, method, listener, key);
            }
        } else if (key.startsWith("https://")) {
            // Certificate date failures become a security broadcast; results stays empty, so
            // nothing is cached and the caller receives "".
            try {
                if (param.length > 1) {
                    results = httpsConnection(context, serverUrl, serverPort, method, listener, key, param[1]);
                } else {
                    results = httpsConnection(context, serverUrl, serverPort, method, listener, key);
                }
            } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                sendSecurityExceptioReceiver(context);
            }
        }
        // cached under the key as it was passed in, before any scheme was added
        if (useCache && !results.isEmpty() && !ERROR.equals(results)) {
            CacheManager.cacheDatas(context, param[0], results);
        }
        return results;
    }

    /**
     * Opens a connection to param[0], sends the optional param[1] as the authorization header and
     * asks for JSON. A 401 broadcasts session-expired and a 500 returns "" without reading a body;
     * any other status has its body read by readAndDisconnect.
     */
    public static String httpConnection(Context context, String method, Listener listener, String... param) throws IOException {
        String results;
        URL url;
        HttpURLConnection con;
        url = new URL(param[0]);

        con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod(method);
        con.setConnectTimeout(TIMEOUT);

        Timber.i("url: " + url + " protocol: " + method);

        if (param.length > 1) {
            con.setRequestProperty("Janus-Authorization", param[1]);
        }
        con.setRequestProperty("Accept", "application/json");

        if (listener != null) {
            listener.addAdditionalBehaviour(con);
        }

        // getResponseCode sends the request. If it throws, the code is queried again in the catch
        // and the same 401/500 handling applies; other failures fall through to reading the body
        // below.
        try {
            Timber.i("response code: %s", con.getResponseCode());
            if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                sendSessionExpiredReceiver(context);
                // Returns an empty string rather than ERROR, so standardConnection does not cache
                // it and callers see no data.
                return "";
            } else if (con.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                return "";
            }
        } catch (IOException e) {
            Timber.i("response code: %s", con.getResponseCode());
            Timber.e(e);
            if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                sendSessionExpiredReceiver(context);
                return "";
            } else if (con.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                return "";
            }
        }

        results = readAndDisconnect(con);

        Timber.i("response: %s", results);
        return results;
    }

    /**
     * A new HttpUtils is built on each call for the configured host and port, and it supplies the
     * keystore and alias. On the first SSLException the certificate is saved again and the request
     * retried once; a second SSLException yields ERROR. Certificate date exceptions are not caught
     * here and propagate to the caller.
     */
    public static String httpsConnection(Context context, String serverUrl, int serverPort, String method, Listener listener, String... param) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateExpiredException, CertificateNotYetValidException {
        String results = "";
        HttpUtils httpUtils = new HttpUtils(context, serverUrl, serverPort);

        try {
            // The application context must be the app's ApplicationContext class; its flag lets
            // repeated calls skip downloading the server certificate.
            if(!((ApplicationContext)context.getApplicationContext()).isCertDownloaded()){
                httpUtils.saveCertificate();
            }
            results = doHttpsConnection(context, httpUtils, method, listener, param);
        } catch (SSLException e) {
            Timber.e(e);
            try {
                httpUtils.saveCertificate();
                results = doHttpsConnection(context, httpUtils, method, listener, param);
            } catch (SSLException e1) {
                Timber.e(e1, "error https connection");
                results = ERROR;
            }
        }
        Timber.i("response: %s", results);

        return results;
    }

    /**
     * A TrustManagerFactory initialised with the HttpUtils keystore feeds a fresh TLS SSLContext.
     * Its socket factory is set on this one connection, so only this request uses that trust
     * store.
     */
    private static String doHttpsConnection(Context context, HttpUtils httpUtils, String method, Listener listener, String... param) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateExpiredException, CertificateNotYetValidException {

        KeyStore ks = httpUtils.getKeystore();
        String alias = httpUtils.getHost();

        TrustManagerFactory normalTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        normalTmf.init(ks);
        SSLContext sslContext = SSLContext.getInstance("TLS");

        sslContext.init(null, normalTmf.getTrustManagers(), null);

        String results;
        Timber.i("url: %s", param[0]);
        URL url = new URL(param[0]);
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        con.setSSLSocketFactory(sslContext.getSocketFactory());
        con.setRequestMethod(method);
        if (param.length > 1) {
            con.setRequestProperty("Janus-Authorization", param[1]);
        }
        con.setRequestProperty("Accept", "application/json");

        if (listener != null) {
            listener.addAdditionalBehaviour(con);
        }
        // A 404 disconnects and returns ERROR before the stored certificate is examined.
        if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            con.disconnect();
            return ERROR;
        } else if (ks != null) {
            // checkValidity throws CertificateExpiredException or CertificateNotYetValidException
            // when the current time lies outside the stored certificate's dates; this runs after
            // the response code arrived, so such a response is discarded.
            if (ks.getCertificate(alias) != null) {
                if (ks.getCertificate(alias) instanceof X509Certificate) {
                    X509Certificate certificate = (X509Certificate) ks.getCertificate(alias);
                    certificate.checkValidity();
                }
            }
            Timber.i("alias: " + alias + " certificate: " + ks.getCertificate(alias).toString());
        }

        // A 401 broadcasts session-expired but does not return early; the body is still read
        // below.
        if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Timber.i("https url connection send session expired");
            sendSessionExpiredReceiver(context);
        }

        Timber.i("response code: %s", con.getResponseCode());

        results = readAndDisconnect(con);

        return results;
    }

    /** Reads the whole response body, then closes the reader and disconnects, also on failure. */
    private static String readAndDisconnect(HttpURLConnection con) throws IOException {
        try (BufferedReader streamReader = getHttpBufferedReader(con)) {
            StringBuilder responseStrBuilder = new StringBuilder();
            // Reads in chunks of 1024 chars and appends only the count actually read, so a final
            // partial chunk adds no stale characters; read returns -1 at end of stream.
            char[] inputStr = new char[1024];
            int countAux = 0;
            while (true) {
                countAux = streamReader.read(inputStr);
                if (countAux != -1) {
                    responseStrBuilder.append(inputStr, 0, countAux);
                } else break;
            }
            return responseStrBuilder.toString();
        } finally {
            con.disconnect();
        }
    }

    /**
     * openConnection only creates the connection object; the caller configures it, and the request
     * is sent on the first call that needs the response.
     */
    public static HttpURLConnection getHttpUrlConnection(String urlS) throws IOException {
        URL url = new URL(urlS);
        return (HttpURLConnection) url.openConnection();
    }

    public static BufferedReader getHttpsBufferedReader(HttpsURLConnection connection) throws IOException {
        return new BufferedReader(new InputStreamReader(connection.getInputStream()));
    }

    /**
     * Decodes with the platform default charset; getInputStream throws IOException when the status
     * is 400 or higher.
     */
    public static BufferedReader getHttpBufferedReader(HttpURLConnection connection) throws IOException {
        return new BufferedReader(new InputStreamReader(connection.getInputStream()));
    }

    /**
     * Acts only when the view is GONE, so repeated calls while it is visible do not restart the
     * animation. The animation runs only if the loading_image child has an AnimationDrawable
     * background.
     */
    public static void showLoading(View loading) {
        Timber.i("loading: %s", loading);
        if (loading != null && loading.getVisibility() == View.GONE) {
            loading.setVisibility(View.VISIBLE);
            loading.bringToFront();
            AnimationDrawable loadingAnimationDrawable = null;
            View loadingImageView = loading.findViewById(R.id.loading_image);
            if (loadingImageView != null) {
                Drawable drawableAnimation = loadingImageView.getBackground();
                if (drawableAnimation instanceof AnimationDrawable) {
                    loadingAnimationDrawable = (AnimationDrawable) drawableAnimation;
                    loadingAnimationDrawable.start();
                }
            }
        }
    }

    /**
     * Hides the view whatever its state and stops the frame animation if the loading_image
     * background is an AnimationDrawable; a null view is ignored.
     */
    public static void hideLoading(View loading) {
        Timber.i("hide loading");
        if (loading != null) {
            loading.setVisibility(View.GONE);

            AnimationDrawable loadingAnimationDrawable = null;
            View loadingImageView = loading.findViewById(R.id.loading_image);
            if (loadingImageView != null) {
                Drawable drawableAnimation = loadingImageView.getBackground();
                if (drawableAnimation instanceof AnimationDrawable) {
                    loadingAnimationDrawable = (AnimationDrawable) drawableAnimation;
                    loadingAnimationDrawable.stop();
                }
            }
        }
    }

    /**
     * Broadcasts on the shared service-error action, with the localized session-expired text as a
     * string extra.
     */
    public static void sendSessionExpiredReceiver(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bririno.menuactivity.broadcastReciver.serviceErrorReceiver");
        intent.putExtra("com.bririno.menuactivity.broadcastReceiver.sessionExpired", LocalizationManager.getLocalizedValue(context, "generic.message.session_expired"));
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same action as the session-expired broadcast but carries a boolean extra instead of
     * a message; receivers must read it by exactly this key string.
     */
    public static void sendSecurityExceptioReceiver(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bririno.menuactivity.broadcastReciver.serviceErrorReceiver");
        intent.putExtra("com.bririno.meuactivity.broadcastReceiver.securityException", true);
        context.sendBroadcast(intent);
    }

    /**
     * Runs on the shared thread-pool executor, so several tasks can run in parallel instead of one
     * after another; the task receives method and path as params[0] and params[1].
     */
    public static void executeTask(AsyncTask<String, Integer, String> task, String method, String path) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{method, path});
    }

    /**
     * POST variant that bypasses the cache both when reading and when storing results.
     */
    public static String standardConnectionPOST(Context context, String... param) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
        return standardConnection(context, false, "POST", param);
    }

    /**
     * Never throws: any exception is logged and becomes ERROR. The HTTP branch reads param[1]
     * unconditionally, so a single-element param ends in ERROR. Unlike standardConnection, this
     * method caches nothing.
     */
    public static String connectionPUT(Context context, Listener listener, String... param) {
        try {
            String serverUrl;
            int serverPort;

            String results = "";
            String address = param[0];
            if (!address.startsWith("http://") && !address.startsWith("https://")) {
                address = "http://" + address;
            }
            URL url = new URL(address);
            // Plain PUT has no 401 or 500 handling; a status of 400 or higher makes reading the
            // body throw, and the outer catch turns that into ERROR.
            if (address.startsWith("http://")) {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                Timber.i("url: %s", address);
                con.setRequestMethod("PUT");
                con.setRequestProperty("Janus-Authorization", param[1]);
                con.setRequestProperty("Accept", "application/json");
                con.setConnectTimeout(TIMEOUT);

                if (listener != null) {
                    listener.addAdditionalBehaviour(con);
                }

                Timber.i("response code: %s", con.getResponseCode());

                results = readAndDisconnect(con);

                return results;
            } else if (address.startsWith("https://")) {
                SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                serverUrl = preferences.getString("com.bririno.janus.serverUrl", "");
                serverPort = Integer.parseInt(preferences.getString("com.bririno.janus.serverPort", ""));
                try {
                    results = httpsConnection(context, serverUrl, serverPort, "PUT", listener, param);
                } catch (CertificateExpiredException | CertificateNotYetValidException  e) {
                    sendSecurityExceptioReceiver(context);
                }
            }

            return results;
        } catch (Exception e) {
            e.printStackTrace();

            Timber.e(e, "Error retrieving informations");
        }

        return ERROR;
    }

    /**
     * Called after the method and standard headers are set and before the response code is
     * requested, so it can add headers or other settings; an IOException it throws aborts the
     * request.
     */
    public interface Listener {
        void addAdditionalBehaviour(URLConnection con) throws IOException;
    }
}
