/*
 * Fetches a journal payment record over HTTP on a background thread, then on the main thread
 * either fills a JournalDialog with labelled payment fields or hands the raw payment JSON to an
 * ActionJournals.Listener. doInBackground turns any connection exception into the sentinel string
 * "error", which onPostExecute maps to the localized connection-error message. A successful body
 * must carry an "ok" status and an item.operationpayment object; otherwise onActionError is
 * called. The dialog's shared count field is lowered first, and its loader hides once that counter
 * drops to zero or below.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.OperationPayment;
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
 * Started with execute(urls); the response body travels as the String result from the background
 * thread to onPostExecute.
 */
public class AsyncJournalPaymentInfo extends AsyncTask<String, Integer, String> {

    /**
     * May be null; when null the parsed payment goes to the listener instead of being rendered.
     */
    private final JournalDialog dialog;
    /**
     * Called without a null check on the "error" and non-ok paths, so a task that can reach them
     * needs a non-null listener.
     */
    private final ActionJournals.Listener listener;
    /**
     * Used both for the HTTP call and for loading the message properties.
     */
    private final Context context;

    /**
     * Key of the payment object nested under "item" in the response body.
     */
    private static final String OPERATION_PAYMENT = "operationpayment";

    public AsyncJournalPaymentInfo(JournalDialog dialog, ActionJournals.Listener listener, Context context) {
        this.context = context;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // AsyncTaskUtils.standardConnection receives the whole URL array; any exception,
            // checked or runtime, is flattened into the "error" sentinel so onPostExecute has a
            // single failure path.
            return AsyncTaskUtils.standardConnection(context, urls);
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Runs on the main thread after doInBackground returns.
     */
    @Override
    protected void onPostExecute(String result) {
        if (dialog != null) {
            // count is shared with the other journal tasks working on the same dialog; each
            // finished task lowers it by one, so with three requests pending the loader stays
            // until the third returns (3→2→1→0).
            dialog.count--;
            if (dialog.count <= 0) {
                dialog.showHideLoader(false);
            }
        }
        // A null or empty result runs no callback.
        if (result != null && !result.isEmpty()) {

            // Loaded only when there is a body to handle; supplies the user-facing text under
            // "error_connection", defaulting to "Connection Error".
            Properties props = Data.loadProperties(context);

            // Matches the sentinel from doInBackground ignoring case, so a body that is exactly
            // "error" in any case is handled the same way.
            if (result.equalsIgnoreCase("error")) {
                listener.onActionError(props.getProperty("error_connection", "Connection Error"));
            } else {
                try {
                    // Parsing here first means a malformed body throws JSONException, which is
                    // logged below and reported to the listener.
                    JSONObject jsonObject = new JSONObject(result);

                    Gson gson = new Gson();
                    // Gson reads only the status part of the full body.
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    Timber.i("result: %s", result);

                    // The status enum's name is compared ignoring case, so a constant spelled OK
                    // or Ok both pass.
                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        // getJSONObject throws JSONException if "item" or its payment child is
                        // missing, sending the flow to the catch block.
                        JSONObject jsonItemObject = jsonObject.getJSONObject("item");
                        JSONObject jsonPayment = jsonItemObject.getJSONObject(OPERATION_PAYMENT);
                        if (dialog != null) {
                            OperationPayment payment = gson.fromJson(jsonPayment.toString(), OperationPayment.class);
                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                            // Enum names become readable text: underscores turn into spaces and
                            // letters into lower case, so a constant A_B shows as "a b"; a missing
                            // value stays null.
                            String param = payment.paymentType != null ? payment.paymentType.name().replace("_", " ").toLowerCase() : null;
                            // Each key is the localized label found from the full resource name of
                            // a journal string; the LinkedHashMap keeps insertion order, so the
                            // dialog lists rows in this order. Rows up to the rejection code are
                            // put even when their value is null.
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_payment_type)), param);
                            param = payment.cardType != null ? payment.cardType.name().replace("_", " ").toLowerCase() : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_card_type)), param);
                            // The literal text "null" is treated the same as an absent value.
                            param = payment.cardIdentifier != null && !Objects.equals(payment.cardIdentifier, "null") ? payment.cardIdentifier : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_card_identifier)), param);
                            param = payment.mediaType != null ? payment.mediaType.name().replace("_", " ").toLowerCase() : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_media_type)), param);
                            param = payment.facilityCode != null && !Objects.equals(payment.facilityCode, "null") ? payment.facilityCode : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_facility_code)), param);
                            // Numbers are turned into text by concatenation, giving Java's default
                            // toString form.
                            param = payment.amount != null ? payment.amount + "" : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_amount)), param);
                            param = payment.toPay != null ? payment.toPay + "" : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_to_pay)), param);
                            param = payment.payed != null ? payment.payed + "" : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_payed)), param);
                            param = payment.managementSystemRejectionCode != null && !Objects.equals(payment.managementSystemRejectionCode, "null") ? payment.managementSystemRejectionCode : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_rejection_code)), param);
                            // From here the cashier, shift, protocol and transaction rows are
                            // added only when present, unlike the earlier rows, which appear even
                            // with a null value.
                            if (payment.cashierId != null && !Objects.equals(payment.cashierId, "null"))
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_cashier_id)), payment.cashierId);
                            if (payment.shiftId != null && !Objects.equals(payment.shiftId, "null"))
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_shift_id)), payment.shiftId);
                            if (payment.protocolNumber != null && !Objects.equals(payment.protocolNumber, "null"))
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_journal_protocol_number)), payment.protocolNumber);
                            param = payment.shopId != null ? payment.shopId + "" : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_shop_id)), param);
                            param = payment.discountId != null ? payment.discountId + "" : null;
                            map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_discount_id)), param);
                            if (payment.transactionId != null && !Objects.equals(payment.transactionId, "null"))
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_transaction_id)), payment.transactionId);
                            // vatAmount gets only a null check, not the "null" string check used
                            // for the text fields.
                            if (payment.vatAmount != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_vat_amount)), payment.vatAmount + "");

                            // Without a dialog the listener gets the payment JSONObject itself
                            // rather than the mapped labels.
                            dialog.addInfo(map);
                        } else if (listener != null) listener.onActionSuccess(jsonPayment);
                    } else {
                        // A well-formed body whose status is not ok shows the same
                        // connection-error text as a failed request.
                        listener.onActionError(props.getProperty("error_connection", "Connection Error"));
                    }

                } catch (JSONException e) {
                    // Only JSON structure errors land here; the exception itself is not logged.
                    Timber.i("Error managing server response");
                    if (listener != null) listener.onActionError(props.getProperty("error_connection", "Connection Error"));
                }
            }
        }
    }

}
