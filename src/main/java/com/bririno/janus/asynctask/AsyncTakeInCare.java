/*
 * Requests the take-in-care details for an alarm shown in an AlarmDetailsDialog and passes them to
 * that dialog. The loading overlay is the dialog's loading_dialog RelativeLayout, which is shown
 * and hidden directly rather than through AsyncTaskUtils. On an "ok" reply, item.takeincaredetail
 * is parsed into a TakeInCareDetail and given to setTakeInCaredetail. The marker, any other
 * status, and parsing exceptions all call showTakeInCare(false) instead. A null or empty response
 * opens a connection error dialog and dismisses the alarm dialog. A separate private helper can
 * run take-in-care through ParkingAction, using stored server settings and messageId.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.bririno.janus.Data;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.TakeInCareDetail;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.Properties;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncTakeInCare extends AsyncTask<String, Integer, String> {

    private final AlarmDetailsDialog dialog;
    private final Activity activity;
    /**
     * Passed, together with the stored url and token, to ParkingAction.executeTakeInCare by
     * takeInCare.
     */
    private final String messageId;

    private static final String ERROR = "connection error";

    public AsyncTakeInCare(Activity activity, AlarmDetailsDialog dialog, String messageId) {
        this.activity = activity;
        this.dialog = dialog;
        this.messageId = messageId;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress();
            //standard http connection
            return AsyncTaskUtils.standardConnection(dialog.getActivity(), params);
        } catch (Exception e) {
            Timber.e(e, "error connecting to janus server");
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        RelativeLayout loading = dialog.findViewById(R.id.loading_dialog);
        // Acts only when the overlay is hidden, so repeated progress calls do not raise it again.
        // bringToFront puts it above its sibling views.
        if (loading != null && loading.getVisibility() == View.GONE) {
            loading.setVisibility(View.VISIBLE);
            loading.bringToFront();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        RelativeLayout loading = dialog.findViewById(R.id.loading_dialog);
        // The null check covers layouts that lack the overlay.
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        boolean error = true;
        Properties properties = Data.loadProperties(activity);
        try {

            if (response != null && !response.isEmpty()) {
                Gson gson = new Gson();
                // The marker text is non-empty, so a failed connection reaches the error check
                // below and hides take-in-care, instead of opening the connection dialog.
                if (!response.equalsIgnoreCase(ERROR)) {
                    Timber.i("http callback response: %s", response);
                    final ResponseStatus status = gson.fromJson(response, ResponseStatus.class);
                    if (status.getStatus().name().equalsIgnoreCase("ok")) {
                        error = false;

                        JSONObject jsonObj = new JSONObject(response);
                        Timber.i("http callback response: %s", response);
                        // The nested object is read with get() and re-serialized with toString(),
                        // so Gson parses exactly that sub-object.
                        final TakeInCareDetail takeInCareDetail = gson.fromJson(jsonObj.getJSONObject("item").get("takeincaredetail").toString(), TakeInCareDetail.class);

                        // A null operationType throws here. Since error is already false, the
                        // exception skips setTakeInCaredetail, and the catch hides take-in-care.
                        Timber.i("take in care details: %s", takeInCareDetail.operationType.name());
                        dialog.setTakeInCaredetail(takeInCareDetail);
                    }
                }

                if (error) {
                    dialog.showTakeInCare(false);
                }
            } else {
                // Only a null or empty response reaches this branch, and it closes the whole alarm
                // dialog after showing the message.
                ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), activity);
                dialog.dismiss();
            }

        } catch (Exception e) {
            Timber.e(e, "Error managing take in care response");
            // Any exception, including one thrown after error was cleared, ends with take-in-care
            // hidden.
            dialog.showTakeInCare(false);
        }
    }

    private void takeInCare() {
        //get server url and port
        final SharedPreferences sharedPref = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        final String url = sharedPref.getString("com.bririno.janus.serverUrl", "") + ":" + sharedPref.getString("com.bririno.janus.serverPort", "");
        final String token = sharedPref.getString("com.bririno.janus.user", "");
        new ParkingAction().executeTakeInCare(url, token, messageId, activity, dialog);
    }
}
