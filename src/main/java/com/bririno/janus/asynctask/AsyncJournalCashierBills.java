package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.JournalCashierPage;
import com.bririno.janus.model.JournalCashierTab;
import com.bririno.janus.model.ResponseStatus;
import com.google.gson.Gson;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * gets a page of cashier data for the journal dialog
 */
public class AsyncJournalCashierBills extends AsyncTask<String, Integer, String> {

    /**
     * The page object sits at the top level of the response, not under "item".
     */
    private static final String OPERATION_PAGE = "page";

    private final JournalDialog dialog;
    private final JournalCashierTab type;

    public AsyncJournalCashierBills(JournalDialog dialog, JournalCashierTab type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... uri) {
        try {
            return AsyncTaskUtils.standardConnection(dialog.getContext(), false, "GET", uri);
        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // dialog.count tracks outstanding journal requests; the loader is hidden when the last one
        // returns. An empty result is counted here before it returns.
        dialog.count -= 1;
        if (dialog.count <= 0) {
            dialog.showHideLoader(false);
        }
        if (result == null || result.isEmpty()) return;
        dialog.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Properties prop = Data.loadProperties(dialog.getContext());

        if (result.equalsIgnoreCase("error")) {
            // display a message to notify the connection error
            ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), dialog.getOwnerActivity());
        } else {
            try {
                JSONObject jObject = new JSONObject(result);
                Gson gson = new Gson();
                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                Timber.i("result: %s", result);
                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                    JSONObject page = jObject.getJSONObject(OPERATION_PAGE);
                    JournalCashierPage journalCashierPage = gson.fromJson(page.toString(), JournalCashierPage.class);
                    // type tells the dialog which tab this page fills.
                    dialog.setPullTorefreshListView(journalCashierPage, type);
                } else {
                    // display a message to notify the error returned by the server
                    ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), dialog.getOwnerActivity());
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and reported to the user.
                Timber.e(e, "Error managing server response");
                ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), dialog.getOwnerActivity());
            }
        }
    }
}
