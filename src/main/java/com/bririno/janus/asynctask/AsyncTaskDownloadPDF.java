package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.httputils.HttpUtils;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.Report;
import com.bririno.janus.reporting.ReportingShowPdf;
import com.faac.jms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import timber.log.Timber;

/**
 * Params are the URL first and the Janus-Authorization value second; the result is "ok", "error"
 * or empty, and onPostExecute maps each to UI.
 */
public class AsyncTaskDownloadPDF extends AsyncTask<String, Integer, String> {

    private final Context context;
    private final Listener listener;
    private final Report report;

    /**
     * Written during the background download and read in onPostExecute, so it holds the full local
     * path of the last saved file.
     */
    private String fileName = null;

    public AsyncTaskDownloadPDF(Context context, Listener listener, Report report) {
        this.context = context;
        this.listener = listener;
        this.report = report;
    }

    @Override
    protected String doInBackground(String... stringss) {
        Timber.d("url: %s", stringss[0]);

        try {
            // Called with no values only to trigger onProgressUpdate on the UI thread, which shows
            // the loading view before the network call starts.
            publishProgress();
            return connectionGET(context, stringss);
        } catch (Exception e) {
            Timber.e(e, "error in pdf retrieving ");
            return "error";
        }
    }

    /**
     * Picks the transport from the URL scheme and returns "ok" on a saved file; any exception,
     * including a missing "path=" value or a bad port, becomes "error".
     */
    private String connectionGET(Context context, String... strings) {

        try {
            String result = "";

            // create the url
            String address = strings[0];
            if (!address.startsWith("http://") && !address.startsWith("https://")) {
                address = "http://" + address;
            }

            URL url = new URL(address);

            // http connection
            if (address.startsWith("http://")) {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                Timber.i("url: %s", address);
                // This branch reads strings[1] unconditionally, so callers must pass two params or
                // the index error ends in the "error" result.
                con.setRequestProperty("Janus-Authorization", strings[1]);
                con.setRequestProperty("Content-Type", "application/json");

                con.setConnectTimeout(10000);

                con.setRequestMethod("GET");
                Timber.d("response code: %s", con.getResponseCode());

                // The response code is only logged; for error statuses getInputStream throws,
                // which lands in the outer catch.
                InputStream is = con.getInputStream();
                String dirPath = getDirPath(context, strings[0]);
                File directory = new File(dirPath);
                checkInsideJanusDir(context, directory);

                // check if directory exists, otherwise create it
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                fileName = getFileNameComplete(context, strings[0]);
                checkInsideJanusDir(context, new File(fileName));
                // A file already at this path is kept and the stream is not copied, unlike the
                // HTTPS branch, which overwrites it.
                if (!new File(fileName).exists()) {
                    File file = new File(fileName);
                    FileOutputStream fos = new FileOutputStream(file);

                    byte buf[] = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                }

                // onActionSuccess below is invoked from doInBackground, so it runs on the worker
                // thread before onPostExecute.
                result = "ok";

                // success
                listener.onActionSuccess(report);
            }

            // https connection
            else if (address.startsWith("https://")) {
                SharedPreferences sharedPref = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                String host = sharedPref.getString("com.bririno.janus.serverUrl", "");
                // With no stored port the empty default makes parseInt throw
                // NumberFormatException, which the outer catch turns into "error".
                int port = Integer.parseInt(sharedPref.getString("com.bririno.janus.serverPort", ""));

                try {
                    result = httpsConnection(context, host, port, strings);
                } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                    // On an expired or not-yet-valid server certificate, result stays "", so
                    // onPostExecute only hides the loading and shows neither dialog nor PDF.
                    AsyncTaskUtils.sendSecurityExceptioReceiver(context);
                }
            }

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, "Error retrieving informations");

            return "error";
        }
    }

    /**
     * Concatenates the directory from getDirPath, which ends in "/", with the last segment from
     * getFileName.
     */
    public static String getFileNameComplete(Context context, String url) {
        return getDirPath(context, url) + getFileName(url);
    }

    private static String getDirPath(Context context, String url) {
        // For "...?path=site/reports/a.pdf&x=1" the part after "path=" is cut at "&" to
        // "site/reports/a.pdf"; the last segment is dropped, giving filesDir +
        // "/Janus/site/reports/". No "path=" makes index 1 throw.
        String splitted = url.split("path=")[1];
        //remove the unused part of path created by ther server
        String url1Part = splitted;
        if (splitted.contains("&")) {
            int end = splitted.indexOf('&');
            url1Part = splitted.substring(0, end);
        }
        List<String> paths = new LinkedList<>(Arrays.asList(url1Part.split("/")));
        // LinkedList is needed because Arrays.asList returns a fixed-size list that does not
        // support remove.
        paths.remove(paths.size() - 1);
        StringBuilder pathBuilder = new StringBuilder();

        for (String path : paths) {
            pathBuilder.append(path);
            pathBuilder.append("/");
        }

        return getJanusPathDir(context) + "/" + pathBuilder;
    }

    private static String getJanusPathDir(Context context) {
        return context.getFilesDir() + "/Janus";
    }

    /**
     * Throws IOException unless the file's canonical path is the Janus folder or below it;
     * canonicalizing resolves "..", so "Janus/../x" fails.
     */
    private static void checkInsideJanusDir(Context context, File file) throws IOException {
        String base = new File(getJanusPathDir(context)).getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator stops a sibling such as ".../Janus2" from passing the prefix
        // test.
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("Path outside of the Janus directory: " + file);
        }
    }

    /**
     * Same "path=" parsing as getDirPath, but keeps only the last "/" segment:
     * "site/reports/a.pdf&x=1" yields "a.pdf".
     */
    private static String getFileName(String url) {
        String splitted = url.split("path=")[1];
        //remove the unused part of path created by ther server
        String url1Part = splitted;
        if (splitted.contains("&")) {
            int end = splitted.indexOf('&');
            url1Part = splitted.substring(0, end);
        }
        List<String> paths = Arrays.asList(url1Part.split("/"));
        return paths.get(paths.size() - 1);
    }

    /**
     * Returns "ok" or "error"; non-SSL exceptions and certificate validity errors from
     * doHttpsConnection propagate to connectionGET.
     */
    private String httpsConnection(Context context, String host, int port, String... params) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateExpiredException, CertificateNotYetValidException {

        HttpUtils httpUtils = new HttpUtils(context, host, port);
        String response = null;
        try {
            // Create the PUT connection
            response = doHttpsConnection(context, httpUtils, "PUT", params);
        } catch (SSLException e) {
            Timber.e(e);
            try {
                // After a TLS failure HttpUtils saves the certificate and the request is retried
                // once; a second SSLException gives "error".
                httpUtils.saveCertificate();
                response = doHttpsConnection(context, httpUtils, "PUT", params);
            } catch (SSLException ex) {
                Timber.e(ex, "error https connection");
                response = "error";
            }
        }
        Timber.i("response: %s", response);
        return response;
    }


    /**
     * The request uses the method passed in ("PUT" from httpsConnection) and returns "error" on
     * 404, otherwise writes the body to disk and returns "ok".
     */
    private String doHttpsConnection(Context context, HttpUtils httpUtils, String httpsMethod, String... params) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateExpiredException, CertificateNotYetValidException {
        String response;


        // load keystore
        KeyStore keyStore = httpUtils.getKeystore();
        // The keystore entry for the server certificate is looked up under the host name.
        String alias = httpUtils.getHost();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        // create sslContext and other connection parameters
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is presented; only the keystore-based trust
        // managers are set.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

        Timber.i("url: %s", params[0]);
        URL url = new URL(params[0]);

        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        // set the connection properties
        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

        // Unlike the HTTP branch, the authorization header is optional here.
        if (params.length > 1) {
            urlConnection.setRequestProperty("Janus-Authorization", params[1]);
        }
        urlConnection.setRequestProperty("Content-Type", "application/json");

        // set the connection timeout. If after 30 seconds it still doesn't connect, close the connection and throw an exception
        urlConnection.setConnectTimeout(30000);

        urlConnection.setRequestMethod(httpsMethod);
        // getResponseCode sends the request, so a 404 returns before any file or directory is
        // created.
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            return "error";
        }
        if (keyStore != null) {
            // checkValidity throws CertificateExpiredException or CertificateNotYetValidException,
            // which connectionGET turns into the security broadcast.
            if (keyStore.getCertificate(alias) != null && keyStore.getCertificate(alias) instanceof X509Certificate) {
                // valid certificate (If the certificate is no longer valid then an exception will be thrown)
                ((X509Certificate) keyStore.getCertificate(alias)).checkValidity();
            }
            Timber.i("alias: " + alias + " certificate: " + keyStore.getCertificate(alias));
        }

        // session expired
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Execution continues after the broadcast; getInputStream then throws for the 401, so
            // the task still ends with "error".
            Timber.i("https url connection send session expired");
            // send session expired receiver
            AsyncTaskUtils.sendSessionExpiredReceiver(context);
        }
        Timber.i("response code: %s", urlConnection.getResponseCode());

        InputStream is = urlConnection.getInputStream();
        // Directory and file checks run before any write, so a rejected path leaves nothing on
        // disk.
        String dirPath = getDirPath(context, params[0]);

        File directory = new File(dirPath);
        checkInsideJanusDir(context, directory);

        // check if directory exists, otherwise create it
        if (!directory.exists()) {
            directory.mkdirs();
        }
        fileName = getFileNameComplete(context, params[0]);
        File f = new File(fileName);
        checkInsideJanusDir(context, f);
        // Any earlier copy is deleted so every HTTPS download replaces the stored PDF.
        if (f.exists()) {
            f.delete();
        }
        f = new File(fileName);
        FileOutputStream fos = new FileOutputStream(f);
        byte buf[] = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0) {
            fos.write(buf, 0, len);
        }

        fos.close();
        response = "ok";
        return response;
    }

    /**
     * Runs on the UI thread; without a listener that opts in, context must be an Activity holding
     * an R.id.loading view.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        Timber.i("on progress update");

        // show the loading
        if (listener != null && listener.showCustomizeLoading())
            listener.showLoading();
        else
            AsyncTaskUtils.showLoading(((Activity) context).findViewById(R.id.loading));
    }

    /**
     * Runs on the UI thread; context must be a MenuActivity, and the loading view is hidden
     * directly even when a listener showed its own.
     */
    @Override
    protected void onPostExecute(String s) {

        AsyncTaskUtils.hideLoading(((MenuActivity) context).findViewById(R.id.loading));

        Timber.i("result: %s", s);

        // An empty result, from the certificate validity branch, only hides the loading.
        if (s != null && !s.isEmpty()) {
            if (s.equalsIgnoreCase("error")) {
                // "error" is matched case-insensitively and shows the localized report-creation
                // error dialog.
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(context, "reporting.error_creating_report"), context);
            } else {
                // show the downloaded pdf
                Timber.i("result: %s", s);
                ReportingShowPdf fragment = new ReportingShowPdf();
                fragment.setParentTile(OnClickTile.TileFunction.REPORTS);
                fragment.setReport(report);
                fragment.setSpecialPath(fileName);
                FragmentTransaction transaction = ((MenuActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, fragment);
                // Adding to the back stack lets Back return to the previous content instead of
                // leaving the screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * Callbacks supplied by the caller; onActionSuccess receives the Report given to the
     * constructor.
     */
    public interface Listener {
        //Disable the loading automatic behaviour
        boolean showCustomizeLoading();

        // shows the loading layout
        void showLoading();

        // hide the loading layout
        void hideLoading();

        // Action executed with success
        void onActionSuccess(Report report);

        // Action executed with a failure
        void onActionFailed(String message);

        // response from the server with Janus error
        void onActionReturnedError(JanusError error);
    }

}
