/*
 * Sends a PUT request in the background and, if the server answers with an "ok" status, continues
 * the reporting flow by asking ReportingAction for the report parameters of the given group and
 * template. The context must be a MenuActivity, because the progress and result handlers cast it
 * to find the loading view. Every failure path hides the loader, and most show a localized
 * connection-error dialog. On the "ok" path this class leaves the loader showing and passes
 * control to ReportingAction with the stored server URL and token.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ReportingAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncCheckUserProperties extends AsyncTask<String, Integer, String> {

    private static final String TEMPLATE_PARAMETER = "templateparameter";

    private final Context context;

    private final JasperResource group;

    private final JasperResource template;



    public AsyncCheckUserProperties(Context context, JasperResource group, JasperResource template) {
        this.context = context;
        this.group = group;
        this.template = template;
    }



    @Override
    protected String doInBackground(String... param) {
        try {
            publishProgress();
            // The caller's param varargs are forwarded unchanged; any exception is logged and
            // turned into the "error" sentinel.
            return AsyncTaskUtils.connectionPUT(context, null, param);
        } catch (final Exception e) {
            Timber.e(e, "error connecting to janus server");
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        // The cast throws ClassCastException if the task was built with a context that is not a
        // MenuActivity.
        final MenuActivity activity = (MenuActivity) context;

        final View loading = activity.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(loading);
    }

    @Override
    protected void onPostExecute(String result) {

        // Looked up once and reused by every failure branch below.
        final String message = LocalizationManager.getLocalizedValue(context, "generic.message.error_connection");
        // A null or empty reply only hides the loader; no dialog is shown.
        if (result == null || result.isEmpty()) {
            final View loading = ((MenuActivity) context).findViewById(R.id.loading);
            AsyncTaskUtils.hideLoading(loading);
        } else if (result.equalsIgnoreCase("error")) {

            final View loading = ((MenuActivity) context).findViewById(R.id.loading);
            AsyncTaskUtils.hideLoading(loading);
            ManageDialog.openDialog(message, context);
        } else {
            try {
                Timber.i("result: %s", result);
                // throws JSONException if the response is not valid JSON
                final JSONObject jsonObjectReport = new JSONObject(result);
                final Gson gson = new Gson();

                // The status name is compared case-insensitively, so a status enum named OK or ok
                // both take the success branch.
                final ResponseStatus status = gson.fromJson(result, ResponseStatus.class);
                if (status.getStatus().name().equalsIgnoreCase("ok")) {
                    final ReportingAction reportingAction = new ReportingAction();
                    // The loader is not hidden in this branch; the next request starts while it is
                    // still showing.
                    reportingAction.getReportParameters(Utils.getServerUrl(context), Utils.getToken(context), context, group, template);
                } else {
                    final View loading = ((MenuActivity) context).findViewById(R.id.loading);
                    AsyncTaskUtils.hideLoading(loading);
                    ManageDialog.openDialog(message, context);
                }
            } catch (JSONException e) {
                // Only a JSONException from the parse above reaches this handler; it hides the
                // loader and shows the same connection-error message.
                final View loading = ((MenuActivity) context).findViewById(R.id.loading);
                AsyncTaskUtils.hideLoading(loading);
                Timber.e(e, "Error managing server response");
                ManageDialog.openDialog(message, context);
            }
        }
    }
}
