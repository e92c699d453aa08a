/*
 * Runs a GET through AsyncTaskUtils.standardConnection on a background thread, with caching on
 * unless the three-argument constructor turns it off. Loading is shown before the call and hidden
 * after, through the listener when it opts in or through the Activity's R.id.loading view
 * otherwise. A non-error response is parsed as JSON ResponseStatus, and its status picks whether
 * the listener gets the raw response or a JanusError.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import timber.log.Timber;

public class AsyncTaskGeneric extends AsyncTask<String, Integer, String> {

    private final Context context;
    private final Listener listener;

    /**
     * Passed to standardConnection; true unless the three-argument constructor sets it.
     */
    private boolean cache = true;

    public AsyncTaskGeneric(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AsyncTaskGeneric(Context context, Listener listener, boolean cache) {
        this.context = context;
        this.listener = listener;
        this.cache = cache;
    }

    @Override
    protected String doInBackground(String... strings) {
        Timber.d("url: %s", strings[0]);

        try {
            // Publishes no values only to show the loading view on the UI thread before the
            // request.
            publishProgress();
            return AsyncTaskUtils.standardConnection(context, cache, "GET", strings);
        } catch (Exception e) {
            Timber.e(e);
            // Any exception collapses to "error", which onPostExecute reports through
            // onActionFailed.
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Timber.i("on progress update");

        // show the loading
        if (listener != null && listener.showCustomizeLoading())
            listener.showLoading();
        else
            AsyncTaskUtils.showLoading(((Activity) context).findViewById(R.id.loading));
    }

    /**
     * Loading is hidden first so it closes on every outcome, including a null or empty result,
     * which calls no listener method.
     */
    @Override
    protected void onPostExecute(String s) {
        Timber.i("result: %s", s);

        // hide the loading and continue the execution
        if (listener != null && listener.showCustomizeLoading())
            listener.hideLoading();
        else
            AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));

        try {
            if (s != null && !s.isEmpty()) {
                if (!s.equalsIgnoreCase("error")) {
                    Gson gson = new Gson();
                    // The same JSON is parsed twice: as ResponseStatus to read the status, then as
                    // JanusError when it is not "ok".
                    ResponseStatus responseStatus = gson.fromJson(s, ResponseStatus.class);

                    // The status enum name is compared case-insensitively, so a constant named OK
                    // counts as success.
                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        // success
                        listener.onActionSuccess(s);
                    } else {
                        // error in the action
                        JanusError janusError = gson.fromJson(s, JanusError.class);
                        listener.onActionReturnedError(janusError);
                    }
                } else {
                    // error in the action
                    listener.onActionFailed(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.node_status_remote_connection_connection_error)));
                }
            }

        } catch (Exception e) {
            // Malformed JSON, or a missing status that makes getStatus() null, reaches here and
            // becomes onActionFailed with the connection-error message.
            Timber.e(e, "Error executing action");
            listener.onActionFailed(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.node_status_remote_connection_connection_error)));
        }

    }

    /**
     * Callbacks supplied by the caller; onActionSuccess receives the raw JSON string rather than a
     * parsed object.
     */
    public interface Listener {
        //Disable the loading automatic behaviour
        boolean showCustomizeLoading();

        // shows the loading layout
        void showLoading();

        // hide the loading layout
        void hideLoading();

        // Action executed with success
        void onActionSuccess(String response);

        // Action executed with a failure
        void onActionFailed(String message);

        // response from the server with Janus error
        void onActionReturnedError(JanusError error);
    }

}
