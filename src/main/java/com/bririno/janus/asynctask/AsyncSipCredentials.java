/*
 * Fetches SIP credentials with a GET request, keeps them on the User singleton, and writes them to
 * the "Preferences" shared preferences. While the request runs, the loading view is taken from the
 * activity's own layout. onPostExecute has four outcomes. The marker shows a connection error
 * message from Data.loadProperties. An "ok" reply turns the "items" array into SipProperties and
 * saves it. An "error" status shows the JanusError messages. A null or empty reply shows a notice
 * whose OK button opens the settings dialog. Every branch then ends by requesting the server
 * version through RequestAction.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.RequestAction;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.SettingsDialog;
import com.bririno.janus.model.ErrorCode;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.SipProperties;
import com.bririno.janus.model.User;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

class AsyncSipCredentials extends AsyncTask<String, Integer, String> {

    /**
     * Marker returned on any exception during the request.
     */
    private static final String ERROR = "connection_error";

    private String url = "";
    private String username;
    private String password;
    private String domain;
    private boolean force;
    private String platformname;

    private final Activity loginActivity;

    public AsyncSipCredentials(Activity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    protected String doInBackground(String... params) {
        //get params
        String secondParam = params[1];
        try {
            // Triggers onProgressUpdate on the UI thread, where the activity's loading view is
            // shown.
            publishProgress();
            // A null listener is passed, since this GET needs no extra headers or body.
            return AsyncTaskUtils.standardConnection(loginActivity, false, "GET", null, params);
        } catch (Exception e) {
            Timber.e(e, "Error during login/logout");
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        View loadingView = loginActivity.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(loadingView);
    }

    @Override
    protected void onPostExecute(String response) {
        // the response carries the sip password, so only its presence is logged
        Timber.i("sip credentials result received: %s", response != null && !response.isEmpty());
        View loadingView = loginActivity.findViewById(R.id.loading);
        AsyncTaskUtils.hideLoading(loadingView);
        if (response != null && !response.isEmpty()) {

            Properties properties = Data.loadProperties(loginActivity);

            // The connection error text comes from the loaded properties, falling back to
            // "Connection Error" when the key is absent.
            if (response.equalsIgnoreCase(ERROR)) {
                ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), loginActivity);
            } else {

                try {
                    final JSONObject jsonObj = new JSONObject(response);
                    Gson gson = new Gson();
                    final ResponseStatus status = gson.fromJson(response, ResponseStatus.class);
                    if (status.getStatus().name().equalsIgnoreCase("ok")) {
                        //Get sip properties
                        final SipProperties.SipProperty[] sipProperties = gson.fromJson(jsonObj.getString("items"), SipProperties.SipProperty[].class);
                        //setup sip properties
                        SipProperties sip = SipProperties.getSipProperties(sipProperties);
                        //save sip properties
                        User.getInstance().setSipProperties(sip);

                        // Stores both the raw "items" string and fields taken from the built
                        // SipProperties, after the in-memory User copy has been set.
                        saveSipOnSharedPreferences(jsonObj, sip);
                    } else if (status.getStatus().name().equalsIgnoreCase("error")) {
                        // An error status shows the messages JanusError collects. A status that is
                        // neither "ok" nor "error" shows no dialog.
                        JanusError janusError = gson.fromJson(response, JanusError.class);
                        janusError.getError(ErrorCode.FORCE_LOGIN);
                        ManageDialog.openDialog(janusError.getMessages(), loginActivity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ManageDialog.openDialog(LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources()
                            .getResourceName(R.string.node_status_remote_connection_connection_error)), loginActivity);
                }
            }


        } else {
            if (loginActivity != null) {
                final GenericDialog dialog = ManageDialog.openDialog(LocalizationManager.getLocalizedValue(loginActivity, "generic.info"),
                        LocalizationManager.getLocalizedValue(loginActivity, "settings.security.error"), loginActivity);
                // This replaces the OK action: the complete settings dialog opens, and then the
                // notice is dismissed.
                dialog.setOkButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsDialog settingsDialog = new SettingsDialog(loginActivity, R.style.myDialog, R.layout.complete_settings_dialog, true);
                        settingsDialog.show();
                        dialog.dismiss();
                    }
                });
            }

        }

        // Runs after whichever branch above has completed, including the error and empty-reply
        // paths.
        new RequestAction().getServerVersion(Utils.getServerUrl(loginActivity), loginActivity);
    }

    /**
     * Each put uses its own edit().apply(), giving six separate asynchronous commits. The port is
     * always stored as "5060", whatever the reply contains.
     */
    private void saveSipOnSharedPreferences(JSONObject jsonObj, SipProperties sip) throws JSONException {
        final SharedPreferences sharedPref = loginActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        sharedPref.edit().putString("sip_json", jsonObj.getString("items")).apply();
        sharedPref.edit().putString("sip.domain", sip.sipDomain).apply();
        sharedPref.edit().putString("sip.port", "5060").apply();
        sharedPref.edit().putString("sip.username", sip.sipUsername).apply();
        sharedPref.edit().putString("sip.password", sip.sipPassword).apply();
        sharedPref.edit().putBoolean("sip.isEnable", sip.sipEnabled).apply();
    }
}
