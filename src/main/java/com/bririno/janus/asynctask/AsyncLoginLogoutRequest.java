/*
 * Runs a login request off the UI thread and routes the JSON reply either to the next step of the
 * session or to a dialog. doInBackground shows the loading view through publishProgress and hands
 * the params to AsyncTaskUtils.standardConnection. Any exception is turned into the ERROR marker
 * string. onPostExecute hides the loading view and branches on the reply. The marker opens a
 * connection dialog; status ok stores the token in the "Preferences" file and requests UI
 * settings; status error shows the server's messages. A null or empty result offers to open the
 * settings dialog.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.SettingsDialog;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.User;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncLoginLogoutRequest extends AsyncTask<String, Integer, String>
{

	private final Activity loginActivity;
	/**
	 * Marker returned by doInBackground on failure. onPostExecute compares it case-insensitively,
	 * so a server body equal to this text is handled as a connection failure too.
	 */
	private static final String ERROR = "connection_error";

	public AsyncLoginLogoutRequest(Activity loginActivity) {

		this.loginActivity = loginActivity;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
            // publishProgress with no values makes the framework call onProgressUpdate on the UI
            // thread, the only place where the loading view may be touched.
            publishProgress();
			String urlValue = params[0];

				if (!urlValue.startsWith("http://") && !urlValue.startsWith("https://"))
					urlValue = "http://" + urlValue;

            return AsyncTaskUtils.standardConnection(loginActivity, params);

		} catch (Exception e) {
            Timber.e(e);
			return ERROR;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
        AsyncTaskUtils.showLoading(loginActivity.findViewById(R.id.loading));
	}
	
	@Override
    protected void onPostExecute(String result){

        // the response carries the session token, so only its size is logged
        Timber.i("login result length: %d", result != null ? result.length() : 0);

        AsyncTaskUtils.hideLoading(loginActivity.findViewById(R.id.loading));

        GenericDialog dialogGenericExtended;

        // A null or empty result skips the connection-error dialog and takes the settings branch
        // at the bottom.
        if(result != null && !result.isEmpty()) {
            Properties prop = Data.loadProperties(loginActivity);
            if (result.equalsIgnoreCase(ERROR))
                ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), loginActivity);
            else {
                SharedPreferences preferences = loginActivity.getBaseContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                try {
                    // The JSONObject is built only to validate the body. A non-JSON reply throws
                    // JSONException and ends in the localized connection-error dialog. Gson then
                    // maps the same text onto the model classes.
                    new JSONObject(result);
                    Gson gson = new Gson();
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                    // Compares the name of the status enum constant ignoring case, so "OK" and
                    // "ok" constants both match.
                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {

                        String username = preferences.getString("com.bririno.janus.user", "");

                        // The token is stored only when no value exists yet under the user key.
                        // Otherwise Utils.openLoginActivity gets the preferences instead.
                        if (username.isEmpty()) {
                            User user = gson.fromJson(result, User.class);
                            String token = user.getToken();
                            // apply() writes to disk asynchronously but updates the in-memory
                            // SharedPreferences at once, so later reads in this process see the
                            // token.
                            preferences.edit().putString("com.bririno.janus.user", token).apply();

                            Timber.i("username: %s", username);
                            preferences.edit().putString("com.bririno.janus.username", username).apply();
                            // Continues the login flow by asking the server for UI settings, using
                            // the URL and token from Utils.
                            new UserAction().getUiSettings(Utils.getServerUrl(loginActivity), Utils.getToken(loginActivity), loginActivity);
                        } else
                            Utils.openLoginActivity(loginActivity, preferences);

                    } else if (responseStatus.getStatus().name().equalsIgnoreCase("error")) {
                        // An error status reply is parsed a second time as JanusError so that its
                        // messages can be shown.
                        JanusError janusError = gson.fromJson(result, JanusError.class);

                        ManageDialog.openDialog(janusError.getMessages(), loginActivity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The resource name of the string, not its text, is the key passed to
                    // LocalizationManager.
                    ManageDialog.openDialog(LocalizationManager.getLocalizedValue(loginActivity, loginActivity.getResources().getResourceName(R.string.node_status_remote_connection_connection_error)), loginActivity);
                }
            }
        }
        else {
            dialogGenericExtended = null;
            if(loginActivity != null) {
                dialogGenericExtended = ManageDialog.openDialog(LocalizationManager.getLocalizedValue(loginActivity, "generic.info"),
                        LocalizationManager.getLocalizedValue(loginActivity, "settings.security.error"), loginActivity);
                // The click listener needs an effectively final reference to dismiss this dialog
                // from inside onClick.
                GenericDialog finalDialogGenericExtended = dialogGenericExtended;
                dialogGenericExtended.setOkButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full settings dialog first, then closes the info dialog that
                        // led to it.
                        new SettingsDialog(loginActivity, R.style.myDialog, R.layout.complete_settings_dialog, true).show();
                        finalDialogGenericExtended.dismiss();
                    }
                });

                dialogGenericExtended.setCancelButton();
            }
        }
    }

    /**
     * Closes the MenuActivity held in the static field if there is one, stores the token from the
     * reply, and starts a fresh MenuActivity in place of the login activity.
     */
    private void openDashboard(String result,SharedPreferences preferences) {

        Timber.i(" menuActivity: %s", MenuActivity.menuActivity);
        if(MenuActivity.menuActivity!=null) {
            Timber.i("finish activity");
            MenuActivity.menuActivity.finish();
        }
        Gson gson = new Gson();
        User user = gson.fromJson(result,User.class);
        String token = user.getToken();
        preferences.edit().putString("com.bririno.janus.user", token).apply();

        Intent intent = new Intent(loginActivity, MenuActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing task before MenuActivity starts,
        // so Back cannot return to the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginActivity.startActivity(intent);
        loginActivity.finish();  // finish the activity

	}

}
