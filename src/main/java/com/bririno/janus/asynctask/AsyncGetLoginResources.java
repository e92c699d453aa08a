/*
 * Downloads the localized text resources used at login and caches each code-value pair through
 * LocalizationManager before notifying the UserAction listener. The request runs in
 * doInBackground. The R.id.loading view is shown from onProgressUpdate and hidden first in
 * onPostExecute, where the parsing happens on the UI thread.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.LocalizedResource;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetLoginResources extends AsyncTask<String, Integer, String> {

    private final Activity activity;
    private final UserAction.Listener listener;
    /**
     * Key that wraps each element of the "items" array.
     */
    private static final String LOCALIZED_RESOURCE = "localizedresource";

    public AsyncGetLoginResources(Activity activity, UserAction.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress();
            return AsyncTaskUtils.standardConnection(activity, params);
        } catch (Exception e) {
            // Any exception becomes "error", which leads to the connection error dialog.
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        AsyncTaskUtils.showLoading(activity.findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));
        // A null or empty body ends the task with no callback and no dialog.
        if (result != null && !result.isEmpty()) {
            Properties props = Data.loadProperties(activity);
            boolean showError = true;

            Timber.i("result: %s", result);

            try {
                if (!result.equalsIgnoreCase("error")) {
                    JSONObject msg = new JSONObject((result));
                    Gson gson = new Gson();
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        JSONArray items = msg.getJSONArray("items");
                        List<LocalizedResource> locResList = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            Timber.i("-- %s", items.getJSONObject(i).toString());
                            LocalizedResource res = gson.fromJson(items.getJSONObject(i).getJSONObject(LOCALIZED_RESOURCE).toString(), LocalizedResource.class);
                            locResList.add(res);
                            // Each item is cached as it is parsed, so if a later item fails, the
                            // earlier ones stay cached.
                            LocalizationManager.cacheLocalizedString(activity, res.code, res.value);
                        }
                        // The listener gets the raw body string rather than the parsed list, and a
                        // null listener is allowed.
                        if (listener != null)
                            listener.onActionSuccess(result);
                        showError = false;
                    }
                }
                // Reached with showError still set for an "error" body or a non-ok status.
                if (showError) {
                    ManageDialog.openDialog(props.getProperty("error_connection", "Connection Error"), activity);
                }
            } catch (Exception e) {
                // Exceptions during parsing are only logged; no dialog and no listener call
                // follow.
                Timber.e(e, "Error managing action parameters response");
            }
        }
    }
}
