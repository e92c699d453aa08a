/*
 * Runs a GET ticket search and hands the matching tickets to an ExtendedLostTicketDialog. It uses
 * the same flow as the other tasks: publishProgress shows the loading view, doInBackground returns
 * the body or the ERROR marker, and onPostExecute hides the loading view and parses the reply. A
 * ticket is kept only when ParkingTreeNode.findNodeById finds a node in activity.getAllNodes() for
 * its virtual parking and device ids. A reply whose status is not "ok" is read as a JanusError,
 * and its first message is shown. If there is no such message, or the reply is missing or is the
 * marker, a generic error dialog opens.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ExtendedLostTicketDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.GenericPage;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.Ticket;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncSearchTicket extends AsyncTask<String, Integer, String> {

    private final ExtendedLostTicketDialog dialog;
    private final MenuActivity activity;

    private static final String ERROR = "connection error";

    public AsyncSearchTicket(MenuActivity activity, ExtendedLostTicketDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Triggers onProgressUpdate on the UI thread so the loading view is shown before the
            // blocking request starts.
            publishProgress();
            return AsyncTaskUtils.standardConnection(dialog.getContext(), false, "GET", params);
        } catch (Exception e) {
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        View loadingView = dialog.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(loadingView);
    }

    @Override
    protected void onPostExecute(String response) {
        View loadingView = dialog.findViewById(R.id.loading);
        AsyncTaskUtils.hideLoading(loadingView);
        boolean error = true;

        try {
            if (response != null && !response.isEmpty() && !response.equalsIgnoreCase(ERROR)) {
                JSONObject jsonObj = new JSONObject(response);
                Gson gson = new Gson();
                // The response is logged only after the null and marker checks, so failed
                // connections are not logged here.
                Timber.i("http callback response: %s", response);

                ResponseStatus status = gson.fromJson(response, ResponseStatus.class);
                if (status.getStatus().name().equalsIgnoreCase("ok")) {
                    error = false;
                    List<Ticket> list = new ArrayList<>();
                    if (Utils.isNewVersion(activity, "1.2.4")) {
                        GenericPage genericPage = gson.fromJson(jsonObj.getJSONObject("page").toString(), GenericPage.class);
                        JSONArray ticketsArray = jsonObj.getJSONObject("page").getJSONArray("items");
                        for (int i = 0; i < ticketsArray.length(); i++) {
                            Ticket ticket = gson.fromJson(ticketsArray.getJSONObject(i).toString(), Ticket.class);
                            // Tickets whose ids match no node in the activity's tree are dropped,
                            // so the list can be shorter than the page the server returned.
                            ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(activity.getAllNodes(), ticket.getVirtualParkingId(), ticket.getDeviceId(), null);
                            if (parkingTreeNode != null) {
                                list.add(ticket);
                            }
                        }

                        // When page is at or past totalPages, both values are -1, marking the last
                        // page. For example, page 2 of 5 gives (list, 3, 5), and page 5 of 5 gives
                        // (list, -1, -1).
                        dialog.setTickets(list, genericPage.getPage() >= genericPage.getTotalPages() ? -1 : genericPage.getPage() + 1,
                                genericPage.getPage() < genericPage.getTotalPages() ? genericPage.getTotalPages() : -1);

                    } else {
                        JSONArray ticketArray = jsonObj.getJSONArray("items");
                        for (int i = 0; i < ticketArray.length(); i++) {
                            // The older layout wraps each ticket in a "TRANSIENT" object. An item
                            // without that key throws, which drops the whole list into the catch,
                            // and no dialog is shown.
                            Ticket transientTicket = gson.fromJson(ticketArray.getJSONObject(i).getJSONObject("TRANSIENT").toString(), Ticket.class);
                            ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(activity.getAllNodes(), transientTicket.getVirtualParkingId(), transientTicket.getDeviceId(), null);
                            if (parkingTreeNode != null) {
                                list.add(transientTicket);
                            }
                        }

                        dialog.setTickets(list, -1, -1);
                    }

                } else {
                    // The error flag is cleared only when at least one error detail is present, so
                    // the server's own message replaces the generic one. With zero details, the
                    // generic dialog still opens at the end.
                    final JanusError janusError = gson.fromJson(response, JanusError.class);
                    if (janusError.getErrorsCount() > 0) {
                        error = false;
                        //get first error message
                        final ErrorDetails errorDetails = janusError.getErrors().get(0);
                        // Only the first error's message is shown, under the localized generic
                        // error title.
                        ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_error)), errorDetails.message, activity);
                    }
                }
            }

            if (error) {
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity,
                        activity.getResources().getResourceName(R.string.action_error_performing_action)), activity);
            }
        } catch (Exception e) {
            // Parsing failures are only logged, and the error dialog below is skipped.
            Timber.e(e, "Error managing search tickets response");
        }
    }
}
