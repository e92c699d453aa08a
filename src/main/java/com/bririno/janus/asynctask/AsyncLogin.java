/*
 * Logs a user in by POSTing credentials as JSON and handles the server's answer on the UI thread.
 * doInBackground normalizes the URL and builds a listener that writes the JSON body onto the
 * connection. It hands both to AsyncTaskUtils.standardConnection, turning failures into the
 * connection_error sentinel. onPostExecute hides the spinner and then, by result, offers the
 * settings dialog or shows a connection error. On success it stores the session and starts the
 * SIP, UI settings and parking setting requests; on server errors it shows a localized message or
 * a force-login confirmation, which reuses the URL saved by the background step.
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
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.dialog.DialogConfirmation;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.SettingsDialog;
import com.bririno.janus.model.ErrorCode;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.User;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.response.ParkingSettingResponse;
import com.bririno.janus.services.parking.response.ParkingSettingsResoponseItems;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncLogin extends AsyncTask<String, Integer, String> {

    /**
     * Credentials are kept in fields because both the request body listener and the force-login
     * retry read them.
     */
    private String username, password, domain;
    private boolean force;
    /**
     * Set to mobile in the constructor and sent as platformname in the login body.
     */
    private String platformname;
    private final Activity loginActivity;
    private static final String ERROR = "connection_error";
    /**
     * Holds the normalized server URL from doInBackground; onPostExecute reuses it for forceLogin,
     * so it only has a value once the background step ran.
     */
    private String url = "";

    public AsyncLogin(Activity activity, String username, String password,
                      String domain, boolean forceLogin) {
        loginActivity = activity;
        this.username = username;
        this.domain = domain;
        force = forceLogin;
        this.password = password;
        platformname = "mobile";
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress();
            url = params[0];

            if (!url.startsWith("http://")
                    && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            AsyncTaskUtils.Listener listener = new AsyncTaskUtils.Listener() {
                @Override
                public void addAdditionalBehaviour(URLConnection urlConenction) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("username", username);
                        json.put("password", password);
                        json.put("domain", domain);
                        json.put("force", force);
                        json.put("platformname", platformname);

                        URLEncoder.encode(json.toString(), "UTF-8");

                        urlConenction.setRequestProperty("Content-Type",
                                "application/json");
                        // Content-Length is the UTF-8 byte count, not the character count, so a
                        // body with multi-byte characters reports more than its string length.
                        byte[] body = json.toString().getBytes("UTF-8");
                        urlConenction.setRequestProperty("Content-Length", ""
                                + body.length);

                        urlConenction.setDoOutput(true);
                        DataOutputStream dout = new DataOutputStream(urlConenction.getOutputStream());
                        // The stream is closed in finally so it is released even if the write
                        // fails.
                        try {
                            dout.write(body);
                            dout.flush();
                        } finally {
                            dout.close();
                        }

                    } catch (Exception e) {
                        Timber.e(e, "exception creating json");
                    }

                }
            };

            // The listener travels with POST and the params to standardConnection; its return
            // value becomes the result handed to onPostExecute.
            return AsyncTaskUtils.standardConnection(
                    loginActivity,
                    false,
                    "POST",
                    listener,
                    params);

        } catch (Exception e) {
            Timber.e(e, "Error during login/logout");
            return ERROR;
        }

    }

    @Override
    protected void onProgressUpdate(Integer... params) {

        // Runs on the UI thread after publishProgress, showing the spinner before the request
        // starts.
        final View spinner = loginActivity.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(spinner);
    }

    @Override
    protected void onPostExecute(final String result) {

        Timber.i("login result: %s", result);

        final View spinner = loginActivity.findViewById(R.id.loading);
        AsyncTaskUtils.hideLoading(spinner);

        // An empty result is reported as a settings security error; the OK button opens the
        // complete settings dialog before dismissing this one.
        if (result == null || result.isEmpty()) {
            if (loginActivity != null) {
                final GenericDialog dialog = ManageDialog.openDialog(LocalizationManager.getLocalizedValue(loginActivity, "generic.info"), LocalizationManager.getLocalizedValue(loginActivity, "settings.security.error"), loginActivity);
                dialog.setOkButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsDialog s = new SettingsDialog(loginActivity, R.style.myDialog, R.layout.complete_settings_dialog, true);
                        s.show();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelButton();
            }
            return;
        }

        Properties prop = Data.loadProperties(loginActivity);

        // The sentinel only shows the connection error text from the loaded properties, defaulting
        // to Connection Error.
        if(result.equalsIgnoreCase(ERROR)){
            ManageDialog.openDialog(prop.getProperty(
                    "error_connection",
                    "Connection Error"), loginActivity);

        }else {

            SharedPreferences preferences = loginActivity.getBaseContext()
                    .getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            try {
                // Throws JSONException when the response is not valid JSON
                new JSONObject(result);

                Gson gson = new Gson();
                ResponseStatus status = gson.fromJson(result, ResponseStatus.class);

                // The same JSON is mapped twice: ResponseStatus picks the branch and User supplies
                // the session data for an ok status.
                if (status.getStatus().name().equalsIgnoreCase("ok")) {
                    User u = gson.fromJson(result, User.class);

                    String token = u.getToken();
                    long tokenExpiration = u.getTokenExpiration();
                    Timber.i("tokenExpiration: %s", tokenExpiration);
                    // Token, expiration, username and the SIP autoconnection flag are each
                    // committed synchronously before the follow-up requests start.
                    preferences.edit().putString("com.bririno.janus.user", token)
                            .commit();
                    preferences.edit()
                            .putLong("com.bririno.janus.tokenExpiration", tokenExpiration)
                            .commit();
                    Timber.i("username: %s", username);
                    preferences.edit().putString("com.bririno.janus.username", username).commit();
                    preferences.edit().putBoolean("com.bririno.janus.isSIPAutoconnectionEnabled", u.getAutoLoginPbx()).commit();
                    // Builds the PBX config URL from the server URL, so a server URL S gives
                    // S/janus/api/pbx/config, and passes it with the token to AsyncSipCredentials.
                    final String UrlCredentials = String.format("%s/janus/api/pbx/config", Utils.getServerUrl(loginActivity));
                    new AsyncSipCredentials(loginActivity).execute(UrlCredentials, token);
                    new UserAction().getUiSettings(Utils
                            .getServerUrl(loginActivity), Utils
                            .getToken(loginActivity), loginActivity);
                    ServicesFactory fac = new ServicesFactory();
                    fac.getParkingService().getAllSettingsForParking(new JMSCallback<ParkingSettingsResoponseItems>() {
                        @Override
                        protected void onResponse(ParkingSettingsResoponseItems response) {
                            // As in the logged-user check, only the first settings item is used to
                            // cache parkingNameJms; errors from this call are ignored.
                            if (!response.items.isEmpty()) {
                                ParkingSettingResponse res = response.items.get(0).getProperty();
                                preferences.edit().putString("parkingNameJms", res.getValue().getParkingViewName()).commit();
                            }

                        }

                        @Override
                        protected void onErrorResponse(ErrorDetails details) {

                        }
                    });

                } else if (status.getStatus().name().equalsIgnoreCase("error")) {
                    // Statuses other than ok and error reach no branch and show no dialog.
                    JanusError je = gson.fromJson(result, JanusError.class);

                    // A FORCE_LOGIN error opens a confirmation dialog whose close button dismisses
                    // it and retries through UserAction.forceLogin with the saved url and
                    // credentials.
                    if (je.getError(ErrorCode.FORCE_LOGIN) != null) {

                        // Texts are looked up by resource name, so LocalizationManager receives
                        // the full name of the string resource rather than its value.
                        final DialogConfirmation confirm = new DialogConfirmation(loginActivity, R.style.myDialog, LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources().getResourceName(R.string.login_warning_force_login)), LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources().getResourceName(R.string.generic_info)));

                        confirm.show();
                            View button = confirm.findViewById(R.id.dialog_close_button);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirm.dismiss();
                                    new UserAction().forceLogin(url, loginActivity, username, password, domain);

                                }
                            });


                    } else {
                        String msg;
                        // With more than one error all server messages are shown together. With
                        // one, its code selects a localized text in the order invalid credentials,
                        // identity provider, mobile license, generic, falling back to the server
                        // message for any other code.
                        if (je.getErrorsCount() > 1) {
                            msg = je.getMessages();
                        } else {
                            ErrorDetails d = je.getError(ErrorCode.ERROR_INVALID_CREDENTIALS);
                            ErrorDetails d1 = je.getError(ErrorCode.ERROR_IDENTITY_PROVIDER);
                            ErrorDetails d2 = je.getError(ErrorCode.ERROR_LICENSE_MOBILE);
                            ErrorDetails d3 = je.getError(ErrorCode.ERROR_GENERIC);
                            if (d != null) {
                                msg = LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources().getResourceName(R.string.login_warning_invalid_credentials));
                            } else if (d1 != null) {
                                msg = LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources().getResourceName(R.string.login_fail_identityprovider));
                            } else if (d2 != null) {
                                msg = LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources().getResourceName(R.string.login_error_license_mobiledenied));
                            } else if (d3 != null) {
                                msg = LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources().getResourceName(R.string.login_error_generic));
                            } else {
                                msg = je.getMessages();
                            }
                        }
                        ManageDialog.openDialog(msg, loginActivity);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources().getResourceName(R.string.node_status_remote_connection_connection_error)), loginActivity);
            }
        }
    }

}
