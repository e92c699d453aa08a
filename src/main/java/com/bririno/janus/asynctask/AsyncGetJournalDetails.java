/*
 * Base class for the tasks that load one journal entry's details into a JournalDialog; each
 * subclass only defines how to read an ok body. doInBackground fetches the URL in params[0].
 * onPostExecute marks the request done on the dialog and then either calls populateDialog or
 * reports a localized connection error to the listener.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.ResponseStatus;
import com.google.gson.Gson;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

abstract class AsyncGetJournalDetails extends AsyncTask<String, Integer, String> {

    /**
     * Package-visible so that subclasses can fill the dialog from populateDialog.
     */
    final JournalDialog dialog;
    private final ActionJournals.Listener listener;

    AsyncGetJournalDetails(JournalDialog journalDialog, ActionJournals.Listener listener) {
        dialog = journalDialog;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Timber.i("url: %s", params[0]);
            publishProgress();
            // Any exception becomes "error", which onPostExecute reports to the listener.
            return AsyncTaskUtils.standardConnection(dialog.getContext(), params);
        } catch (Exception e) {
            Timber.e(e);
        }
        return "error";
    }

    @Override
    protected void onPostExecute(String result) {
        Timber.i("result: %s", result);
        // Decremented for every result, a null or empty body included.
        dialog.count--;
        // The loader hides once the shared count of pending requests drops to zero or below.
        if (dialog.count <= 0)
            dialog.showHideLoader(false);
        if (result != null && !result.isEmpty()) {
            dialog.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            // The Properties supply the error text, which defaults to "Connection Error" when
            // error_connection is absent.
            Properties props = Data.loadProperties(dialog.getContext());

            // Connection failures, non-ok statuses and bodies missing the expected keys reach the
            // listener with the same message.
            if (result.equalsIgnoreCase("error")) {
                listener.onActionError(props.getProperty("error_connection", "Connection Error"));
            } else {
                try {
                    JSONObject msg = new JSONObject(result);
                    Gson gson = new Gson();
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    Timber.i("result: %s", result);

                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        // Runs on the UI thread; a JSONException thrown by a subclass lands in the
                        // catch below.
                        populateDialog(msg, gson);
                    } else {
                        listener.onActionError(props.getProperty("error_connection", "Connection Error"));
                    }
                } catch (JSONException e) {
                    Timber.i("Error managing server response");
                    listener.onActionError(props.getProperty("error_connection", "Connection Error"));
                }
            }

        }
    }

    /**
     * Receives the parsed body and the Gson instance that read the status; a subclass signals a
     * missing key by throwing JSONException.
     */
    protected abstract void populateDialog(JSONObject msg, Gson gson) throws JSONException;
}
