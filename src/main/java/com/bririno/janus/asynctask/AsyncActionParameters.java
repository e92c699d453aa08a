/*
 * Sends the request described by the caller's arguments while the dialog's loading view is shown,
 * then on an ok status parses every items[i].actionParameter object into an ActionParameter and
 * hands the list and the action to the dialog, showing it if needed. An empty response dismisses
 * the dialog, while a connection failure or a non-ok status opens a connection-error dialog.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.bririno.janus.Data;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ActionParameter;
import com.bririno.janus.model.ResponseStatus;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Loads the parameters of an action and shows them in the alarm details dialog.
 */
public class AsyncActionParameters extends AsyncTask<String, Integer, String> {

	private static final String ERROR = "connection_error";
	private final List<ActionParameter> actionParameters = new ArrayList<>();
	private final Activity activity;
	private final AlarmDetailsDialog dialog;
	private final Action action;

	public AsyncActionParameters(final Activity activity, final AlarmDetailsDialog dialog, Action action) {
		this.activity = activity;
		this.dialog = dialog;
		this.action = action;
	}

	@Override
	protected String doInBackground(String... p) {
		try {
			publishProgress();

			// Any exception becomes the ERROR sentinel, which onPostExecute reports as a
			// connection error.
			return AsyncTaskUtils.standardConnection(this.activity, p);
		} catch (final Exception e) {
			return ERROR;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// publishProgress is called once at the start, so the loading view is shown once per run.
		View loadingAction = dialog.findViewById(R.id.loading);
		AsyncTaskUtils.showLoading(loadingAction);
	}

	@Override
	protected void onPostExecute(final String response) {
		View loadingAction = dialog.findViewById(R.id.loading);
		AsyncTaskUtils.hideLoading(loadingAction);

		Properties props = Data.loadProperties(this.dialog.getActivity());
		Boolean error = false;
		try {
			if ((response != null) && !response.isEmpty()) {
				if (!response.equalsIgnoreCase(ERROR)) {

					final Gson gson = new Gson();

					// Gson maps the whole response to ResponseStatus to read the status; only when
					// it is ok is the same text parsed again with JSONObject to walk the items
					// array.
					final ResponseStatus t = gson.fromJson(response, ResponseStatus.class);

					if (t.getStatus().name().equalsIgnoreCase("ok")) {
						final JSONObject body = new JSONObject(response);
						Timber.i("http callback response: %s", response);
						final JSONArray items = body.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							final JSONObject objectParameter = items.getJSONObject(i);
							final JSONObject actionParameter = objectParameter.getJSONObject("actionParameter");

							final ActionParameter ap = gson.fromJson(actionParameter.toString(), ActionParameter.class);
							this.actionParameters.add(ap);
							Timber.i("action parameter details, name: " + ap.name + " identifier: " + ap.identifier
									+ " id: " + ap.id);

						}
						Timber.i("Show action parameters");
						this.dialog.showActionParameters(this.actionParameters, action);
						// resetClose runs before show only when the dialog is hidden; an open
						// dialog is just refreshed with the parameters.
						if (!this.dialog.isShowing()) {
							dialog.resetClose();
							this.dialog.show();

						}

					} else {
						error = true;
					}
				} else {
					error = true;
				}
			} else {
				this.dialog.dismiss();
			}

			if (error) {
				ManageDialog.openDialog(props.getProperty("error_connection", "Connection Error"), this.activity);
			}

		} catch (final Exception e) {
			// Parse errors, such as a missing items array or actionParameter key, are only logged
			// and no dialog is shown.
			Timber.e(e, "Error managing action parameters response");
		}

	}

}
