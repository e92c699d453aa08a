/*
 * Loads the list of cultures offered at login and passes it to a Listener. The request runs in
 * doInBackground through AsyncTaskUtils.standardConnection. The shared R.id.loading view is shown
 * from onProgressUpdate and hidden at the start of onPostExecute, and the body is parsed there on
 * the UI thread. Any failure after a non-empty body leads to a localized connection error dialog.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.Culture;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetLoginCultures extends AsyncTask<String, Integer, String> {

    private final Activity activity;
    private final Listener listener;
    /**
     * Key that wraps each element of the "items" array.
     */
    public static final String CULTURE = "culture";

    public AsyncGetLoginCultures(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Triggers onProgressUpdate on the UI thread, which shows the loader while the request
            // runs.
            publishProgress();
            return AsyncTaskUtils.standardConnection(activity, params);
        } catch (Exception e) {
            // The exception is not logged here; onPostExecute turns this value into the error
            // dialog.
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        AsyncTaskUtils.showLoading(activity.findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        // Hidden before any check, so the loader goes away whatever the outcome.
        AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));
        // A null or empty body ends the task silently, with no callback and no dialog.
        if (result != null && !result.isEmpty()) {
            Properties props = Data.loadProperties(activity);
            // Stays true unless the listener returns normally, so an "error" body, a non-ok status
            // and a parse failure all end in the same dialog.
            boolean showError = true;

            Timber.i("result: %s", result);

            try {
                if (!result.equalsIgnoreCase("error")) {
                    Timber.i("result: %s", result);
                    JSONObject msg = new JSONObject((result));
                    Gson gson = new Gson();
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);

                    if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                        // Each element wraps its data under "culture". One malformed element
                        // aborts the whole list; it is logged, the callback does not run and the
                        // error dialog is shown.
                        JSONArray items = msg.getJSONArray("items");
                        List<Culture> cultures = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            Timber.i("-- %s", items.getJSONObject(i).toString());
                            cultures.add(gson.fromJson(items.getJSONObject(i).getJSONObject(CULTURE).toString(), Culture.class));
                        }
                        // List order follows the server array. If the listener throws, the error
                        // dialog is shown as well.
                        listener.culturesSuccess(activity, cultures);
                        showError = false;
                    }
                }
                if (showError) {
                    ManageDialog.openDialog(props.getProperty("error_connection", "Connection Error"), activity);
                }
            } catch (Exception e) {
                Timber.e(e, "Error managing action parameters response");
                // showError is still true whenever this catch runs, because it is cleared only as
                // the last step of the try.
                if (showError) {
                    ManageDialog.openDialog(props.getProperty("error_connection", "Connection Error"), activity);
                }
            }
        }
    }

    /**
     * Implemented by the caller; it receives the activity as the Context, together with the parsed
     * cultures.
     */
    public interface Listener {
        public void culturesSuccess(Context context, List<Culture> cultures);
    }
}
