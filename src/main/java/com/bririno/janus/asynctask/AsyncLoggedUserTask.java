/*
 * Checks the stored login against the server and reacts on the UI thread. doInBackground delegates
 * the request to AsyncTaskUtils.standardConnection and turns any exception into the
 * connection_error sentinel. onPostExecute hides the loading view. On the sentinel it either
 * clears a stored token and shows the settings or error dialog, or sends the user to the login
 * screen. On an ok status it fetches parking settings to cache the parking view name and requests
 * the server version.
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
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.SettingsDialog;
import com.bririno.janus.login.LoginActivity;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.response.ParkingSettingResponse;
import com.bririno.janus.services.parking.response.ParkingSettingsResoponseItems;
import com.faac.jms.R;
import com.google.gson.Gson;

import timber.log.Timber;

public class AsyncLoggedUserTask extends AsyncTask<String, Integer, String> {
    private final Activity activity;
    private static final String ERROR = "connection_error";

    public AsyncLoggedUserTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            // Triggers onProgressUpdate so the loading view appears before the blocking request.
            publishProgress();
            return AsyncTaskUtils.standardConnection(activity, args);
        } catch (Exception e) {
            Timber.e(e, "Error retrieving user information");
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... params) {
        final View loading = activity.findViewById(R.id.loading);
        if (loading != null && loading.getVisibility() == View.GONE) {
            loading.setVisibility(View.VISIBLE);
            loading.bringToFront();
        }
    }

    @Override
    protected void onPostExecute(final String result) {
        try {

            final View loading = activity.findViewById(R.id.loading);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

            // An empty result returns after hiding the loading view, with no dialog or navigation.
            if (result == null || result.isEmpty()) {
                return;
            }

            SharedPreferences preferences = activity.getBaseContext()
                    .getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            Data.loadProperties(activity);

            // On the sentinel the branch depends on whether a token is stored under
            // com.bririno.janus.user: a stored token is cleared, while an empty one means there is
            // no session and leads to the login screen.
            if (result.equalsIgnoreCase(ERROR)) {

                if (!preferences.getString("com.bririno.janus.user", "").isEmpty()) {
                    // apply writes to disk asynchronously, but the in-memory value is empty at
                    // once for later reads in this process.
                    preferences.edit()
                            .putString("com.bririno.janus.user", "").apply();
                    SharedPreferences sp = activity.getSharedPreferences(
                            "Preferences", Context.MODE_PRIVATE);

                    // Both lookups read the same Preferences file; firstLaunch defaults to true
                    // when never written, so a fresh install gets the settings dialog with its
                    // cancel button unclickable and greyed out.
                    if (sp.getBoolean("com.bririno.janus.firstLaunch", true)) {
                        SettingsDialog d = new SettingsDialog(activity);
                        View cancel = d.findViewById(R.id.cancel);
                        cancel.setClickable(false);
                        cancel.setBackgroundColor(activity.getResources()
                                .getColor(R.color.grey_login_over));
                        d.show();

                    } else {
                        ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, "generic.message.error_connection"), activity);

                    }
                } else {
                    // activityState is reset before redirecting; the redirect is skipped on
                    // LoginActivity so the login screen does not open itself again.
                    MenuActivity.activityState = "";
                    if (!(activity instanceof LoginActivity)) {
                        Utils.openLoginActivity(activity, preferences);
                    }
                }

            } else {

                try {
                    Gson gson = new Gson();
                    ResponseStatus status = gson.fromJson(result, ResponseStatus.class);
                    // Only an ok status triggers follow-up calls; any other status, or a parse
                    // failure caught below, ends with just a log entry or nothing.
                    if (status.getStatus().name().equalsIgnoreCase("ok")) {
                        ServicesFactory fac = new ServicesFactory();
                        fac.getParkingService().getAllSettingsForParking(new JMSCallback<ParkingSettingsResoponseItems>() {
                            @Override
                            protected void onResponse(ParkingSettingsResoponseItems response) {
                                // Only the first settings item is used; its parking view name is
                                // cached under parkingNameJms with commit, and an empty list
                                // leaves the cached value as it was.
                                if (!response.items.isEmpty()) {
                                    ParkingSettingResponse res = response.items.get(0).getProperty();
                                    preferences.edit().putString("parkingNameJms", res.getValue().getParkingViewName()).commit();
                                }
                            }

                            @Override
                            protected void onErrorResponse(ErrorDetails details) {
                                Timber.d("errpre");
                            }
                        });
                        new RequestAction().getServerVersion(Utils
                                .getServerUrl(activity), activity);

                    }
                } catch (Exception e) {
                    Timber.e(e, "Error parsing user informations");
                }
            }
        } catch (Exception e){
            Timber.e(e);
        }
    }
}
