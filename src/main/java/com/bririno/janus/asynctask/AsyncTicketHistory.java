/*
 * Fetches one page of ticket history for a card and parking node without the cache, converts the
 * page's items into TransientCard objects and reports them, with paging values, through Listener.
 * The task is built either from a JournalDialog, whose context makes the request and whose owner
 * activity hosts the loading view, or from a plain Context with no loading view. On success with a
 * dialog, the dialog is dismissed and its journal is passed on. Non-OK statuses and JSON errors
 * are only logged, so the listener is not called.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.Card;
import com.bririno.janus.model.GenericPage;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.TransientCard;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncTicketHistory extends AsyncTask<String, Integer, String> {

    private final JournalDialog dialog;
    private Context context;
    private final Card card;
    private final ParkingTreeNode node;
    private Listener listener;
    private int searchPage;

    public AsyncTicketHistory(JournalDialog dialog, Card card, ParkingTreeNode node, Listener listener, int searchPage) {
        this.dialog = dialog;
        this.card = card;
        this.node = node;
        this.listener = listener;
        this.searchPage = searchPage;
    }

    public AsyncTicketHistory(Context context, Card card, ParkingTreeNode node, Listener listener, int searchPage) {
        this.context = context;
        this.card = card;
        this.node = node;
        this.listener = listener;
        this.searchPage = searchPage;
        this.dialog = null;
    }

    @Override
    protected String doInBackground(String... params) {
        // Starts as ERROR, so a task with neither a dialog nor a context returns the sentinel
        // without making a request.
        String result = AsyncTaskUtils.ERROR;
        try {

            publishProgress();
            Timber.i("url: %s", params[0]);
            if (dialog != null) {
                result = AsyncTaskUtils.standardConnection(dialog.getContext(), false, "GET", params);
            } else if (context != null) {
                result = AsyncTaskUtils.standardConnection(context, false, "GET", params);
            }
        } catch (Exception e) {
            result = AsyncTaskUtils.ERROR;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (dialog != null) {
            // The dialog must have an owner activity; otherwise requireNonNull throws on the UI
            // thread.
            AsyncTaskUtils.showLoading(Objects.requireNonNull(dialog.getOwnerActivity()).findViewById(R.id.loading));
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Timber.i("result: %s", result);
        if (dialog != null) {
            AsyncTaskUtils.hideLoading(Objects.requireNonNull(dialog.getOwnerActivity()).findViewById(R.id.loading));
        }
        if (result != null && !result.isEmpty() && !result.equalsIgnoreCase(AsyncTaskUtils.ERROR)) {
            try {
                JSONObject responseJson = new JSONObject(result);
                Gson gson = new Gson();

                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                if (responseStatus.getStatus().name().equalsIgnoreCase("OK")) {

                    // Both the items array and the paging fields come from the nested "page"
                    // object; GenericPage is deserialized from that object for getPage and
                    // getTotalPages.
                    JSONArray itemsArray = responseJson.getJSONObject("page").getJSONArray("items");
                    GenericPage genericPage = gson.fromJson(responseJson.getJSONObject("page").toString(), GenericPage.class);

                    List<TransientCard> resultList = new ArrayList<>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        TransientCard transientCard = gson.fromJson(itemsArray.getJSONObject(i).toString(), TransientCard.class);
                        resultList.add(transientCard);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                        // On page 2 of 5 the listener gets 3 and 5. Once page >= totalPages, for
                        // example 5 of 5 or 0 of 0, both values are -1, meaning there is no
                        // further page.
                        listener.onAsyncTicketHistorySuccess(resultList, genericPage.getPage() >= genericPage.getTotalPages() ? -1 : genericPage.getPage() + 1, genericPage.getPage() >= genericPage.getTotalPages() ? -1 : genericPage.getTotalPages(), dialog.getJournal(), card, node);
                    } else {
                        listener.onAsyncTicketHistorySuccess(resultList, genericPage.getPage() >= genericPage.getTotalPages() ? -1 : genericPage.getPage() + 1, genericPage.getPage() >= genericPage.getTotalPages() ? -1 : genericPage.getTotalPages(), null, card, node);
                    }
                } else {
                    Timber.e("Error getting ticket history");
                }
            } catch (JSONException e) {
                Timber.e(e, "Error managing server response");
            }
        }
    }

    /**
     * currentPage is the next page to request, or -1 after the last page; journal is null when the
     * task was built from a Context.
     */
    public interface Listener {
        void onAsyncTicketHistorySuccess(List<TransientCard> resultList, int currentPage, int pageTotal, Journal journal, Card card, ParkingTreeNode node);
    }
}
