/*
 * Runs a GET request for a forced action started from a dialog, and takes its context from that
 * dialog. The dialog's loading view shows while the request is running. If the reply has an "ok"
 * status, the dialog is dismissed and a success message titled with the force-exit label opens on
 * the dialog's owner activity. Any other outcome opens an error message on the owner activity.
 * That message is the generic action error, or a specific one when the JanusError reply contains
 * ERROR_OPERATION_NOT_SUPPORTED.
 */
package com.bririno.janus.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.GeoAction;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ErrorCode;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncForceAction extends AsyncTask<String, Integer, String> {

    private final Context context;

    private final Dialog dialog;

    private GeoAction.Listener listener;


    public AsyncForceAction(Dialog dialog) {
        // The dialog must not be null, since both the context and the loading view come from it.
        this.context = dialog.getContext();
        this.dialog = dialog;
    }


    @Override
    protected String doInBackground(String... param) {
        try {
            // param[0] is the URL; an empty param array throws and becomes the "error" sentinel.
            Timber.i("url: %s", param[0]);
            publishProgress();
            return AsyncTaskUtils.standardConnection(context, false, "GET", param);
        } catch (final Exception e) {
            Timber.e(e);
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        final View loading = dialog.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(loading);
    }

    @Override
    protected void onPostExecute(String result) {
        final View loading = dialog.findViewById(R.id.loading);
        AsyncTaskUtils.hideLoading(loading);
        // Default failure text; only the operation-not-supported case below replaces it.
        String message = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.action_error_performing_action));
        try {
            boolean err = false;
            Gson gson = new Gson();
            if(result != null && !result.isEmpty() && !result.equalsIgnoreCase("error")) {
                // throws if the response is not valid JSON
                JSONObject jsonResult = new JSONObject(result);
                Timber.i("http callback response: %s", result);
                ResponseStatus status = gson.fromJson(result, ResponseStatus.class);
                if (status.getStatus().name().equalsIgnoreCase("ok")) {
                    dialog.dismiss();
                    ManageDialog.openDialog(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.action_force_exit)),
                            LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.action_successfully_executed)), dialog.getOwnerActivity());
                } else {
                    err = true;
                    JanusError error = gson.fromJson(result, JanusError.class);
                    // getError finds a matching entry by code; without one, the generic action
                    // error is kept.
                    if(error.getError(ErrorCode.ERROR_OPERATION_NOT_SUPPORTED) != null){
                            message = LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.error_operation_not_supported));
                    }
                }
            }
            else err = true;

            // A null, empty or "error" reply, or any non-ok status, reaches this dialog.
            if(err)
                ManageDialog.openDialog(message, dialog.getOwnerActivity());

        } catch (Exception e) {
            Timber.e(e, "Error managing force action response");
            ManageDialog.openDialog(message, dialog.getOwnerActivity());
        }
    }
}
