/*
 * Builds server endpoint URLs for journal operations, logs, cashier data, ticket history and card
 * actions by filling a base URL and identifiers into format templates. It then starts one
 * AsyncTask per request, passing the endpoint and the session id as its two string parameters.
 * Most lookups come in pairs: a short overload reads the id and context from the dialog's Journal,
 * then delegates to an overload that takes a prepared endpoint or explicit values. The class keeps
 * no state between calls. Each task is built with whichever dialog, listener or context the caller
 * supplied. Tasks started with plain execute use AsyncTask's default executor, while those sent
 * through executeTask run on THREAD_POOL_EXECUTOR.
 */
package com.bririno.janus.actions;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.bririno.janus.asynctask.AsyncAutomaticPlateCorrection;
import com.bririno.janus.asynctask.AsyncForceAction;
import com.bririno.janus.asynctask.AsyncGetJournalAdditionalInfo;
import com.bririno.janus.asynctask.AsyncGetJournalCustomInfo;
import com.bririno.janus.asynctask.AsyncGetJournalLogDetails;
import com.bririno.janus.asynctask.AsyncGetJournalMSLogDetails;
import com.bririno.janus.asynctask.AsyncGetSeasonalManagementSystems;
import com.bririno.janus.asynctask.AsyncGetTransientCard;
import com.bririno.janus.asynctask.AsyncJournalCashierBills;
import com.bririno.janus.asynctask.AsyncJournalCashierInfo;
import com.bririno.janus.asynctask.AsyncJournalOperationJoin;
import com.bririno.janus.asynctask.AsyncJournalPaymentInfo;
import com.bririno.janus.asynctask.AsyncJournalPlateImage;
import com.bririno.janus.asynctask.AsyncJournalValidationInfo;
import com.bririno.janus.asynctask.AsyncTicketHistory;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.Card;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.JournalCashierTab;
import com.bririno.janus.model.JournalDetails;
import com.bririno.janus.model.ParkingTreeNode;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ActionJournals {

    /**
     * In every template the first %s is ipBaseUrl. The remaining placeholders take the identifier
     * and, for cashier and history requests, the page. The three public templates let callers
     * format an endpoint themselves for the overloads that accept one.
     */
    public static final String OPERATION_JOIN = "%s/janus/api/operation/join?operationId=%s";
    public static final String PAYMENT_INFO = "%s/janus/api/operation/payment?operationId=%s";
    public static final String GET_OPERATION_ADDITIONAL_INFO = "%s/janus/api/operation/get?operationId=%s";
    private static final String VALIDATION_INFO = "%s/janus/api/operation/validation?operationId=%s";
    private static final String CASHIER_INFO = "%s/janus/api/operation/cashier?operationId=%s";
    /**
     * The page goes into a %s placeholder, so an int page is written through its string form, e.g.
     * page 3 becomes "page=3".
     */
    private static final String CASHIER_AMMOUNTS = "%s/janus/api/operation/cashier/amounts?operationId=%s&page=%s";
    private static final String CASHIER_BILLS = "%s/janus/api/operation/cashier/bills?operationId=%s&page=%s";
    private static final String CASHIER_MIXED_COIN = "%s/janus/api/operation/cashier/mixedcoins?operationId=%s&page=%s";
    private static final String CASHIER_HOPPERS = "%s/janus/api/operation/cashier/hoppers?operationId=%s&page=%s";
    private static final String PLATE_IMAGE = "%s/janus/api/operation/plateImage?operationId=%s";
    private static final String GET_LOG_ADDITIONAL_INFO = "%s/janus/api/log?logId=%s";
    private static final String GET_MSLOG_ADDITIONAL_INFO = "%s/janus/api/log/mslog?managementSystemLogId=%s";
    private static final String CUSTOM_INFO = "%s/janus/api/operation/custom?operationId=%s";
    private static final String FORCE_PRESENCE = "%s/janus/api/card/tracking/force/presence?cardType=%s&cardId=%s";
    /**
     * virtualParkingId fills a %d placeholder, so it must be an integral value; plate and
     * cardNumber are inserted as already-encoded text.
     */
    private static final String AUTOMATIC_CORRECTION = "%s/janus/api/card/tracking/plate/automatic/correction?virtualParkingId=%d&plate=%s&cardNumber=%s";
    private static final String SEASONAL_MANAGEMENT_SYSTEM = "%s/janus/api/card/seasonal/managementsystems?seasonalCardId=%d";

    /**
     * History requests always ask for 20 entries per page. page uses %d and must be an int, while
     * the card id is passed as a string.
     */
    private static final String TICKET_HISTORY_PREBOOKING = "%s/janus/api/card/tracking/history/prebooking?prebookingCardId=%s&page=%d&pageSize=20";
    private static final String TICKET_HISTORY_ANONYMOUS = "%s/janus/api/card/tracking/history/anonymous?anonymousCardId=%s&page=%d&pageSize=20";
    private static final String TICKET_HISTORY_TRANSIENT = "%s/janus/api/card/tracking/history/transient?transientCardId=%s&page=%d&pageSize=20";
    private static final String TICKET_HISTORY_SEASONAL = "%s/janus/api/card/tracking/history/seasonal?seasonalCardId=%s&page=%d&pageSize=20";
    private static final String TICKET_HISTORY = "%s/janus/api/card/tracking/history/";

    private static final String TICKET_DETAILS_PREBOOKING = "%s/janus/api/card/virtualcard/prebooking?id=%s";
    private static final String TICKET_DETAILS_ANONYMOUS = "%s/janus/api/card/virtualcard/anonymous?id=%s";
    private static final String TICKET_DETAILS_TRANSIENT = "%s/janus/api/card/virtualcard/transient?id=%s";
    /**
     * The seasonal details URL names its parameter seasonalCardId rather than the id used by the
     * other three detail templates.
     */
    private static final String TICKET_DETAILS_SEASONAL = "%s/janus/api/card/virtualcard/seasonal?seasonalCardId=%s";

    /**
     * Formats the endpoint from the journal's operationId. With %s, a null id would be written as
     * the text "null".
     */
    public void getOperationAdditionalInfo(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener) {
        String endpoint = String.format(GET_OPERATION_ADDITIONAL_INFO, ipBaseUrl, journalDialog.getJournal().operationId);
        Context context = journalDialog.getContext();
        getOperationAdditionalInfo(endpoint, sessionId, journalDialog, listener, context);
    }

    /**
     * Accepts a ready-made endpoint, so a caller can point the same additional-info task at
     * another URL built from GET_OPERATION_ADDITIONAL_INFO.
     */
    public void getOperationAdditionalInfo(final String endpoint, final String sessionId, final JournalDialog journalDialog, final Listener listener, Context context) {
        getAdditionalInfo(endpoint, sessionId, journalDialog, listener, context);
    }

    public void getLogAdditionalInfo(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener) {
        // The log lookup uses the journal's logId instead of operationId, and its task is built
        // without a context.
        String endpoint = String.format(GET_LOG_ADDITIONAL_INFO, ipBaseUrl, journalDialog.getJournal().logId);
        new AsyncGetJournalLogDetails(journalDialog, listener).execute(new String[]{endpoint, sessionId});
    }

    /**
     * managementSystemList is handed unchanged to the task along with the dialog and listener.
     */
    public void getMslogAdditionalInfo(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener, ArrayList<ParkingTreeNode> managementSystemList) {
        String endpoint = String.format(GET_MSLOG_ADDITIONAL_INFO, ipBaseUrl, journalDialog.getJournal().managementSystemLogId);
        new AsyncGetJournalMSLogDetails(journalDialog, listener, managementSystemList).execute(new String[]{endpoint, sessionId});
    }

    private void getAdditionalInfo(final String endpoint, final String sessionId, final JournalDialog journalDialog, final Listener listener, Context context) {
        new AsyncGetJournalAdditionalInfo(journalDialog, listener, context).execute(new String[]{endpoint, sessionId});
    }

    public void getOperationJoin(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener) {
        String endpoint = String.format(OPERATION_JOIN, ipBaseUrl, journalDialog.getJournal().operationId);
        Context context = journalDialog.getContext();
        getOperationJoin(endpoint, sessionId, journalDialog, listener, context);
    }

    /**
     * The operation-join task receives the dialog, the listener and the context explicitly, so the
     * five-argument overload can be used with a context other than the dialog's own.
     */
    public void getOperationJoin(final String endpoint, final String sessionId, final JournalDialog journalDialog, final Listener listener, Context context) {
        new AsyncJournalOperationJoin(journalDialog, listener, context).execute(new String[]{endpoint, sessionId});
    }

    public void getPaymentInfo(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener) {
        String endpoint = String.format(PAYMENT_INFO, ipBaseUrl, journalDialog.getJournal().operationId);
        Context context = journalDialog.getContext();
        getPaymentInfo(endpoint, sessionId, journalDialog, listener, context);
    }

    public void getPaymentInfo(final String endpoint, final String sessionId, final JournalDialog journalDialog, final Listener listener, Context context) {
        new AsyncJournalPaymentInfo(journalDialog, listener, context).execute(new String[]{endpoint, sessionId});
    }

    public void getCashierInfo(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener) {
        String endpoint = String.format(CASHIER_INFO, ipBaseUrl, journalDialog.getJournal().operationId);
        Context context = journalDialog.getContext();
        getCashierInfo(endpoint, sessionId, journalDialog, listener, context);
    }

    public void getCashierInfo(final String endpoint, final String sessionId, final JournalDialog journalDialog, final Listener listener, Context context) {
        new AsyncJournalCashierInfo(journalDialog, listener, context).execute(new String[]{endpoint, sessionId});
    }

    /**
     * Unlike the neighbouring lookups, the caller supplies the context directly, and there is no
     * overload taking a prebuilt endpoint.
     */
    public void getValidationInfo(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener, Context context) {
        String endpoint = String.format(VALIDATION_INFO, ipBaseUrl, journalDialog.getJournal().operationId);
        new AsyncJournalValidationInfo(journalDialog, listener, context).execute(new String[]{endpoint, sessionId});
    }

    public void getPlateImage(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener) {
        Context context = journalDialog.getContext();
        Long operationId = journalDialog.getJournal().operationId;
        // No records callback is passed (null), and the id comes from the dialog's journal.
        getPlateImage(ipBaseUrl, sessionId, context, journalDialog, listener, null, operationId);
    }

    /**
     * operationId is explicit, so a plate image can be requested for an operation other than the
     * dialog's journal. records is an optional second callback handed to the task.
     */
    public void getPlateImage(final String ipBaseUrl, final String sessionId, Context context, final JournalDialog journalDialog, final Listener listener, AsyncJournalPlateImage.Listener records, Long operationId) {
        String endpoint = String.format(PLATE_IMAGE, ipBaseUrl, operationId);
        new AsyncJournalPlateImage(context, journalDialog, listener, records).execute(new String[]{endpoint, sessionId});
    }

    /**
     * Chooses the cashier template from the selected tab; every tab other than BILLS, AMMOUNTS and
     * HOPPERS falls to mixed coins. For example, HOPPERS with page 2 gives
     * ".../cashier/hoppers?operationId=<id>&page=2". The task gets the dialog and the tab type but
     * no Listener.
     */
    public void cashierOperation(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final JournalCashierTab selectedTabType, int page) {
        String endpoint;
        switch (selectedTabType) {
            case BILLS:
                endpoint = String.format(CASHIER_BILLS, ipBaseUrl, journalDialog.getJournal().operationId, page);
                break;
            case AMMOUNTS:
                endpoint = String.format(CASHIER_AMMOUNTS, ipBaseUrl, journalDialog.getJournal().operationId, page);
                break;
            case HOPPERS:
                endpoint = String.format(CASHIER_HOPPERS, ipBaseUrl, journalDialog.getJournal().operationId, page);
                break;
            default:
                endpoint = String.format(CASHIER_MIXED_COIN, ipBaseUrl, journalDialog.getJournal().operationId, page);
        }
        new AsyncJournalCashierBills(journalDialog, selectedTabType).execute(new String[]{endpoint, sessionId});
    }

    public void getCustomInfo(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, final Listener listener) {
        String endpoint = String.format(CUSTOM_INFO, ipBaseUrl, journalDialog.getJournal().operationId);
        new AsyncGetJournalCustomInfo(journalDialog, listener).execute(new String[]{endpoint, sessionId});
    }

    public void getTicketHistory(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog, Card card,
                                 ParkingTreeNode managementSystem, AsyncTicketHistory.Listener listener, int page) {
        // getJournalDetails must return a non-null object, because every branch below dereferences
        // it.
        JournalDetails journalDetails = journalDialog.getJournal().getJournalDetails();
        String endpoint = "";

        // The card ids are tested in a fixed priority order: transient, seasonal, anonymous,
        // prebooking. The first non-null id picks the template. For example, transient id 15 at
        // page 0 gives ".../history/transient?transientCardId=15&page=0&pageSize=20". If no id is
        // set, the endpoint stays "" and the task is still started with it.
        if (journalDetails.getTransientCardId() != null) {
            endpoint = String.format(TICKET_HISTORY_TRANSIENT, ipBaseUrl, journalDetails.getTransientCardId() + "", page);
        } else if (journalDetails.getSeasonalCardId() != null) {
            endpoint = String.format(TICKET_HISTORY_SEASONAL, ipBaseUrl, journalDetails.getSeasonalCardId() + "", page);
        } else if (journalDetails.getAnonymousCardId() != null) {
            endpoint = String.format(TICKET_HISTORY_ANONYMOUS, ipBaseUrl, journalDetails.getAnonymousCardId() + "", page);
        } else if (journalDetails.getPrebookingCardId() != null) {
            endpoint = String.format(TICKET_HISTORY_PREBOOKING, ipBaseUrl, journalDetails.getPrebookingCardId() + "", page);
        }

        // The task is built with the dialog. The card and management system are passed through
        // only to the task; they do not affect the URL.
        new AsyncTicketHistory(journalDialog, card, managementSystem, listener, page).execute(new String[]{endpoint, sessionId});
    }

    /**
     * Same id priority as the dialog-based overload, but it reads a Journal directly and builds
     * the task from an explicit context, so no dialog is needed.
     */
    public void getTicketHistory(final String ipBaseUrl, final String sessionId, final Journal journal, Card card,
                                 ParkingTreeNode managementSystem, AsyncTicketHistory.Listener listener, int page, Context context) {
        JournalDetails journalDetails = journal.getJournalDetails();
        String endpoint = "";

        if (journalDetails.getTransientCardId() != null) {
            endpoint = String.format(TICKET_HISTORY_TRANSIENT, ipBaseUrl, journalDetails.getTransientCardId() + "", page);
        } else if (journalDetails.getSeasonalCardId() != null) {
            endpoint = String.format(TICKET_HISTORY_SEASONAL, ipBaseUrl, journalDetails.getSeasonalCardId() + "", page);
        } else if (journalDetails.getAnonymousCardId() != null) {
            endpoint = String.format(TICKET_HISTORY_ANONYMOUS, ipBaseUrl, journalDetails.getAnonymousCardId() + "", page);
        } else if (journalDetails.getPrebookingCardId() != null) {
            endpoint = String.format(TICKET_HISTORY_PREBOOKING, ipBaseUrl, journalDetails.getPrebookingCardId() + "", page);
        }

        new AsyncTicketHistory(context, card, managementSystem, listener, page).execute(new String[]{endpoint, sessionId});
    }

    /**
     * The URL is chosen from caller flags rather than journal details. Only the transient,
     * anonymous and prebooking flags are tested, in that order. If all three are false, the
     * endpoint stays "".
     */
    public void getTicketHistory(final String ipBaseUrl, final String sessionId, boolean transientCard, boolean anonymousCard,
                                 boolean prebookingCard, Long cardId, Card card, ParkingTreeNode managementSystem,
                                 AsyncTicketHistory.Listener listener, int page, Context context) {
        String endpoint = "";

        if (transientCard) {
            // cardId + "" turns a null cardId into the text "null" in the query.
            endpoint = String.format(TICKET_HISTORY_TRANSIENT, ipBaseUrl, cardId + "", page);
        } else if (anonymousCard) {
            endpoint = String.format(TICKET_HISTORY_ANONYMOUS, ipBaseUrl, cardId + "", page);
        } else if (prebookingCard) {
            endpoint = String.format(TICKET_HISTORY_PREBOOKING, ipBaseUrl, cardId + "", page);
        }

        new AsyncTicketHistory(context, card, managementSystem, listener, page).execute(new String[]{endpoint, sessionId});
    }

    /**
     * Uses the same id priority as ticket history to pick a details template. The seasonal URL is
     * filled through its seasonalCardId parameter. If no id is set, the endpoint is "".
     */
    public void getTransientCardDetails(final String ipBaseUrl, final String sessionId, final JournalDialog journalDialog) {
        JournalDetails journalDetails = journalDialog.getJournal().getJournalDetails();
        String endpoint = "";

        if (journalDetails.getTransientCardId() != null) {
            endpoint = String.format(TICKET_DETAILS_TRANSIENT, ipBaseUrl, journalDetails.getTransientCardId() + "");
        } else if (journalDetails.getSeasonalCardId() != null) {
            endpoint = String.format(TICKET_DETAILS_SEASONAL, ipBaseUrl, journalDetails.getSeasonalCardId() + "");
        } else if (journalDetails.getAnonymousCardId() != null) {
            endpoint = String.format(TICKET_DETAILS_ANONYMOUS, ipBaseUrl, journalDetails.getAnonymousCardId() + "");
        } else if (journalDetails.getPrebookingCardId() != null) {
            endpoint = String.format(TICKET_DETAILS_PREBOOKING, ipBaseUrl, journalDetails.getPrebookingCardId() + "");
        }

        // Runs through executeTask, so this lookup does not wait behind tasks started with plain
        // execute.
        executeTask(new AsyncGetTransientCard(journalDialog), endpoint, sessionId);
    }

    public void forcePresence(final String ipBaseUrl, final String sessionId, final String presence, final Dialog dialog, final String cardNumber, final String type) {
        // presence is concatenated directly after the formatted cardId value, with nothing
        // inserted between them.
        String endpoint = String.format(FORCE_PRESENCE, ipBaseUrl, type, cardNumber) + presence;
        executeTask(new AsyncForceAction(dialog), endpoint, sessionId);
    }

    public void automaticPlateCorrection(final String ipBaseUrl, final String sessionId, final String cardNumber, final String plate,
                                         final Long virtualParkingId, final Long deviceId, final Listener actionJournalsListener, Context context) {
        // Locale.ROOT keeps the %d digits in ASCII whatever the device locale. Uri.encode
        // percent-escapes the plate and card number, so a plate "AB 123" is sent as "AB%20123".
        String endpoint = String.format(Locale.ROOT, AUTOMATIC_CORRECTION, ipBaseUrl, virtualParkingId, Uri.encode(plate), Uri.encode(cardNumber));
        // deviceId is optional; the parameter is appended only when it is non-null.
        if (deviceId != null) {
            endpoint += "&deviceId=" + deviceId;
        }

        executeTask(new AsyncAutomaticPlateCorrection(actionJournalsListener, context), endpoint, sessionId);
    }

    public void getSeasonalManagementSystems(final String ipBaseUrl, final String sessionId, final Long seasonalCardId,
                                             final Listener listener, Context context) {
        // seasonalCardId fills a %d placeholder under Locale.ROOT, giving plain ASCII digits.
        String endpoint = String.format(Locale.ROOT, SEASONAL_MANAGEMENT_SYSTEM, ipBaseUrl, seasonalCardId);
        executeTask(new AsyncGetSeasonalManagementSystems(listener, context), endpoint, sessionId);
    }

    /**
     * Runs the task on THREAD_POOL_EXECUTOR, so it can run alongside other tasks. Index 0 of the
     * parameter array is always the endpoint and index 1 the session id.
     */
    private void executeTask(AsyncTask<String, Integer, String> asyncTask, String endpoint, String sessionId) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{endpoint, sessionId});
    }

    /**
     * Callback handed to the journal tasks. An implementer must provide both success forms, one
     * taking parsed JournalDetails and one taking the raw JSONObject, plus an error form carrying
     * a message.
     */
    public interface Listener {
        void onActionSuccess(JournalDetails journalDetails);

        void onActionSuccess(JSONObject response);

        void onActionError(String errorMessage);
    }
}
