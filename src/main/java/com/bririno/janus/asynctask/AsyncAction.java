/*
 * Runs up to two HTTP callbacks for an alarm action in the background and collects their results
 * into the alarm list the caller passed in. doInBackground takes the callback URLs from p[1] and
 * p[2], sends p[0] with each, and appends every non-empty result other than "error";
 * doHttpCallback serves a callback from CacheManager when a cached value exists and otherwise goes
 * to the network. onPostExecute hides the activity's loading view and either reports success to
 * the listener or opens the session-expired dialog.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.bririno.janus.CacheManager;
import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.ContextualMenuItem;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.AlarmDetail;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.faac.jms.R;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import timber.log.Timber;

public class AsyncAction extends AsyncTask<String, Integer, String> {

	/**
	 * Sentinel returned by doInBackground on any exception and checked in onPostExecute.
	 */
	private static final String ERROR = "connection_error";
	private final Activity activity;
	private final ContextualMenuItems items;
	private final String deviceId;
	private final String virtualParkingId;
	private final ParkingAction.Listener listener;
	/**
	 * Shared with the caller and appended to on the background thread, so its contents are
	 * complete only once onPostExecute runs.
	 */
	private List<String> alarms;

	public AsyncAction(final Activity activity, final AlarmDetail alarm, final String virtualParkingId,
			final String deviceId, final Message message, final ContextualMenuItems items, final long id,
			final ParkingAction.Listener listener, final List<String> alarms) {
		this.activity = activity;
		this.virtualParkingId = virtualParkingId;
		this.deviceId = deviceId;
		this.items = items;
		this.listener = listener;
		this.alarms = alarms;
	}

	@Override
	protected String doInBackground(final String... p) {
		try {
			this.publishProgress();

			// p needs at least three entries: p[0] is the parameter forwarded with each request,
			// p[1] and p[2] the callbacks, and an empty callback is skipped.
			Timber.i(" first callback: %s", p[1]);
			Timber.i(" second callback: %s", p[2]);
			if (!p[1].isEmpty()) {
				final String res = this.doHttpCallback(p[1], p[0]);
				if (!Objects.equals(res, "error")) {
					if (!res.isEmpty()) {
						this.alarms.add(res);
					}
				}
			}
			if (!p[2].isEmpty()) {
				final String res = this.doHttpCallback(p[2], p[0]);
				if (!Objects.equals(res, "error")) {
					if (!res.isEmpty()) {
						this.alarms.add(res);
					}
				}
			}

			// Returns ok even if both callbacks were skipped or answered error; only a thrown
			// exception gives ERROR.
			return "ok";
		} catch (final Exception e) {
			Timber.e(e, "Error retrieving alarm actions");
			return ERROR;
		}
	}

	private String doHttpCallback(String callback, final String secondParameter)
			throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
			CertificateExpiredException, CertificateNotYetValidException {
		// The cache is looked up by the callback as given, before any scheme is added.
		final String cachedValue = CacheManager.getCachedDatas(activity, callback);
		if (cachedValue == null) {
			if (!(callback.startsWith("http://") || callback.startsWith("https://"))) {
				callback = "http://" + callback;
			}
			Timber.i("async request for: %s", callback);
			return AsyncTaskUtils.standardConnection(this.activity, new String[]{callback, secondParameter});
		} else {
			Timber.i(" get cached datas ");
			return cachedValue;
		}
	}


	@Override
	protected void onPostExecute(final String response) {
		Timber.i("result: %s", response);
		final View loadingAction = this.activity.findViewById(R.id.loading);
		if (loadingAction != null) {
			loadingAction.setVisibility(View.GONE);
		}

		try {
			Properties props;
			props = Data.loadProperties(this.activity);
			// response here is either ok or ERROR, since doInBackground returns nothing else;
			// ERROR is shown as an expired session.
			if (response.equalsIgnoreCase(ERROR)) {
				ManageDialog.openDialogSessionExpired(
						props.getProperty("error_session_expired", "Session expired, please, sign in again"),
						this.activity);

			} else {
				this.listener.onActionSuccess(null);

			}

		} catch (final Exception e) {
			// Failures loading the properties or raised by the listener end here.
			ManageDialog.openDialog("Error parsing actions", this.activity);
			Timber.e(e, "Error parsing action callback result");
		}

	}

	/**
	 * set the action list on context menu
	 */
	private void setMenu(final List<Action> actions) {
		Timber.i("set menu");
		if (this.items != null) {
			// Clears the existing menu items before adding the single actions entry built from the
			// localized title, the action list and the localized empty-list text.
			this.items.getItems().clear();

			final ContextualMenuItem actionsMenu = new ContextualMenuItem<>(
					LocalizationManager.getLocalizedValue(this.activity,
							this.activity.getResources().getResourceName(R.string.action_actions)),
					actions, R.drawable.logo_menu_actions,
					LocalizationManager.getLocalizedValue(this.activity,
							this.activity.getResources().getResourceName(R.string.action_no_actions)));
			this.items.getItems().add(actionsMenu);

			final ArrayList<ParkingTreeNode> allNodes = ((MenuActivity) this.activity).getAllNodes();
			final ParkingTreeNode node = ParkingTreeNode.findNodeById(allNodes,
					!TextUtils.isEmpty(this.virtualParkingId) ? Long.parseLong(this.virtualParkingId) : null,
					!TextUtils.isEmpty(this.deviceId) ? Long.parseLong(this.deviceId) : null, null);
			// Empty ids are passed as null to the node lookup; a node without management-settings
			// properties fetches them through ParkingAction, otherwise the contextual menu is
			// built right away from the known ids.
			if (node.getMsProperties() == null || node.getMsProperties().isEmpty()) {
				new ParkingAction().getManagementSettings(Utils.getToken(this.activity),
						Utils.getServerUrl(this.activity), this.activity, node, this.items.getItems(), null);
			} else {
				MonitoringUtils.setContextualMenu(this.items.getItems(), this.activity,
						!TextUtils.isEmpty(this.deviceId) ? this.deviceId : null, this.virtualParkingId);
			}

		}

	}

}
