/*
 * Fetches a journal validation record in the background and either renders its fields into a
 * JournalDialog or passes the raw validation JSON to an ActionJournals.Listener. The result string
 * flows from doInBackground, where any exception becomes the sentinel "error", to onPostExecute on
 * the main thread. There the dialog's shared counter is lowered first, then the body is checked
 * for an ok status and an item.operationValidation object. Only fields present in the parsed
 * OperationValidation become rows, two of them rounded toward positive infinity at two decimals,
 * and the error, non-ok and parse-failure paths all report the localized connection-error text.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.OperationValidation;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncJournalValidationInfo extends AsyncTask<String, Integer, String> {

    /**
     * Optional; when null the validation JSON goes to the listener instead.
     */
    private final JournalDialog dialog;
    /**
     * Dereferenced without a null check on the error, non-ok and catch paths, so it must be set
     * whenever those can run.
     */
    private final ActionJournals.Listener listener;
    private final Context context;

    /**
     * Camel-case key under "item", unlike the lower-case key the payment task reads.
     */
    private static final String OPERATION_VALIDATION = "operationValidation";

    public AsyncJournalValidationInfo(JournalDialog dialog, ActionJournals.Listener listener, Context context) {
        this.context = context;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Any exception from the shared connection helper collapses into "error".
            return AsyncTaskUtils.standardConnection(context, urls);
        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null) {
            // Same counter the payment and plate tasks decrement; with two tasks outstanding the
            // loader hides after the second finishes (2→1→0).
            dialog.count--;
            if (dialog.count <= 0) {
                dialog.showHideLoader(false);
            }
        }
        // A null or empty result runs no callback.
        if (result != null && !result.isEmpty()) {

            // Supplies the message under "error_connection", falling back to "Connection Error".
            Properties props = Data.loadProperties(context);

            // Case-insensitive check for the background sentinel.
            if (result.equalsIgnoreCase("error")) {
                listener.onActionError(props.getProperty("error_connection", "Connection Error"));
            } else {
                try {
                    // Parsing here first means a malformed body throws JSONException, which is
                    // logged below and reported to the listener.
                    JSONObject jsonObject = new JSONObject(result);

                    Gson gson = new Gson();
                    // Gson maps just the status of the full body.
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    Timber.i("result: %s", result);

                    // A missing status is treated as not ok rather than failing on name().
                    if (responseStatus.getStatus() != null && responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        // Throws JSONException when "item" or its validation child is absent,
                        // which the catch below reports.
                        JSONObject jsonItemObject = jsonObject.getJSONObject("item");
                        JSONObject jsonValidation = jsonItemObject.getJSONObject(OPERATION_VALIDATION);
                        if (dialog != null) {
                            OperationValidation operationValidation = gson.fromJson(jsonValidation.toString(), OperationValidation.class);
                            // Keys are localized labels resolved from the full resource names of
                            // journal strings; insertion order is kept, so the dialog shows rows
                            // in this order, and absent fields produce no row at all.
                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                            if (operationValidation.cardIdentifier != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_card_identifier)), operationValidation.cardIdentifier);
                            if (operationValidation.cardType != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_card_type)), operationValidation.cardType.name().replace("_", " ").toLowerCase());
                            if (operationValidation.mediaType != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_media_type)), operationValidation.mediaType.name().replace("_", " ").toLowerCase());
                            if (operationValidation.amount != null) {
                                // Pattern "#.##" keeps at most two decimals and drops trailing
                                // zeros; CEILING rounds toward positive infinity, so 12.341 gives
                                // "12.35", 5.0 gives "5" and -1.239 gives "-1.23". Symbols follow
                                // the default locale, so the separator may be a comma.
                                DecimalFormat df = new DecimalFormat("#.##");
                                df.setRoundingMode(RoundingMode.CEILING);
                                String value = df.format(operationValidation.amount) + "";
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_amount)), value);
                            }
                            if (operationValidation.shopId != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_shop_id)), operationValidation.shopId + "");
                            if (operationValidation.shopName != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_shop_name)), operationValidation.shopName);
                            if (operationValidation.discountId != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_discount_id)), operationValidation.discountId + "");
                            if (operationValidation.discountName != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_discount_name)), operationValidation.discountName);
                            if (operationValidation.voucherRangeId != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_voucher_range_id)), operationValidation.voucherRangeId + "");
                            if (operationValidation.voucherRangeName != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_voucher_range_name)), operationValidation.voucherRangeName);
                            if (operationValidation.percentageCharge != null) {
                                // Same two-decimal upward rounding as the amount, so a charge of
                                // 7.101 shows as "7.11".
                                DecimalFormat df = new DecimalFormat("#.##");
                                df.setRoundingMode(RoundingMode.CEILING);
                                String value = df.format(operationValidation.percentageCharge) + "";
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_percentage_charge)), value);
                            }
                            if (operationValidation.voucherId != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_voucher_id)), operationValidation.voucherId + "");
                            if (operationValidation.voucherNumber != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_voucher_number)), operationValidation.voucherNumber + "");
                            if (operationValidation.webValidationId != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_web_validation_id)), operationValidation.webValidationId + "");
                            if (operationValidation.webValidationName != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_web_validation_name)), operationValidation.webValidationName);
                            if (operationValidation.merchantAmount != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_merchant_amount)), operationValidation.merchantAmount + "");
                            if (operationValidation.appliedDiscount != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_applied_discount)), operationValidation.appliedDiscount + "");
                            if (operationValidation.paymentType != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_payment_type)), operationValidation.paymentType.name().replace("_", " ").toLowerCase());
                            if (operationValidation.vatAmount != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_vat_amount)), operationValidation.vatAmount + "");
                            if (operationValidation.transactionId != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_transaction_id)), operationValidation.transactionId);
                            if (operationValidation.cashierId != null)
                                map.put(LocalizationManager.getLocalizedValue(dialog.getContext(), dialog.getContext().getResources().getResourceName(R.string.journal_cashier_id)), operationValidation.cashierId);

                            // Without a dialog the listener gets the raw validation JSONObject
                            // rather than the labelled rows.
                            dialog.addInfo(map);
                        } else if (listener != null) listener.onActionSuccess(jsonValidation);
                    } else {
                        // A parsed body without an ok status shows the same message as a failed
                        // connection.
                        listener.onActionError(props.getProperty("error_connection", "Connection Error"));
                    }

                } catch (JSONException | JsonParseException e) {
                    // JSONException and Gson parse errors are caught, logged and reported to the
                    // listener.
                    Timber.i("Error managing server response");
                    // The user sees the same connection-error text as for network and status
                    // failures.
                    listener.onActionError(props.getProperty("error_connection", "Connection Error"));
                }
            }
        }
    }

}
