/*
 * Background GET that fetches a count and hands it to an AsyncResponseTemplateId delegate on the
 * UI thread. doInBackground shows the loading view through publishProgress, fetches with the
 * cached standardConnection, and maps any exception to "error". onPostExecute hides the loading
 * view, opens a connection-error dialog for the ERROR sentinel, and otherwise reads the JSON
 * status. setDelegate must be called before the task runs, and the context must be a MenuActivity.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Data;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncTemplateId extends AsyncTask<String, Integer, String> {

    private final Context context;
    private AsyncResponseTemplateId delegate = null;

    public AsyncTemplateId(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress();
            // The cached overload is used, so a repeated request for the same address returns the
            // earlier body without a network call.
            return AsyncTaskUtils.standardConnection(context, params);
        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        AsyncTaskUtils.showLoading(((MenuActivity) context).findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(((MenuActivity) context).findViewById(R.id.loading));
        // A null or empty result, as produced for 401/500 responses or certificate failures,
        // leaves the delegate uncalled.
        if (result != null && !result.isEmpty()) {
            Properties prop = Data.loadProperties(context);
            String errorConn = prop.getProperty("error_connection", "Connection Error");

            if (result.equalsIgnoreCase(AsyncTaskUtils.ERROR)) {
                ManageDialog.openDialog(errorConn, context);
            } else {
                try {
                    Timber.i("result: %s", result);
                    JSONObject responseJson = new JSONObject(result);
                    Gson gson = new Gson();
                    ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                    // With status OK, the top-level "count" becomes the id: a body with status OK
                    // and count 3 gives setTemplateId(3). Any other status, or a JSONException,
                    // passes null.
                    if (responseStatus.getStatus().name().equalsIgnoreCase("OK")) {
                        int count = responseJson.getInt("count");
                        delegate.setTemplateId(count);
                    } else {
                        delegate.setTemplateId(null);
                    }
                } catch (JSONException e) {
                    delegate.setTemplateId(null);
                    Timber.i(e, "Error managing server response");
                }
            }
        }
    }

    public void setDelegate(AsyncResponseTemplateId asyncResponse) {
        delegate = asyncResponse;
    }
}
