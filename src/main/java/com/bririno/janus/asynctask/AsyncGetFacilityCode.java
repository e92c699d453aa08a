/*
 * Fetches operation data with GET and either passes the response JSON to a listener or reads
 * item.operationjoin.facilityCode and writes it into an ExtendedLostTicketDialog. The optional
 * dialog also hosts the loading view. An error dialog opens when the result is null, empty, the
 * error sentinel or has a non-ok status.
 */
package com.bririno.janus.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.dialog.ExtendedLostTicketDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.OperationJoin;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetFacilityCode extends AsyncTask<String, Integer, String> {

    /**
     * Sentinel returned on any request failure and matched ignoring case.
     */
    private static final String ERROR = "connection error";

    private Dialog dialog;
    private Context context;
    private ParkingAction.Listener listener;

    /**
     * The context comes from the dialog, so a null dialog leaves it null.
     */
    public AsyncGetFacilityCode(ExtendedLostTicketDialog dialog) {
        this.dialog = dialog;
        if (dialog != null) {
            this.context = dialog.getContext();
        }
    }
    
    public AsyncGetFacilityCode(ExtendedLostTicketDialog dialog, ParkingAction.Listener listener) {
        this.dialog = dialog;
        if (dialog != null) {
            this.context = dialog.getContext();
        }
        this.listener = listener;
    }
    
    /**
     * The dialog may be any Dialog; the facility code is written only when it is an
     * ExtendedLostTicketDialog.
     */
    public AsyncGetFacilityCode(Context context, ParkingAction.Listener listener, Dialog dialog) {
        this.dialog = dialog;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            this.publishProgress();
            return AsyncTaskUtils.standardConnection(context, false, "GET", arg0);
        } catch (Exception e) {
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (dialog != null) {
            AsyncTaskUtils.showLoading(dialog.findViewById(R.id.loading));
        }
    }

    @Override
    protected void onPostExecute(String result) {

        if (dialog != null) {
            AsyncTaskUtils.hideLoading(dialog.findViewById(R.id.loading));
        }

        // Stays true unless an ok status is reached, so every other outcome falls through to the
        // error dialog.
        boolean error = true;

        try {
            if (result != null && !result.isEmpty() && !ERROR.equalsIgnoreCase(result)) {
                JSONObject responseJSON = new JSONObject(result);
                Gson gson = new Gson();
                Timber.i("http callback response: %s", result);
                ResponseStatus response = gson.fromJson(result, ResponseStatus.class);
                if (response.getStatus().name().equalsIgnoreCase("ok")) {
                    if (listener != null) {
                        listener.onActionSuccess(responseJSON);
                    } else {
                        String facilityCode = "";
                        if(responseJSON.has("item")) {
                            JSONObject operationJoinJson = responseJSON.getJSONObject("item").getJSONObject("operationjoin");
                            OperationJoin operationJoin = gson.fromJson(operationJoinJson.toString(), OperationJoin.class);
                            // A response without item, a null operation join or a null code all
                            // give an empty facility code.
                            facilityCode = operationJoin == null || operationJoin.facilityCode == null ? "" : operationJoin.facilityCode;
                        }
                        
                        if (dialog instanceof ExtendedLostTicketDialog) {
                            ((ExtendedLostTicketDialog) dialog).setFacilityCode(facilityCode);
                        }
                    }
                    error = false;
                }
            }

            if (error) {
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(context, context.getResources()
                        .getResourceName(R.string.action_error_performing_action)), context);
            }

        } catch (Exception e) {
            // An exception, including a JSON parse failure, leaves the try before the error check,
            // so it is only logged and no dialog opens.
            Timber.e(e, "Error managing search tickets response");
        }
    }
}
