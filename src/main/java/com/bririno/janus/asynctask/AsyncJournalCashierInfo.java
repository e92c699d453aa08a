/*
 * Fetches the cashier section of an operation journal entry and either adds a total-amount row to
 * the journal dialog or passes the raw operationcashier JSON to a listener. It shares the dialog's
 * count of outstanding requests with the other journal tasks, so the loader is hidden only when
 * the last of them finishes. When a dialog is given it takes precedence, and the listener then
 * hears only of errors.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.OperationCashier;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * created to get the cashier info section of the operation journal
 */
public class AsyncJournalCashierInfo extends AsyncTask<String, Integer, String> {
    private static final String OPERATION_CASHIER = "operationcashier";

    private final JournalDialog dialog;
    /**
     * Receives error messages on the failure paths and, when dialog is null, the success JSON.
     */
    private final ActionJournals.Listener listener;
    private final Context context;

    public AsyncJournalCashierInfo(JournalDialog dialog, ActionJournals.Listener listener, Context context) {
        this.dialog = dialog;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... uri) {
        try {
            return AsyncTaskUtils.standardConnection(context, uri);
        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The counter is decremented even for an empty or failed result, so every finished request
        // counts toward hiding the loader.
        if (dialog != null) {
            dialog.count -= 1;
            if (dialog.count <= 0) {
                dialog.showHideLoader(false);
            }
        }
        if (result == null || result.isEmpty()) return;
        // Falls back to the constructor's context when the task runs without a dialog.
        Properties prop = Data.loadProperties(dialog != null ? dialog.getContext() : context);
        if (result.equalsIgnoreCase("error")) {
            // display a message to notify the connection error
            listener.onActionError(prop.getProperty("error_connection", "Connection Error"));
        } else {
            try {
                JSONObject jObject = new JSONObject(result);
                Gson gson = new Gson();
                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                Timber.i("result: %s", result);
                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                    // The object sits at item.operationcashier; a missing key falls into the
                    // JSONException branch.
                    JSONObject operationCashierJson = jObject.getJSONObject("item").getJSONObject(OPERATION_CASHIER);
                    if (dialog != null) {
                        OperationCashier operationCashier = gson.fromJson(operationCashierJson.toString(), OperationCashier.class);

                        // Insertion order of this map is the order of the rows added to the
                        // dialog.
                        LinkedHashMap<String, String> items = new LinkedHashMap<>();
                        // A null total shows as "-"; otherwise it is rounded to two decimals and
                        // turned into text.
                        String totalAmount = operationCashier.totalAmount != null ? "" + Utils.round(operationCashier.totalAmount, 2) : "-";
                        // The row label is looked up by the string's full resource name, not by
                        // its numeric id.
                        items.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_total_amount)), totalAmount);
                        dialog.addInfo(items);
                    } else if (listener != null)
                        listener.onActionSuccess(operationCashierJson);
                } else {
                    // display a message to notify the error returned by the server
                    listener.onActionError(prop.getProperty("error_connection", "Connection Error"));
                }
            } catch (JSONException e) {
                // Parse errors are logged at info level and reported through the listener.
                Timber.i("Error managing server response");
                listener.onActionError(prop.getProperty("error_connection", "Connection Error"));
            }
        }
    }
}
