/*
 * Sends a JSON body as a PUT request on a background thread, saves the response body as a PDF on
 * external storage, and then shows either a localized error dialog or a fragment that displays the
 * report. doInBackground shows the loading view through publishProgress and then calls
 * connectionPUT, which picks plain HTTP or HTTPS from the URL prefix. The HTTPS path goes through
 * httpsConnection, which retries doHttpsConnection once after storing the server certificate if
 * the TLS handshake fails. Both paths write the same fixed file and return "ok"; failures return
 * "error", or an empty string when the certificate's validity dates reject it. onPostExecute hides
 * the loading view and acts only on a non-empty result.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.httputils.HttpUtils;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.reporting.ReportingShowPdf;
import com.faac.jms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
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

/**
 * params[0] is the URL and params[1] the value of the Janus-Authorization header; the returned
 * string decides what onPostExecute shows.
 */
public class AsyncGenerateReport extends AsyncTask<String, Integer, String>
{
    /**
     * Must be a MenuActivity, because onProgressUpdate and onPostExecute cast it to reach the
     * layout and the fragment manager.
     */
    private final Context context;
    /**
     * The group and template are not used in the request; they are only passed to the PDF fragment
     * once the report is saved.
     */
    private final JasperResource group;
    private final JasperResource template;
    /**
     * Serialized as the request body in both the HTTP and the HTTPS path.
     */
    private final JSONObject json;

    /**
     * Directory under the external storage root, created on demand before each report is written.
     */
    public static final String JANUS_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/Janus";
    /**
     * There is one fixed report file, so each run replaces the previous report.
     */
    public static final String PDF_REPORT = JANUS_DIR_PATH + "/report.pdf";

    public AsyncGenerateReport(Context context, JSONObject json, JasperResource group, JasperResource template)
    {
        this.context = context;
        this.json = json;
        this.group = group;
        this.template = template;
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            // Called with no values, this runs onProgressUpdate on the UI thread so the loading
            // view appears before the network call starts.
            publishProgress();
            return connectionPUT(context, params);
        }

        catch(Exception e)
        {
            // Any exception becomes "error", which onPostExecute turns into the localized error
            // dialog.
            Timber.e(e, "error connecting to janus server");
            return "error";
        }
    }

    private String connectionPUT(Context context, String... params)
    {
        try
        {
            String urlString = params[0];
            String result = "";

            if(!urlString.startsWith("http://") && !urlString.startsWith("https://"))
            {
                urlString = "http://" + urlString;
            }

            URL url = new URL(urlString);

            // Because of the default above, the URL always starts with one of the two prefixes, so
            // exactly one branch runs.
            if(urlString.startsWith("http://"))
            {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                Timber.i("url: %s", urlString);
                // params[1] must be present here, because this path has no length check; a
                // one-element params array throws, and the call ends in "error".
                con.setRequestProperty("Janus-Authorization", params[1]);
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9, text/plain;q=0.8,image/png,*/*;q=0.5");
                // Connect timeout of 10 seconds; the HTTPS path uses 30 seconds.
                con.setConnectTimeout(10000);
                con.setRequestMethod("PUT");

                // OutputStreamWriter without a charset encodes this string with the platform
                // default charset.
                String jsonData = new String(json.toString().getBytes("UTF-8"), "UTF-8");
                con.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(jsonData);
                wr.flush();
                wr.close();

                // getResponseCode sends the request and waits for the status; for a status of 400
                // or above, getInputStream then throws IOException, and the outer catch returns
                // "error".
                Timber.d("response code: %s", con.getResponseCode());

                InputStream is = con.getInputStream();

                // mkdirs also creates any missing parent directories.
                File MyDir = new File(JANUS_DIR_PATH);
                if(!MyDir.exists())
                {
                    MyDir.mkdirs();
                }

                // Any earlier report is removed before the new one is written.
                File deleteFile = new File(PDF_REPORT);
                if(deleteFile.exists())
                {
                    deleteFile.delete();
                }

                File file = new File(PDF_REPORT);

                FileOutputStream fileOutput = new FileOutputStream(file);

                int bufferSize = 1024;

                byte[] buffer = new byte[bufferSize];
                int bufferLength;

                // Copies the body in 1 KB chunks until read returns -1; for example, a 2500-byte
                // body is written as 1024, 1024 and 452 bytes.
                while((bufferLength = is.read(buffer)) > 0)
                {
                    fileOutput.write(buffer, 0, bufferLength);
                }

                fileOutput.flush();
                fileOutput.close();

                file.createNewFile();

                return "ok";
            }
            else if(urlString.startsWith("https://"))
            {
                // The host and port for the certificate store come from saved preferences, not
                // from the URL; an empty or non-numeric port makes parseInt throw, and the result
                // is "error".
                SharedPreferences sp = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                String serverUrl = sp.getString("com.bririno.janus.serverUrl", "");
				String serverPortStr = sp.getString("com.bririno.janus.serverPort", "");
                int serverPort = Integer.parseInt(serverPortStr);

                try
                {
                    // An expired or not-yet-valid certificate triggers the security broadcast and
                    // leaves result as "", so onPostExecute shows nothing.
                    result = httpsConnection(context, serverUrl, serverPort, "PUT", params);
                }

                catch(CertificateExpiredException | CertificateNotYetValidException e)
                {
                    AsyncTaskUtils.sendSecurityExceptioReceiver(context);
                }
            }

            // Only the HTTPS branch reaches this point.
            return result;
        }

        catch(Exception e)
        {
            e.printStackTrace();
            Timber.e(e, "Error retrieving informations");
            return "error";
        }
    }

    /**
     * Allows one retry for SSL failures; a second SSLException becomes "error", and any other
     * exception propagates to connectionPUT.
     */
    private String httpsConnection(Context context, String serverUrl, int serverPort, String method, String... params) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateExpiredException, CertificateNotYetValidException
    {
        // HttpUtils holds the keystore for the saved host and port, and saves server certificates
        // into it.
        HttpUtils httpUtils = new HttpUtils(context, serverUrl, serverPort);
        String result;

        try
        {
            result = doHttpsConnection(context, httpUtils, method, params);
        }

        catch(SSLException e)
        {
            Timber.e(e);

            // Store the server certificate, if none is saved for the host yet, and try once more
            try
            {
                httpUtils.saveCertificate();
                result = doHttpsConnection(context, httpUtils, method, params);
            }

            catch(SSLException ex)
            {
                Timber.e(ex, "error https connection");
                result = "error";
            }
        }

        Timber.i("response: %s", result);
        return result;
    }

    private String doHttpsConnection(Context context, HttpUtils httpUtils, String method, final String... params) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, CertificateExpiredException, CertificateNotYetValidException
    {
        // The host name is used as the alias of the stored certificate in the keystore.
        KeyStore keystore = httpUtils.getKeystore();
        String alias = httpUtils.getHost();

        final TrustManagerFactory tmf;

        // The trust managers trust only the certificates in this keystore; with a null keystore,
        // init falls back to the default system trust store.
        tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is sent; a null SecureRandom selects
        // the default one.
        sslContext.init(null, tmf.getTrustManagers(), null);

        Timber.i("url: %s", params[0]);

        HttpsURLConnection con = (HttpsURLConnection) new URL(params[0]).openConnection();
        con.setSSLSocketFactory(sslContext.getSocketFactory());

        // The authorization header is added only when a second parameter is given.
        if(params.length > 1)
        {
            con.setRequestProperty("Janus-Authorization", params[1]);
        }

        con.setRequestProperty("Content-Type", "application/json");
        con.setConnectTimeout(30 * 1000);
        con.setRequestMethod(method);

        String jsonData = new String(json.toString().getBytes("UTF-8"), "UTF-8");
        con.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
        wr.write(jsonData);
        wr.flush();
        wr.close();

        // A 404 returns "error" before any body is read.
        if(con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
        {
            return "error";
        }

        // The stored certificate is checked after the request; checkValidity throws one of the two
        // validity exceptions, which connectionPUT turns into the security broadcast.
        if(keystore != null)
        {
            if(keystore.getCertificate(alias) != null)
            {
                if(keystore.getCertificate(alias) instanceof X509Certificate)
                {
                    ((X509Certificate) keystore.getCertificate(alias)).checkValidity();
                }
            }

            Timber.i("alias: " + alias + " certificate: " + keystore.getCertificate(alias));
        }

        // A 401 broadcasts that the session expired; the following getInputStream throws for this
        // status, so the result is "error".
        if(con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            Timber.i("https url connection send session expired");
            AsyncTaskUtils.sendSessionExpiredReceiver(context);
        }

        Timber.i("response code: %s", con.getResponseCode());

        InputStream is = con.getInputStream();

        File MyDir = new File(JANUS_DIR_PATH);
        if(!MyDir.exists())
        {
            MyDir.mkdirs();
        }

        File deleteFile = new File(PDF_REPORT);
        if(deleteFile.exists())
        {
            deleteFile.delete();
        }

        File file = new File(PDF_REPORT);
        FileOutputStream fos = new FileOutputStream(file);

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;

        // Same 1 KB chunked copy as the HTTP path, into the same fixed file.
        while((len = is.read(buffer)) > 0)
        {
            fos.write(buffer, 0, len);
        }

        fos.close();

        return "ok";
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Finds the loading view in the activity's layout, which is why the context must be a
        // MenuActivity.
        View loadingLayout = ((MenuActivity) context).findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(loadingLayout);
    }

    @Override
    protected void onPostExecute(String result)
    {
        View loadingLayout = ((MenuActivity) context).findViewById(R.id.loading);
        AsyncTaskUtils.hideLoading(loadingLayout);

        Timber.i("result: %s", result);

        // A null or empty result, such as after a certificate validity failure, shows neither a
        // dialog nor the report.
        if(result != null && !result.isEmpty())
        {
            if(result.equalsIgnoreCase("error"))
            {
                String error = LocalizationManager.getLocalizedValue(this.context, "reporting.error_creating_report");
                ManageDialog.openDialog(error, context);
            }
            else
            {
                Timber.i("result: %s", result);

                // Any result other than "error" opens the PDF fragment with the group and
                // template; addToBackStack lets Back return to the previous screen.
                ReportingShowPdf repFragment = new ReportingShowPdf();
                repFragment.setParentTile(OnClickTile.TileFunction.REPORT_CREATION);
                repFragment.setGroup(group);
                repFragment.setTemplate(template);
                FragmentTransaction ft = ((MenuActivity) context).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content, repFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }
}
