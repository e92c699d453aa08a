/*
 * Marks an alarm as taken in care with a PUT request started from the alarm details dialog, and
 * shows progress in that dialog's loading view. A successful reply closes the details dialog and
 * opens a confirmation titled with the take-in-care label. A failed request, an error sentinel, or
 * a non-ok status leaves the details dialog open and shows a connection-error message under the
 * same title. A null or empty reply just closes the details dialog. Exceptions thrown while
 * parsing the reply are caught and lead to the same error dialog.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import timber.log.Timber;

public class AsyncExecuteTakeInCare extends AsyncTask<String, Integer, String> {

    /**
     * Returned by doInBackground on exceptions; onPostExecute also accepts the plain "error"
     * string as a failure.
     */
    private final static String ERROR = "connection error";

    private final Activity activity;

    private final AlarmDetailsDialog dialog;

    private final String messageId;



    /**
     * The extra param is only logged; the request URL still comes from the arguments given to
     * execute.
     */
    public AsyncExecuteTakeInCare(Activity activity, AlarmDetailsDialog dialog, String messageId, String param) {
        Timber.i("execute take in care");
        this.activity = activity;
        this.dialog = dialog;
        this.messageId = messageId;

        Timber.i("param: %s", param);
    }

    public AsyncExecuteTakeInCare(Activity activity, AlarmDetailsDialog dialog, String messageId) {
        Timber.i("execute take in care");
        this.activity = activity;
        this.dialog = dialog;
        this.messageId = messageId;
    }



    @Override
    protected String doInBackground(String... param) {
        try {
            publishProgress();
            // The activity serves as the context for the request; the caller's params are
            // forwarded unchanged.
            return AsyncTaskUtils.connectionPUT(activity, null, param);
        } catch (final Exception e) {
            Timber.e(e, "error connecting to janus server");
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        final View loading = dialog.findViewById(R.id.loading);
        // The null check avoids a crash if the dialog layout has no loading view; bringToFront
        // draws it above its siblings.
        if (loading != null) {
            Timber.i("show loading");
            if (loading.getVisibility() == View.GONE || loading.getVisibility() == View.INVISIBLE) {
                loading.setVisibility(View.VISIBLE);
                loading.bringToFront();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        final View loading = dialog.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        try {
            boolean err = false;
            // A null or empty reply closes the details dialog without showing any message.
            if (result == null || result.isEmpty()) {
                dialog.dismiss();
                return;
            } else if ((result.equalsIgnoreCase(ERROR) || result.equalsIgnoreCase("error"))) {
                err = true;
                Timber.e("Error 2 callback response: %s", result);
            } else {
                final Gson gson = new Gson();
                Timber.i("http callback response: %s", result);
                // A non-JSON body, or a reply without a status, throws here and ends in the catch
                // block's error dialog.
                final ResponseStatus status = gson.fromJson(result, ResponseStatus.class);
                if (status.getStatus().name().equalsIgnoreCase("ok")) {
                    Timber.i("take in care ok");
                    // Dismissed before the confirmation opens, so the confirmation appears on the
                    // activity alone.
                    dialog.dismiss();
                    ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care)),
                            LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.alarm_succesfully_take_in_care)), activity);
                }
                else {
                    err = true;
                    Timber.e("Error 1 callback response: %s", result);
                }
            }

            // Reached for both the sentinels and a non-ok status; the details dialog stays open,
            // so the user can retry.
            if(err)
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care)),
                        LocalizationManager.getLocalizedValue(activity, "generic.message.error_connection"), activity);

        } catch (Exception e) {
            Timber.e(e, "Error managing take in care response");
            ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care)),
                    LocalizationManager.getLocalizedValue(activity, "generic.message.error_connection"), activity);
        }
    }
}
