/*
 * Sends a PUT off the UI thread and turns the reply into a dialog on the UI thread. The "error"
 * sentinel gives a connection-error message. An ok JSON status closes the given dialog and reports
 * success. Any other reply reports failure. A null or empty reply only hides the loading view.
 * That view is taken from the dialog's layout when it has one, otherwise from the activity.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.Properties;

import timber.log.Timber;

/**
 * PUTs a counter change (counter/update) and reports the outcome; on success the counter dialog
 * closes. Run with (url, token).
 */
public class AsyncUpdateCounter extends AsyncTask<String, Integer, String> {

    private final MenuActivity activity;

    private final AlarmDetailsDialog dialog;

    public AsyncUpdateCounter(MenuActivity activity, AlarmDetailsDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground(String... param) {
        try {
            // Triggers onProgressUpdate on the UI thread, so the loading view shows while the PUT
            // runs.
            publishProgress();
            Timber.d("url: %s", param[0]);
            return AsyncTaskUtils.connectionPUT(activity, null, param);
        } catch (final Exception e) {
            Timber.e(e, "error connecting to janus server");
            // Matched ignoring case in onPostExecute, where it leads to the connection-error
            // dialog instead of JSON parsing.
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        AsyncTaskUtils.showLoading(loading());
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(loading());
        // Nothing to report: no dialog opens, and the counter dialog stays open.
        if (result == null || result.isEmpty()) {
            return;
        }
        Timber.i("result: %s", result);

        Properties prop = Data.loadProperties(activity);
        if (result.equalsIgnoreCase("error")) {
            ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), activity);
            return;
        }
        final ResponseStatus status = new Gson().fromJson(result, ResponseStatus.class);
        // The status enum's name is compared to "ok" ignoring case. A missing status, or a reply
        // that parses to null, falls to the failure dialog.
        if (status != null && status.getStatus() != null && status.getStatus().name().equalsIgnoreCase("ok")) {
            // The dialog is optional; without one, only the success message is shown.
            if (dialog != null)
                dialog.dismiss();
            ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_successfully_executed)), activity);
        } else {
            ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action)), activity);
        }
    }

    /**
     * Prefers the dialog's loading view. It falls back to the activity's when there is no dialog
     * or the dialog lacks R.id.loading.
     */
    private View loading() {
        View loading = dialog != null ? dialog.findViewById(R.id.loading) : null;
        return loading != null ? loading : activity.findViewById(R.id.loading);
    }
}
