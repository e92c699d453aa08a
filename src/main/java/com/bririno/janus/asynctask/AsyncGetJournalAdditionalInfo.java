/*
 * Fetches the details of one journal operation, decodes item.operation into JournalDetails and
 * hands it to an ActionJournals.Listener; failures give the listener the error_connection text,
 * defaulting to "Connection Error". The JournalDialog's count is shared across requests: each
 * completion decrements it and hides the loader only at zero or below, so several requests can
 * share one loader.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.JournalDetails;
import com.bririno.janus.model.ResponseStatus;
import com.google.gson.Gson;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetJournalAdditionalInfo extends AsyncTask<String, Integer, String> {

    private static final String OPERATION = "operation";

    private final JournalDialog dialog;
    private final ActionJournals.Listener listener;
    private final Context context;

    public AsyncGetJournalAdditionalInfo(JournalDialog dialog, ActionJournals.Listener listener, Context context) {
        this.dialog = dialog;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... url) {
        try {
            // The URL is read inside the try, so an empty argument array ends as the "error"
            // sentinel instead of crashing.
            Timber.i("url: %s", url[0]);
            // No onProgressUpdate override exists here, so this call has no visible effect; the
            // dialog's own loader covers the wait.
            this.publishProgress();
            return AsyncTaskUtils.standardConnection(context, url);
        } catch (Exception e) {
            Timber.e(e);
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Timber.i("result: %s", result);

        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Properties properties = Data.loadProperties(context);

        // Stop loader
        if (dialog != null) {
            // With count 2, the first completion leaves 1 and the loader stays; the second reaches
            // 0 and hides it. Every completion decrements, including failed ones.
            dialog.count--;
            if (dialog.count <= 0) {
                dialog.showHideLoader(false);
            }
        }

        // A null or empty result returns here, after the loader count above is decremented.
        if (result == null || result.isEmpty()) {
            return;
        }

        // The request failed in doInBackground; without a listener the failure is silent.
        if (result.equalsIgnoreCase("error")) {
            if (listener != null) {
                listener.onActionError(properties.getProperty("error_connection", "Connection Error"));
            }
        } else {
            try {
                JSONObject resultObject = new JSONObject(result);

                Gson gson = new Gson();
                ResponseStatus response = gson.fromJson(result, ResponseStatus.class);

                Timber.i("result: %s", result);

                if (response.getStatus().name().equalsIgnoreCase("ok")) {
                    // A response missing item or operation throws JSONException and is reported
                    // through the catch below.
                    String jsonString = resultObject.getJSONObject("item").getJSONObject(OPERATION).toString();
                    JournalDetails journalDetails = gson.fromJson(jsonString, JournalDetails.class);
                    journalDetails.getAdditionalInformation();
                    if (listener != null) {
                        // Without a listener the decoded details are dropped.
                        listener.onActionSuccess(journalDetails);
                    }
                } else {
                    if (listener != null) {
                        listener.onActionError(properties.getProperty("error_connection", "Connection Error"));
                    }
                }
            } catch (JSONException e) {
                // Parse errors are logged and reported to the listener.
                Timber.e(e, "Error managing server response");
                if (listener != null) {
                    listener.onActionError(properties.getProperty("error_connection", "Connection Error"));
                }
            }
        }

    }
}
