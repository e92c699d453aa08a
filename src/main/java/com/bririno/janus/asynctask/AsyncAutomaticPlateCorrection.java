/*
 * Requests an automatic plate correction by GET and hands the parsed JSON to the journals listener
 * unless its status is error.
 */
package com.bririno.janus.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.actions.ActionJournals;
import com.faac.jms.R;

import org.json.JSONObject;

import timber.log.Timber;

public class AsyncAutomaticPlateCorrection extends AsyncTask<String, Integer, String> {

	private final ActionJournals.Listener listener;

	private final Context context;

	public AsyncAutomaticPlateCorrection(ActionJournals.Listener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected String doInBackground(final String... p) {
		try {
			Timber.i("url: %s", p[0]);
			
			this.publishProgress();
			return AsyncTaskUtils.standardConnection(this.context, false, "GET", p);

		} catch (final Exception e) {
			Timber.e(e);
			// This plain error text is not JSON, so onPostExecute fails to parse it and reports
			// the generic error.
			return "error";
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(final String result) {

		try {
			// The action error message is resolved first and used both for an error status and for
			// a null or empty result.
			String error = LocalizationManager.getLocalizedValue(this.context, context.getResources().getResourceName(R.string.action_error_performing_action));
			if ((result != null) && !result.isEmpty()) {
				JSONObject obj = new JSONObject(result);
				String responseStatus = obj.getString("status");
				
				// Any status other than error, compared case-insensitively, counts as success,
				// e.g. ok or OK; a response without status throws and reaches the generic error.
				if (!responseStatus.equalsIgnoreCase("error")) {
					JSONObject jsonResponse = new JSONObject(result);
					listener.onActionSuccess(jsonResponse);
				} else {
					listener.onActionError(error);
				}
			} else {
				listener.onActionError(error);
			}

		} catch (final Exception e) {
			Timber.e(e, "Error managing automatic plate correction");
			listener.onActionError(LocalizationManager.getLocalizedValue(this.context, context.getResources().getResourceName(R.string.generic_error)));
		}

	}

}
