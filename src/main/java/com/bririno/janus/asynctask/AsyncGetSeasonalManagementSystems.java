/*
 * Runs a GET request for the seasonal management systems and passes the JSON body to an
 * ActionJournals.Listener. The URL comes in as the first execute argument and is logged before the
 * call, and no loading view is shown.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.actions.ActionJournals;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetSeasonalManagementSystems extends AsyncTask<String, Integer, String> {

    private final Context context;
    private final ActionJournals.Listener listener;

    public AsyncGetSeasonalManagementSystems(ActionJournals.Listener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            Timber.i("url: %s", strings[0]);
            publishProgress();
            result = AsyncTaskUtils.standardConnection(context, false, "GET", strings);
        } catch (Exception e) {
            Timber.e(e);
            // A null body makes onPostExecute report the failure through onActionError.
            // onActionError runs only for a null or empty body.
            result = null;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            boolean error = false;

            // A non-empty body that is not valid JSON makes the JSONObject constructor throw; the
            // catch below logs it, and neither listener method runs.
            if (result != null && !result.isEmpty()) {
                listener.onActionSuccess(new JSONObject(result));
            } else {
                error = true;
            }

            if (error) {
                // The error message passed to the listener is always empty.
                listener.onActionError("");
            }
        } catch (Exception e) {
            Timber.e(e, "Error managing force action response");
        }

    }
}
