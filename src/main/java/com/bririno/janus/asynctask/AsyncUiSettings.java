/*
 * Runs a GET off the UI thread and parses the JSON reply on the UI thread. The first item's
 * "property" object becomes a UiSettings, which is stored on the application object. The user
 * profile is then requested even if the settings could not be read. The loading view is shown
 * through publishProgress and hidden as soon as the result arrives.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.model.UiSettings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.faac.jms.R;

import timber.log.Timber;

/**
 * Loads the tenant's UI settings (e.g. which GMT the times are shown in), then the user profile,
 * which goes on to the dashboard.
 */
public class AsyncUiSettings extends AsyncTask<String, Integer, String> {

    private static final String PROPERTY = "property";

    private final Activity activity;

    public AsyncUiSettings(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // With no values, this still makes onProgressUpdate run on the UI thread, so the
            // spinner appears while the request runs on the worker thread.
            publishProgress();
            return AsyncTaskUtils.standardConnection(activity, false, "GET", params);
        } catch (Exception e) {
            Timber.e(e, "Error getting the ui settings");
            // This sentinel is not a JSON object, so the parsing in onPostExecute throws and is
            // caught. The settings stay as they were, and the user load still runs.
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        AsyncTaskUtils.showLoading(activity.findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));
        try {
            JsonObject response = JsonParser.parseString(result).getAsJsonObject();
            if ("ok".equalsIgnoreCase(response.get("status").getAsString())) {
                // Only the first element of "items" is read. An empty array, or a missing "items"
                // or "status", throws into the catch below.
                UiSettings settings = new Gson().fromJson(response.getAsJsonArray("items").get(0).getAsJsonObject().get(PROPERTY), UiSettings.class);
                ((ApplicationContext) activity.getApplicationContext()).setSettings(settings);
            }
        } catch (Exception e) {
            Timber.e(e, "Error reading the ui settings");
        }
        // Sits outside the try, so the user profile is requested whether the settings were read or
        // not.
        new UserAction().getUser(Utils.getServerUrl(activity), Utils.getToken(activity), activity);
    }
}
