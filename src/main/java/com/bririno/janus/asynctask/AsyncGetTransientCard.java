/*
 * Looks up the card behind a journal entry, then requests its ticket history and opens a
 * TicketsDialog with the result. onPostExecute reads the card from the response's "item", which
 * holds it under TRANSIENT, SEASONAL or ANONYMOUS. Transient and anonymous cards go straight to
 * ActionJournals.getTicketHistory. A seasonal card first fetches its management systems and
 * attaches the one matching the journal's card number. The class is the history listener, so
 * onAsyncTicketHistorySuccess gets the page and shows the tickets, and the JournalDialog supplies
 * the context, loading view, journal, node and owner activity throughout.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.TicketsDialog;
import com.bririno.janus.model.AnonymousCard;
import com.bririno.janus.model.Card;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.JournalDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.SeasonalCard;
import com.bririno.janus.model.SeasonalCardManagementSystem;
import com.bririno.janus.model.TransientCard;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetTransientCard extends AsyncTask<String, Integer, String>
        implements AsyncTicketHistory.Listener {

    /**
     * Sentinel returned on any request failure. onPostExecute compares it case-insensitively and
     * shows the history error dialog.
     */
    private static final String ERROR = "connection error";

    private final JournalDialog dialog;

    public AsyncGetTransientCard(JournalDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Page number for the history request, set to 1 just before each request is sent.
     */
    private int searchPage = 0;

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            publishProgress();
            // dialog.getContext() is used for the connection, while the URL and token later come
            // from the owner activity.
            result = AsyncTaskUtils.standardConnection(dialog.getContext(), false, "GET", strings);
        } catch (Exception e) {
            result = ERROR;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        AsyncTaskUtils.showLoading(dialog.findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(dialog.findViewById(R.id.loading));

        try {
            // Stays true unless the status is ok, so a null, empty, sentinel or non-ok result
            // shows the error dialog.
            boolean error = true;

            if (result != null && !result.isEmpty() && !result.equalsIgnoreCase(ERROR)) {
                Timber.i("http callback response: %s", result);

                JSONObject obj = new JSONObject(result);
                Gson gson = new Gson();

                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                    error = false;

                    JSONObject item = obj.getJSONObject("item");

                    Card card = null;

                    ActionJournals action = new ActionJournals();
                    // requireNonNull throws when the dialog has no owner activity; the outer catch
                    // logs it, and no request or dialog follows.
                    String url = Utils.getServerUrl(Objects.requireNonNull(dialog.getOwnerActivity()));
                    String token = Utils.getToken(dialog.getOwnerActivity());

                    // Keys are checked in the order TRANSIENT, SEASONAL, ANONYMOUS. An item with
                    // none of them leaves card null, and because error is already false, nothing
                    // is shown.
                    if (item.has("TRANSIENT")) {
                        card = gson.fromJson(obj.getJSONObject("item").getJSONObject("TRANSIENT").toString(), TransientCard.class);
                    } else if (item.has("SEASONAL")) {
                        // get management system related to seasonal card
                        final SeasonalCard cardSeasonal = gson.fromJson(obj.getJSONObject("item").getJSONObject("SEASONAL").toString(), SeasonalCard.class);
                        // card stays null on this branch, so the check below sends no second
                        // history request. This listener sends the request once the systems
                        // arrive.
                        action.getSeasonalManagementSystems(url, token, cardSeasonal.getId(), new ActionJournals.Listener() {
                            @Override
                            public void onActionSuccess(JSONObject obj) {
                                Gson gson = new Gson();
                                ResponseStatus responseStatus = gson.fromJson(obj.toString(), ResponseStatus.class);
                                try {
                                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                                        // Matching needs a card number in the journal details;
                                        // without one, the card goes on with no management system
                                        // attached.
                                        if (dialog.getJournal().getJournalDetails() != null
                                                && !TextUtils.isEmpty(dialog.getJournal().getJournalDetails().getCardNumber())) {
                                            JSONArray items = obj.getJSONArray("items");
                                            for (int i = 0; i < items.length(); i++) {
                                                SeasonalCardManagementSystem system = gson.fromJson(items.getJSONObject(i).getJSONObject("seasonalcardmanagementsystem").toString(), SeasonalCardManagementSystem.class);
                                                // If several systems match, the last one wins,
                                                // because the loop keeps overwriting the attached
                                                // system.
                                                if (system.getCardNumber().equals(dialog.getJournal().getJournalDetails().getCardNumber())) {
                                                    cardSeasonal.setCardManagementSystem(system);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure while matching is logged, and the history request
                                    // below still goes out with whatever system was attached
                                    // before the failure.
                                    Timber.e(e);
                                }

                                searchPage = 1;
                                action.getTicketHistory(url, token, dialog,
                                        cardSeasonal, dialog.getNode(), AsyncGetTransientCard.this, searchPage);
                            }

                            @Override
                            public void onActionError(String error) {

                            }

                            @Override
                            public void onActionSuccess(JournalDetails obj) {

                            }
                        }, dialog.getOwnerActivity());
                    } else if (item.has("ANONYMOUS")) {
                        card = gson.fromJson(obj.getJSONObject("item").getJSONObject("ANONYMOUS").toString(), AnonymousCard.class);
                    }

                    if (card != null) {
                        searchPage = 1;
                        action.getTicketHistory(url, token, dialog, card, dialog.getNode(), this, searchPage);
                    }
                }
            }

            if (error) {
                // The message is looked up by the full resource name of
                // journal_ticket_history_error, not by the string's text.
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(Objects.requireNonNull(dialog.getOwnerActivity()),
                        Objects.requireNonNull(dialog.getOwnerActivity()).getResources().getResourceName(R.string.journal_ticket_history_error)), dialog.getOwnerActivity());
            }
        } catch (Exception e) {
            Timber.e(e, "Error managing search tickets response");
        }
    }

    @Override
    public void onAsyncTicketHistorySuccess(List<TransientCard> transientCardList, int page, int totalItems, Journal journal, Card card, ParkingTreeNode node) {
        // The local name shadows the field, so this.dialog refers to the JournalDialog whose owner
        // activity hosts the new dialog.
        TicketsDialog dialog = new TicketsDialog(this.dialog.getOwnerActivity(), transientCardList, journal, card, node, page, totalItems);
        dialog.show();
    }
}
