/*
 * Fetches the operation join details of a journal entry and turns them into labelled rows of the
 * journal dialog, or, with no dialog, hands the raw operationjoin JSON to the listener. Like the
 * other journal tasks it decrements the dialog's shared request count and hides the loader when it
 * reaches zero. Besides adding rows it writes the facility code back into the dialog's journal, so
 * code that reads that journal later sees the value from this response.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.OperationJoin;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * created to get the operation join details of the operation journal
 */
public class AsyncJournalOperationJoin extends AsyncTask<String, Integer, String> {
    private static final String OPERATION_JOIN = "operationjoin";

    private final ActionJournals.Listener listener;
    private final JournalDialog dialog;
    private final Context context;

    public AsyncJournalOperationJoin(JournalDialog dialog, ActionJournals.Listener listener, Context context) {
        this.dialog = dialog;
        this.listener = listener;
        this.context = context;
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
        // Decremented before any result check, so every finished request, failed or empty, counts
        // down.
        if (dialog != null) {
            dialog.count -= 1;
            if (dialog.count <= 0) {
                dialog.showHideLoader(false);
            }
        }
        if (result == null || result.isEmpty()) return;
        Timber.i("result: %s", result);

        // Uses the constructor's context even when a dialog is present.
        Properties prop = Data.loadProperties(context);

        if (result.equalsIgnoreCase("error")) {
            // display a message to notify the connection error
            listener.onActionError(prop.getProperty("error_connection", "Connection Error"));
        } else {
            try {
                JSONObject jObject = new JSONObject(result);
                Gson gson = new Gson();
                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                    // A missing item or operationjoin key raises JSONException and reaches the
                    // catch below.
                    JSONObject operationJoinJson = jObject.getJSONObject("item").getJSONObject(OPERATION_JOIN);
                    if (dialog != null) {
                        OperationJoin operationJoin = gson.fromJson(operationJoinJson.toString(), OperationJoin.class);

                        LinkedHashMap<String, String> items = new LinkedHashMap<>();
                        // An id equal to the text "null" gives no value; any other id is turned
                        // into text.
                        String id = !Objects.equals(operationJoin.id, "null") ? "" + operationJoin.id : null;
                        items.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_card_identifier)), id);
                        // An enum constant named like A_B becomes the row value "a b": underscores
                        // turn into spaces and the whole is lower-cased.
                        String mediaType = operationJoin.mediaType != null ? operationJoin.mediaType.name().replace("_", " ") : null;
                        if (mediaType != null) {
                            mediaType = mediaType.toLowerCase();
                        }
                        items.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_media_type)), mediaType);
                        // Both Java null and the text "null" become null, and the row is still
                        // added with that null value.
                        String facilityCode = operationJoin.facilityCode != null && !Objects.equals(operationJoin.facilityCode, "null") ? operationJoin.facilityCode : null;
                        items.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_facility_code)), facilityCode);
                        // The plate comes from the dialog's journal, not from this response.
                        String plate = dialog.getJournal() != null && dialog.getJournal().plate != null ? dialog.getJournal().plate : null;
                        items.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_plate)), plate);
                        String managementSystem = operationJoin.managementSystemRejectionCode != null && !Objects.equals(operationJoin.managementSystemRejectionCode, "null") ? operationJoin.managementSystemRejectionCode : null;
                        items.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_rejection_code)), managementSystem);
                        // The presence row is added only when the response carries a virtual
                        // parking id.
                        if (operationJoin.presenceVirtualParkingId != null) {
                            // When that id equals the id of the parent of the dialog's node, the
                            // parent's name is shown; otherwise the bare id.
                            String vpId = dialog.getNode() != null && dialog.getNode().getFather() != null && dialog.getNode().getFather().getId() == operationJoin.presenceVirtualParkingId ? "" + dialog.getNode().getFather().getName() : operationJoin.presenceVirtualParkingId + "";
                            items.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_presence_virtual_parking)), vpId);
                        }
                        // Rows appear in insertion order: card identifier, media type, facility
                        // code, plate, rejection code, then the optional presence row.
                        dialog.addInfo(items);
                        // Stores the raw facility code, so a "null" string is kept here even
                        // though its row showed null.
                        dialog.getJournal().setFacilityCode(operationJoin.facilityCode);
                    } else if (listener != null)
                        listener.onActionSuccess(operationJoinJson);
                } else {
                    // display a message to notify the error returned by the server
                    listener.onActionError(prop.getProperty("error_connection", "Connection Error"));
                }
            } catch (JSONException e) {
                // Malformed JSON is logged at info level and reported to the listener.
                Timber.i("Error managing server response");
                // The parse error is reported only when a listener is set.
                if (listener != null)
                    listener.onActionError(prop.getProperty("error_connection", "Connection Error"));
            }
        }
    }
}
