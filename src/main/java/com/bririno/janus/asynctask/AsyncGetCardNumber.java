/*
 * Looks up the tickets for a lost-ticket dialog with a GET request and loads the result into that
 * dialog. The loading view lives in the dialog's layout, so it is shown and hidden there. Each
 * element of "items" is read as a Ticket from its "TRANSIENT" object. One ticket is set directly
 * and its cost calculated; any other count is handed over as a list. A connection failure or a
 * parse error opens the localized action error dialog on the activity.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ExtendedLostTicketDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.Ticket;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetCardNumber extends AsyncTask<String, Integer, String>
{
    private final MenuActivity activity;
    private final ExtendedLostTicketDialog dialog;

    private static final String TAG = "get_ticket_number";

    public AsyncGetCardNumber(MenuActivity activity, ExtendedLostTicketDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            publishProgress();
            // Uses the dialog's context and the GET method for the shared connection helper.
            return AsyncTaskUtils.standardConnection(dialog.getContext(), false, "GET", params);
        }

        catch(Exception e)
        {
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Finds the loading view in the dialog's layout, not the activity's.
        View loadingLayout = dialog.findViewById(R.id.loading);
        AsyncTaskUtils.showLoading(loadingLayout);
    }

    @Override
    protected void onPostExecute(String result)
    {
        View loadingLayout = this.dialog.findViewById(R.id.loading);
        AsyncTaskUtils.hideLoading(loadingLayout);

        // Stays true unless the response is parsed; a null or empty result also leads to the error
        // dialog.
        boolean isError = true;

        try
        {
            if(result != null && !result.isEmpty())
            {
                Timber.i("result: %s", result);

                if(result.equalsIgnoreCase("error"))
                {
                    isError = true;
                }

                else
                {
                    final Gson gson = new Gson();
                    final JSONObject rootObj = new JSONObject(result);
                    final JSONArray items = rootObj.getJSONArray("items");
                    final List<Ticket> tickets = new ArrayList<>();

                        for(int i = 0; i < items.length(); i++)
                        {
                            // Each item wraps its ticket in a "TRANSIENT" object; an item without
                            // it throws, and the error dialog opens.
                            Ticket ticket = gson.fromJson(items.getJSONObject(i).getJSONObject("TRANSIENT").toString(), Ticket.class);
                            tickets.add(ticket);
                        }

                    // Zero tickets, or two or more, go to setTickets with -1 for both index
                    // arguments; for example, three items pass a list of three. Exactly one ticket
                    // is set directly, and its cost is calculated.
                    if(tickets.size() != 1)
                    {
                        this.dialog.setTickets(tickets, -1, -1);
                    }

                    else
                    {
                        Ticket ticket = tickets.get(0);
                        this.dialog.setTicket(ticket);
                        this.dialog.calculateCost();
                    }

                    isError = false;
                }
            }

            if(isError)
            {
                // The lookup key is the full resource name of the string, which
                // LocalizationManager resolves to the localized text.
                String errorMessage = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action));
                ManageDialog.openDialog(errorMessage, activity);
            }
        }

        catch(Exception e)
        {
            // Parse errors and exceptions from the dialog calls show the same message as a failed
            // request.
            Timber.e(e);
            String errorMessage = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action));
            ManageDialog.openDialog(errorMessage, activity);
        }
    }
}
