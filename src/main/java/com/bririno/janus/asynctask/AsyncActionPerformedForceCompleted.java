/*
 * Posts a force-complete request for one performed action and, on an ok status, removes that
 * action from the MenuActivity's performed-action list, refreshes its adapter and label, and
 * passes a success message to the confirmation dialog. Any other non-empty result passes the error
 * message to the same dialog, and an empty result dismisses it.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.DialogConfirmation;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import timber.log.Timber;

public class AsyncActionPerformedForceCompleted extends AsyncTask<String, Integer, String> {

    private final MenuActivity activity;
    private static final String ERROR = "connection error";
    private final Long actionId;
    private final DialogConfirmation dialog;

    public AsyncActionPerformedForceCompleted(MenuActivity activity, Long actionId, DialogConfirmation dialog) {
        this.activity = activity;
        this.actionId = actionId;
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground(String... p) {
        try {
            this.publishProgress();
            // Every exception becomes the ERROR sentinel, which onPostExecute turns into the error
            // message.
            return AsyncTaskUtils.standardConnectionPOST(this.activity, p);

        } catch (final Exception e) {

            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        View view = this.dialog.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(view);
    }

    @Override
    protected void onPostExecute(final String result) {
        View view = this.dialog.findViewById(R.id.loading);
        AsyncTaskUtils.hideLoading(view);

        try {
            if ((result != null) && !result.isEmpty()) {
                // error starts true so that both the ERROR sentinel and a non-ok status fall
                // through to the error message below.
                boolean error = true;
                if (!result.equalsIgnoreCase(ERROR)) {
                    final Gson gson = new Gson();
                    Timber.i("http callback response: %s", result);

                    final ResponseStatus t = gson.fromJson(result, ResponseStatus.class);
                    if (t.getStatus().name().equalsIgnoreCase("ok")) {
                        error = false;

                        //Remove action Id from Performed Action list
                        activity.getActionPerformedCode().removeAction(actionId);
                        // The action is removed before notifyDataSetChanged so the adapter redraws
                        // without it, then the label is updated from the new list.
                        activity.getPerformedActionListAdapter().notifyDataSetChanged();
                        activity.manageActionPerformedLabel();

                        String okMsg = LocalizationManager.getLocalizedValue(activity, "performing_action.force_completed_success");
                        dialog.hideOkButton(okMsg);
                    }

                }
                if (error) {
                    String errMsg = LocalizationManager.getLocalizedValue(activity, "performing_action.force_completed_error");
                    dialog.hideOkButton(errMsg);
                }

            } else {
                this.dialog.dismiss();
            }

        } catch (final Exception e) {
            // Parse failures, such as a body that is not JSON, are only logged and leave the
            // dialog as it was.
            Timber.e(e, "Error managing take in care response");
        }

    }
}
