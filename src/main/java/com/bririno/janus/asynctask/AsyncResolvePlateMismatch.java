/*
 * Sends a plate-mismatch correction request and reports the outcome. doInBackground logs the URL
 * and runs AsyncTaskUtils.standardConnection, mapping exceptions to "error". onPostExecute hides
 * the loading view. On status ok it dismisses the dialog given to the constructor and shows a
 * localized success message; otherwise it shows a localized error message.
 */
package com.bririno.janus.asynctask;

import android.app.Dialog;
import android.os.AsyncTask;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import timber.log.Timber;

public class AsyncResolvePlateMismatch extends AsyncTask<String, Integer, String>
{

	private final Dialog dialog;
	private final MenuActivity activity;

    public AsyncResolvePlateMismatch(MenuActivity activity, ParkingTreeNode driver, Dialog dialog) {

        this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		try {

            publishProgress();

            String urlValue = params[0];
            Timber.i("url: %s", urlValue);
            return AsyncTaskUtils.standardConnection(activity, params);

		} catch (Exception e) {
			return "error";
		}

	}

	@Override
    protected void onProgressUpdate(Integer... values) {
        AsyncTaskUtils.showLoading(activity.findViewById(R.id.loading));
	}
	@Override
	protected void onPostExecute(String result)
	{
        AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));

        // err starts true, so every path except an ok status ends in the error dialog, including
        // null, empty, the marker and a non-ok status.
        boolean err = true;
        try {
            if (result != null && !result.isEmpty() && !result.equalsIgnoreCase("error")) {

                Gson gson = new Gson();
                Timber.i("http callback response: %s", result);

                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                    err = false;
                    // The caller's dialog is closed only on success, so after a failure it stays
                    // open for another try.
                    dialog.dismiss();

                    String title = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_numberplate_correction));
                    String msg = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_successfully_executed));
                    ManageDialog.openDialog(title, msg, activity);
                }
            }
            if(err) {
                String msg = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_error_performing_action));
                ManageDialog.openDialog(msg, activity);

            }
        } catch(Exception e){
            Timber.e(e, "Error managing ticket issue response");

        }
	}

}
