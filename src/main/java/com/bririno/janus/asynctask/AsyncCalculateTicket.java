/*
 * Runs a GET request off the main thread to get the cost of a lost ticket and passes it back to
 * the lost-ticket dialog. doInBackground shows the dialog's loading view through publishProgress,
 * then hands the caller's params to AsyncTaskUtils.standardConnection. Any exception becomes the
 * string "error". onPostExecute hides the loader and parses the reply with Gson. On an "ok" status
 * it gives the TicketCost found under item.LostTicketCost, together with the stored reason, to the
 * dialog; any other outcome opens an error dialog on the activity.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ExtendedLostTicketDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.TicketCost;
import com.faac.jms.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncCalculateTicket extends AsyncTask<String, Integer, String> {

    private final MenuActivity activity;

    /**
     * Not sent in the request; it is handed back unchanged with the computed cost to
     * setCalculatedTicket.
     */
    private final String reason;

    private final ExtendedLostTicketDialog dialog;



    public AsyncCalculateTicket(MenuActivity activity, ExtendedLostTicketDialog dialog, String reason) {
        this.activity = activity;
        this.dialog = dialog;
        this.reason = reason;
    }



    @Override
    protected String doInBackground(String... params) {
        try {
            // Called with no values only to make onProgressUpdate run on the UI thread, so the
            // spinner appears before the blocking call.
            publishProgress();
            return AsyncTaskUtils.standardConnection(dialog.getContext(), false, "GET", params);
        } catch (final Exception e) {
            // Sentinel that onPostExecute checks case-insensitively; it is treated the same as a
            // null or empty reply.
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
        try {
            boolean err = false;
            Gson gson = new Gson();
            if(result != null && !result.isEmpty() && !result.equalsIgnoreCase("error")) {
                // Built before the Gson parse so that a non-JSON body throws into the catch block;
                // the same object is reused below for the nested lookup.
                JSONObject jsonResult = new JSONObject(result);
                Timber.i("http callback response: %s", result);
                ResponseStatus status = gson.fromJson(result, ResponseStatus.class);
                if (status.getStatus().name().equalsIgnoreCase("ok")) {
                    // getJSONObject throws if either "item" or "LostTicketCost" is missing, which
                    // sends control to the generic error dialog in the catch block.
                    JSONObject ticketCostJson = jsonResult.getJSONObject("item").getJSONObject("LostTicketCost");
                    TicketCost ticketCost = gson.fromJson(ticketCostJson.toString(), TicketCost.class);
                    dialog.setCalculatedTicket(ticketCost, reason);
                } else {
                    JanusError error = gson.fromJson(result, JanusError.class);
                    // Only the first server error message is shown; a non-ok reply with no errors
                    // falls back to the generic action error.
                    if(error.getErrorsCount() > 0){
                        ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_error)), error.getErrors().get(0).message, activity);
                    }
                    else err = true;
                }
            }
            else err = true;

            if(err)
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action)), activity);

        } catch (Exception e) {
            Timber.e(e, "Error managing calculate ticket response");
            ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action)), activity);
        }
    }

}
