/*
 * Clears all alarms of a parking tree node with a PUT request and reports the outcome in dialogs.
 * While the request runs, it shows the ClearAllAlarmsDialog's own loader if a dialog was given, or
 * the activity's loading view otherwise. onPostExecute maps the reply to a message. A null or
 * empty reply returns silently. The "error" sentinel and unparseable replies show a connection
 * error. An "ok" status shows a success message naming the node. "unpermitted" shows a
 * no-permission message. An "error" status that carries ERROR_CONNECTOR shows a connector message.
 * Any other status shows the generic connection error.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.dialog.ClearAllAlarmsDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ErrorCode;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Properties;

import timber.log.Timber;

public class AsyncClearAllAlarms extends AsyncTask<String, Integer, String> {

    private final Activity context;

    private final ClearAllAlarmsDialog dialog;

    /**
     * Only its name is used, to fill the success message.
     */
    private final ParkingTreeNode node;



    public AsyncClearAllAlarms(Activity context, ParkingTreeNode node, ClearAllAlarmsDialog dialog) {
        this.context = context;
        this.node = node;
        this.dialog = dialog;
    }



    @Override
    protected String doInBackground(String... param) {
        try {
            publishProgress();
            // param[0] is the request URL; an empty param array throws here and becomes the
            // "error" sentinel.
            Timber.d("url: %s", param[0]);
            return AsyncTaskUtils.connectionPUT(context, null, param);
        } catch (final Exception e) {
            Timber.e(e, "error connecting to janus server");
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        final View loading = context.findViewById(R.id.loading);
        if (dialog != null)
            dialog.showLoader(true);
        else
            AsyncTaskUtils.showLoading(loading);
    }

    @Override
    protected void onPostExecute(String result) {
        // Looked up even when a dialog is present, because only one of the two loaders is toggled
        // below.
        final View loading = context.findViewById(R.id.loading);

        if (dialog != null)
            dialog.showLoader(false);
        else
            AsyncTaskUtils.hideLoading(loading);

        // Used as-is only if the loaded properties lack the "error_connection" key.
        String message = "Connection Error";
        if (result == null || result.isEmpty()) {
            // Returns before the dialog is dismissed, so for an empty reply the dialog stays open
            // and no message appears.
            return;
        }
        Timber.i("result: %s", result);

        Properties prop = Data.loadProperties(context);
        message = prop.getProperty("error_connection", message);
        // The dialog is closed before any result dialog opens, whatever the outcome.
        if (dialog != null)
            dialog.dismiss();
        if (result.equalsIgnoreCase("error")) {
            ManageDialog.openDialog(message, context);
        } else {
            final Gson gson = new Gson();
            ResponseStatus status;
            try {
                status = gson.fromJson(result, ResponseStatus.class);
            } catch (final JsonParseException e) {
                Timber.e(e, "invalid response from janus server");
                // A parse failure leaves status null, so it is handled like a reply without a
                // status.
                status = null;
            }
            if (status == null || status.getStatus() == null) {
                ManageDialog.openDialog(message, context);
                return;
            }
            if (status.getStatus().name().equalsIgnoreCase("ok")) {
                ManageDialog.openDialog(String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_clear_success)),
                        node.name), context);
            } else {
                // Default message for non-ok statuses; the branches below replace it only for
                // "unpermitted" or a connector error.
                message = LocalizationManager.getLocalizedValue(context, "generic.message.error_connection");
                if (status.getStatus().name().equalsIgnoreCase("unpermitted"))
                    message = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_clear_no_premission));
                else if (status.getStatus().name().equalsIgnoreCase("error")) {
                    if (status.errors != null)
                        for (com.bririno.janus.model.Error e : status.errors) {
                            // The first ERROR_CONNECTOR entry settles the message and the break
                            // stops the scan; errors with other codes keep the default.
                            if (ErrorCode.ERROR_CONNECTOR.equals(e.code)) {
                                message = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_clear_error_connector));
                                break;
                            }
                        }
                }
                ManageDialog.openDialog(message, context);
            }
        }
    }
}
