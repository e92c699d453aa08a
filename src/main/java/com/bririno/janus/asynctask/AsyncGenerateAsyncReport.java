/*
 * Sends a JSON report request as a POST in the background and passes the resulting string to a
 * delegate. doInBackground builds an AsyncTaskUtils.Listener, and standardConnection calls it with
 * the open URLConnection. The listener adds the token from params[1] as an authorization header
 * and writes the JSON body. Any exception from the call becomes ERROR. httpsConnection and
 * doHttpsConnection are a separate HTTPS path. It trusts the keystore from HttpUtils, retries once
 * after saving the server certificate, and reduces the outcome to "ok" or "error". The context
 * must be a MenuActivity, and setDelegate must be called before the task completes, because
 * onPostExecute calls the delegate without a null check.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.httputils.HttpUtils;
import com.faac.jms.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGenerateAsyncReport extends AsyncTask<String, Integer, String> {

    private static final String ERROR = "connection_error";

    /**
     * Resolved once, when the class is loaded, from the external storage root.
     */
    private static final String JANUS_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/Janus";

    /**
     * Path of the report PDF inside JANUS_DIR_PATH, exposed as a public static field.
     */
    public static String PDF_REPORT = JANUS_DIR_PATH + "/report.pdf";

    private final Context context;

    private final JSONObject json;

    /**
     * Receives the result string from onPostExecute; it is set only through setDelegate.
     */
    private AsyncResponseReportGenerated delegate;

    public AsyncGenerateAsyncReport(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    @Override
    protected String doInBackground(final String... params) {
        try {
            AsyncTaskUtils.Listener listener = new AsyncTaskUtils.Listener() {
                @Override
                public void addAdditionalBehaviour(URLConnection connection) {
                    try {
                        // params[1] is the token; with fewer than two params the index error is
                        // caught below and the request continues without headers or body.
                        connection.setRequestProperty("Janus-Authorization", params[1]);

                        // Encoding to UTF-8 and decoding back yields the same text; the real
                        // conversion to bytes happens at the body step below.
                        String urlParameters = new String(json.toString().getBytes("UTF-8"), "UTF-8");
                        // Unwraps single-element string arrays, for example {"ids":["7"]} becomes
                        // {"ids":"7"}; the replacement also applies to matching text anywhere in
                        // the JSON.
                        urlParameters = urlParameters.replace("[\"", "\"").replace("\"]", "\"");

                        connection.setRequestProperty("Content-Type", "application/json");
                        byte[] body = urlParameters.getBytes("UTF-8");
                        // The length is the UTF-8 byte count, not the character count, so "é"
                        // counts as 2.
                        connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                        connection.setRequestProperty("Accept-Encoding", "");
                        connection.setRequestProperty("Accept", "application/json");

                        // setDoOutput must precede getOutputStream, or the connection refuses to
                        // open an output stream.
                        connection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        wr.write(body);

                        wr.flush();
                        wr.close();

                    } catch (Exception e) {
                        // The exception is only logged, so standardConnection still proceeds with
                        // whatever headers and body were set before the failure.
                        Timber.e(e, "exception creating json") ;
                    };
                }
            };
            return AsyncTaskUtils.standardConnection(context, false, "POST", listener, params);
        } catch (final Exception e) {
            Timber.e(e, "Error during async report request");
            return ERROR;
        }
    }

    /**
     * Only an SSLException triggers the retry after saving the certificate; a second SSLException
     * yields "error", and all other exceptions propagate to the caller.
     */
    private String httpsConnection(Context context, String server, int maxTimeout, String method, String... params) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateExpiredException, CertificateNotYetValidException {
        // retry once after saving the server certificate on SSL failure
        HttpUtils httpUtils = new HttpUtils(context, server, maxTimeout);
        String result;
        try {
            result = doHttpsConnection(context, httpUtils, method, params);
        } catch (SSLException e) {
            Timber.e(e);
            try {
                httpUtils.saveCertificate();
                result = doHttpsConnection(context, httpUtils, method, params);
            } catch (SSLException ex) {
                Timber.e(ex, "error https connection");
                result = "error";
            }
        }
        Timber.i("response: %s", result);
        return result;
    }



    /**
     * The trust manager is built only from the HttpUtils keystore; with a null keystore,
     * TrustManagerFactory falls back to the default system trust store.
     */
    private String doHttpsConnection(Context context, HttpUtils httpUtils, String method, final String... params) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateExpiredException, CertificateNotYetValidException {


        final KeyStore keystore = httpUtils.getKeystore();
        final String host = httpUtils.getHost();

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);

        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, tmf.getTrustManagers(), null);


        Timber.i("url: %s", params[0]);
        URL url = new URL(params[0]);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setSSLSocketFactory(sc.getSocketFactory());

        // The authorization header is added only when a token is passed as the second param.
        if (params.length > 1) {
            Timber.i("token set");
            conn.setRequestProperty("Janus-Authorization", params[1]);
        }

        conn.setRequestProperty("Content-Type", "application/json");
        // Only the connect timeout is set here; the read timeout stays at the connection default.
        conn.setConnectTimeout(30000);
        conn.setRequestMethod(method);

        // The OutputStreamWriter below uses the platform default charset, not an explicit UTF-8.
        String outputInJson = new String(json.toString().getBytes("UTF-8"), "UTF-8");

        conn.setDoOutput(true);
        OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
        osw.write(outputInJson);
        osw.flush();
        osw.close();

        // getResponseCode sends the request; a 404 yields "error" before any certificate check.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            return "error";
        }

        if (keystore != null) {
            // checkValidity throws CertificateExpiredException or CertificateNotYetValidException,
            // which propagate out of both methods.
            if ((keystore.getCertificate(host) != null) && (keystore.getCertificate(host) instanceof X509Certificate)) {
                ((X509Certificate) keystore.getCertificate(host)).checkValidity();
            }
            Timber.i("alias: " + host + " certificate: " + keystore.getCertificate(host));
        }

        // A 401 broadcasts session expiry but still falls through to "ok".
        if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Timber.i("https url connection send session expired");
            AsyncTaskUtils.sendSessionExpiredReceiver(context);
        }

        Timber.i("response code: %s", conn.getResponseCode());

        // The response body is never read, so any code other than 404 returns "ok", including 401
        // and 5xx.
        return "ok";
    }




    @Override
    protected void onProgressUpdate(Integer... progress) {

        // The cast throws ClassCastException if the context is not a MenuActivity.
        final MenuActivity activity = (MenuActivity) context;

        final RelativeLayout loading = (RelativeLayout) activity.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(loading);
    }


    @Override
    protected void onPostExecute(String result) {
        // The delegate receives the connection result or ERROR.
        delegate.reportGeneratorResponse(result);
    }

    public void setDelegate(AsyncResponseReportGenerated delegate) {
        this.delegate = delegate;
    }

}
