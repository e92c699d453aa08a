/*
 * Sends an uncached GET for the ticket-issue action started from an ExtendedLostTicketDialog and
 * shows the outcome in a popup on the owning MenuActivity. The dialog supplies the request context
 * and hosts the loading view, which is shown from doInBackground through publishProgress and
 * hidden first in onPostExecute. An OK status dismisses the dialog and shows an info popup. A
 * non-OK body that lists errors shows the first error message. Every other case, including any
 * exception while parsing, shows a generic action-error popup.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ExtendedLostTicketDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ResponseCustomAction;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncTicketIssue extends AsyncTask<String, Integer, String> {

    private final MenuActivity activity;
    private final ExtendedLostTicketDialog dialog;

    public AsyncTicketIssue(MenuActivity activity, ExtendedLostTicketDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress();
            // Any exception, including a bad stored port, becomes "error", which onPostExecute
            // treats like an empty result.
            return AsyncTaskUtils.standardConnection(dialog.getContext(), false, "GET", params);
        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        AsyncTaskUtils.showLoading(dialog.findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(dialog.findViewById(R.id.loading));
        // Stays true unless a success or server-error popup was shown, so the generic error popup
        // opens only when no other popup did.
        boolean needIssueError = true;
        try {
            if (result != null && !result.isEmpty() && !result.equalsIgnoreCase("error")) {
                JSONObject responseJson = new JSONObject(result);
                Gson gson = new Gson();
                Timber.i("http callback response: %s", result);

                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                if (responseStatus.getStatus().name().equalsIgnoreCase("OK")) {
                    // The outcome sits under item.ResponseCustomAction; a missing key throws
                    // JSONException, and the catch below then shows the generic error popup.
                    JSONObject itemJson = responseJson.getJSONObject("item");
                    JSONObject responseCustomActionJson = itemJson.getJSONObject("ResponseCustomAction");
                    ResponseCustomAction responseCustomAction = gson.fromJson(responseCustomActionJson.toString(), ResponseCustomAction.class);
                    // The localized text is looked up by the resource's full name from
                    // getResourceName, not by its string value.
                    String popupHeader = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_info));
                    // Only a custom-action status of OK gets the success text; otherwise the info
                    // popup opens with an empty body, and the dialog is still dismissed.
                    String popupBody = ResponseCustomAction.Status.OK.equals(responseCustomAction.getStatus()) ? LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_issue_success)) : "";
                    dialog.dismiss();
                    ManageDialog.openDialog(popupHeader, popupBody, activity);
                    needIssueError = false;
                } else {
                    JanusError janusError = gson.fromJson(result, JanusError.class);
                    // Only the first server error message is shown; a non-OK body with no errors
                    // falls through to the generic popup.
                    if (janusError.getErrorsCount() > 0) {
                        String popupHeader = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_error));
                        String popupBody = janusError.getErrors().get(0).message;
                        ManageDialog.openDialog(popupHeader, popupBody, activity);
                        needIssueError = false;
                    }
                }
            }
            if (needIssueError) {
                String popupHeader = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action));
                ManageDialog.openDialog(popupHeader, activity);
            }
        } catch (Exception e) {
            Timber.e(e, "Error managing ticket issue response");
            // Showing the fallback popup is itself guarded, so a failure there is only logged and
            // never escapes onPostExecute.
            try {
                String popupHeader = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action));
                ManageDialog.openDialog(popupHeader, activity);
            } catch (Exception ex) {
                Timber.e(ex, "Error showing ticket issue error dialog");
            }
        }
    }
}
