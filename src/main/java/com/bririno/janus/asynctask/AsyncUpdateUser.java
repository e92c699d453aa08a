/*
 * Sends a PUT off the UI thread for a Context-based caller. On an ok status, the raw reply string
 * goes to the listener, and no dialog opens here. The "error" sentinel opens the connection-error
 * dialog from the properties file. Any other reply opens a localized connection-error message. A
 * null or empty reply does nothing beyond hiding the loading view.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.Properties;

import timber.log.Timber;

/**
 * PUTs the account changes (user/modify, values in the query). On an ok status the listener gets
 * the whole reply, which carries the updated user. Run with (url, token).
 */
public class AsyncUpdateUser extends AsyncTask<String, Integer, String> {

    private final Context context;

    private final UserAction.Listener listener;

    public AsyncUpdateUser(Context context, UserAction.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... param) {
        try {
            publishProgress();
            return AsyncTaskUtils.connectionPUT(context, null, param);
        } catch (final Exception e) {
            Timber.e(e, "error connecting to janus server");
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        AsyncTaskUtils.showLoading(loading());
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(loading());
        // Returns without calling the listener and without any message.
        if (result == null || result.isEmpty()) {
            return;
        }
        Timber.i("result: %s", result);
        if (result.equalsIgnoreCase("error")) {
            Properties prop = Data.loadProperties(context);
            ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), context);
            return;
        }
        ResponseStatus status = new Gson().fromJson(result, ResponseStatus.class);
        if (status != null && status.getStatus() != null && status.getStatus().name().equalsIgnoreCase("ok")) {
            // The listener is optional. It receives the unparsed JSON so it can read more than the
            // status.
            if (listener != null) {
                listener.onActionSuccess(result);
            }
        } else {
            // Any non-ok or unreadable status lands here, and the listener is not called.
            ManageDialog.openDialog(LocalizationManager.getLocalizedValue(context, "generic.message.error_connection"), context);
        }
    }

    private View loading() {
        // A non-Activity context has no layout to search, so null is handed to showLoading and
        // hideLoading.
        return context instanceof Activity ? ((Activity) context).findViewById(R.id.loading) : null;
    }
}
