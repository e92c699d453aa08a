/*
 * Checks that a server host and port answer the mobile hello endpoint and, if they do, stores them
 * as the app's server. testSettings builds the URL and runs AsyncTestSettings, whose
 * doInBackground picks HTTP or HTTPS and whose onPostExecute reads the reply as a ResponseStatus.
 * An "OK" status leads to saveSettings; any other outcome opens an error dialog whose form depends
 * on the firstLaunch preference. When the stored host and port are unchanged the current user is
 * re-checked; otherwise the new values are written, device ids are reset and, two seconds after a
 * confirmation dialog, the user is logged out to the login screen.
 */
package com.bririno.janus.actions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.SettingsDialog;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.services.JMSSDK;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class TestSettings {

    public void testSettings(String dns, String port, Activity activity) {
        // _HOST_ becomes "dns:port", so dns "myhost" and port "8080" give
        // "myhost:8080/janus/api/mobile/hello".
        final String TEST_LOGIN = "_HOST_/janus/api/mobile/hello";
        new AsyncTestSettings(activity, dns, port).execute(TEST_LOGIN.replace("_HOST_", dns + ":" + port));
    }

    private class AsyncTestSettings extends AsyncTask<String, Integer, String> {

        final Activity activity;
        final String host;
        final String port;

        AsyncTestSettings(Activity activity, String host, String port) {
            this.activity = activity;
            // The host is lowercased and the port kept as given; saveSettings stores and compares
            // these values, not the raw dns.
            this.host = host.toLowerCase();
            this.port = port;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                // A call with no values still makes onProgressUpdate run on the UI thread, which
                // shows the loading view.
                publishProgress();

                String serverUrl = params[0];

                if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://")) {
                    serverUrl = "http://" + serverUrl;
                }

                if (serverUrl.startsWith("https://")) {

                    Timber.i("https");
                    // The port is parsed here, so a non-numeric port throws NumberFormatException,
                    // which the generic catch turns into "error".
                    response = AsyncTaskUtils.httpsConnection(activity, host, Integer.parseInt(port), "GET", null, serverUrl);

                } else if (serverUrl.startsWith("http://")) {

                    response = AsyncTaskUtils.httpConnection(activity, "GET", null, serverUrl);

                }

                Timber.i(response);

                return response;

            } catch (CertificateExpiredException | CertificateNotYetValidException e) {

                // Certificate validity failures open the security dialog right away and return
                // null, which onPostExecute leaves alone, so only this dialog appears.
                openErrorDialog("settings.security.error");

                return null;

            } catch (Exception e) {

                Timber.e(e, "Error testing server connection");

                // "error" is a marker that onPostExecute turns into the server-unreachable dialog.
                response = "error";

                return response;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            AsyncTaskUtils.showLoading(activity.findViewById(R.id.loading));
        }

        @Override
        protected void onPostExecute(String myresult) {

            AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));

            Timber.i("result: %s", myresult);

            // Null comes from the certificate path, whose dialog is already open, so nothing more
            // is shown.
            if (myresult == null || myresult.isEmpty()) {

                // The result can be null due to ssl certificate not valid for example.

            } else {

                if (myresult.equalsIgnoreCase("error")) {

                    // The resource's full name is passed on as the key that openErrorDialog
                    // localizes.
                    openErrorDialog(activity.getResources().getResourceName(R.string.login_warning_server_unreachable));

                } else {

                    try {

                        // Building a JSONObject throws JSONException for a reply that is not a
                        // JSON object, which sends it to the catch below before Gson parses it.
                        new JSONObject(myresult);

                        String status = new Gson().fromJson(myresult, ResponseStatus.class).getStatus().name();

                        // The status is the enum constant's name, compared to "ok" ignoring case.
                        if (status.equalsIgnoreCase("ok")) {

                            saveSettings(host, port);

                        } else {

                            openErrorDialog(activity.getResources().getResourceName(R.string.login_warning_server_unreachable));

                        }

                    } catch (JSONException e) {

                        Timber.e(e, "Error managing setting test response");

                        openErrorDialog(activity.getResources().getResourceName(R.string.login_warning_server_unreachable));

                    }
                }
            }
        }

        /**
         * The message is localized on the calling thread and the dialog is built on the UI thread,
         * because doInBackground also calls this method.
         */
        private void openErrorDialog(final String str) {

            final String message = LocalizationManager.getLocalizedValue(activity, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    SharedPreferences pref = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    // The flag defaults to true and stays true until saveSettings stores a new
                    // server.
                    final boolean firstLaunch = pref.getBoolean("com.bririno.janus.firstLaunch", true);

                    if (firstLaunch) {

                        // On first launch a SettingsDialog shows the warning, and its ok view is
                        // relabelled "close", greyed and made non-clickable.
                        final SettingsDialog dialog = new SettingsDialog(activity);
                        TextView ok = (TextView) dialog.findViewById(R.id.ok);

                        ok.setText(LocalizationManager.getLocalizedValue(activity, "generic.close"));
                        ok.setClickable(false);
                        ok.setBackgroundColor(activity.getResources().getColor(R.color.grey_login_over));

                        dialog.openWarningDialog(message);
                        dialog.setOkBackListener();
                        dialog.show();

                    } else {

                        // Later launches get a generic info dialog; only for the security error
                        // does OK open the complete settings dialog and then dismiss itself.
                        final GenericDialog dialog = ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, "generic.info"), message, activity);

                        if (str.equals("settings.security.error")) {

                            dialog.setOkButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    new SettingsDialog(activity, R.style.myDialog, R.layout.complete_settings_dialog, true).show();

                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            });
        }

        private void saveSettings(String dns, String port) {

            SharedPreferences pref = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

            if (dns.startsWith("http://")) {
                dns = dns.substring("http://".length());
            }

            // If the same server is saved again, the stored user token is checked against
            // host:port with the host field, and no values are rewritten.
            if (pref.getString("com.bririno.janus.serverUrl", "").equals(dns) &&
                    pref.getString("com.bririno.janus.serverPort", "").equals(port)) {

                new UserAction().isLoggedUser(pref.getString("com.bririno.janus.user", ""), host + ":" + port, activity);

            } else {

                // commit writes each value synchronously before the code goes on.
                pref.edit().putString("com.bririno.janus.serverUrl", dns).commit();
                pref.edit().putString("com.bririno.janus.serverPort", port).commit();

                // After the server changes, both stored device ids are reset to null.
                Utils.saveDeviceId(activity, null);
                Utils.saveDeviceShiftId(activity, null);

                Timber.i("--------------------------------------- first launch: %s", pref.getBoolean("com.bririno.janus.firstLaunch", true));

                // The first successful save clears firstLaunch, so later errors use the generic
                // dialog.
                if (pref.getBoolean("com.bririno.janus.firstLaunch", true)) {
                    pref.edit().putBoolean("com.bririno.janus.firstLaunch", false).commit();
                }

                // The confirmation dialog is handed to startTimer, which closes it and logs out.
                startTimer(ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, "generic.info"),
                        LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.settings_server_saved)), activity));
            }

            // Certificates are re-read in both branches whenever an SDK instance exists.
            if (JMSSDK.getInstance() != null) {
                JMSSDK.getInstance().readCertificates(activity);
            }
        }

        /**
         * A daemon Timer fires once after 2000 ms and posts the dialog cancel and the logout to
         * the UI thread, since the TimerTask runs on the timer's own thread.
         */
        private void startTimer(final Dialog dialog) {

            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.cancel();
                            doApplicationLogout();
                        }
                    });
                }
            };
            Timer aTimer = new Timer(true);
            aTimer.schedule(t, 2000);
        }

        /**
         * The stored user token is emptied, stored and retrieved reports are deleted,
         * notifications are cleared, the menu WebView is blanked, the activity state is reset, and
         * the login activity opens; any exception is only logged.
         */
        private void doApplicationLogout() {

            try {

                SharedPreferences pref = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                pref.edit().putString("com.bririno.janus.user", "").apply();

                Utils.deleteAllStoredReports(activity);
                Utils.deleteAllRetrievedReports(activity);

                MenuActivity.notifications.clear();

                if (MenuActivity.menuActivity != null && MenuActivity.menuActivity.getWebView() != null) {

                    WebView wv = MenuActivity.menuActivity.getWebView();

                    wv.loadUrl("about:blank");

                }

                MenuActivity.activityState = "";

                Utils.openLoginActivity(activity, pref);

            } catch (Exception e) {

                Timber.e(e, "Error starting application");

            }
        }
    }
}
