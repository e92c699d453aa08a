/*
 * Fetches the server version, stores it in shared preferences when the status is ok, and then
 * requests the UI settings through UserAction. That last call runs after every outcome, so a
 * failed request, a non-ok status or a parse error only skips the save.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.Utils;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetServerVersion extends AsyncTask<String, Integer, String> {

    private final Context context;

    public AsyncGetServerVersion(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            publishProgress();
            result = AsyncTaskUtils.standardConnection(context, strings);
            Timber.i(result);
        } catch (Exception e) {
            Timber.e(e, "Error getting server version");
            result = "error";
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            // The loading view call is wrapped so that a context that is not an Activity, or a
            // missing view, is only logged.
            AsyncTaskUtils.showLoading(((Activity) context).findViewById(R.id.loading));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));
        } catch (Exception e) {
            Timber.e(e);
        }

        // Both the "error" sentinel and an empty body skip parsing.
        if (result != null && !result.isEmpty() && !result.equalsIgnoreCase("error")) {
            try {
                JSONObject obj = new JSONObject(result);
                Gson gson = new Gson();
                ResponseStatus response = gson.fromJson(result, ResponseStatus.class);

                if (response.getStatus().name().equalsIgnoreCase("ok")) {
                    // The version is the "item" string of the response, saved under
                    // "com.bririno.janus.server_version" in the private "Preferences" file. apply
                    // writes it asynchronously.
                    context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                            .edit().putString("com.bririno.janus.server_version", obj.getString("item")).apply();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        new UserAction().getUiSettings(Utils.getServerUrl(context), Utils.getToken(context), (Activity) context);
    }
}
