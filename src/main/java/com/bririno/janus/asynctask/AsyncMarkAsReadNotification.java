/*
 * Marks notifications as read on the server with a PUT request, then mirrors the change in the
 * local list and counters. doInBackground shows a loading view and builds a Listener that writes
 * the optional id array as a JSON body. It then calls AsyncTaskUtils.connectionPUT, and exceptions
 * become the ERROR marker. On an ok status, onPostExecute sets matching entries of the shared
 * MenuActivity.notifications to "read", lowers the unread badge, refreshes the adapter and asks
 * the web view to recount. Other outcomes show a connection dialog.
 */
package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.bririno.janus.Data;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.NotificationsAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.UserNotification;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import timber.log.Timber;

public class AsyncMarkAsReadNotification extends AsyncTask<String, Integer, String>
{

	private static final String ERROR = "connection error";
	private final MenuActivity activity;
	private List<UserNotification> userNotifications;
	/**
	 * Notification ids sent as the request body. The two-argument constructor leaves this null,
	 * and then no body is written.
	 */
	private long[] array;

	public AsyncMarkAsReadNotification(MenuActivity activity, List<UserNotification> userNotifications) {

		this.activity = activity;
		this.userNotifications = userNotifications;
	}

	public AsyncMarkAsReadNotification(MenuActivity activity, List<UserNotification> userNotifications, long[] array) {

		this.activity = activity;
		this.userNotifications = userNotifications;
		this.array = array;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			publishProgress();

			// connectionPUT hands the open connection to this Listener so that headers and a body
			// can be added to the request.
			AsyncTaskUtils.Listener listener = new AsyncTaskUtils.Listener() {
				@Override
				public void addAdditionalBehaviour(URLConnection connection) throws IOException {
					if (array!=null && array.length>0) {
						Timber.i("array != null");
						connection.addRequestProperty("Content-Type", "application/json");
						// Arrays.toString already yields a JSON array literal, e.g. ids {4, 7}
						// become "[4, 7]".
						String json = Arrays.toString(array);
	
						Timber.i("array: %s", json);


						// The character count equals the byte count written by writeBytes, because
						// the text holds only digits, minus signs, commas, spaces and brackets.
						connection.setRequestProperty("Content-Length", "" + json.length());

						// setDoOutput must be called before getOutputStream, or the connection
						// refuses to open an output stream.
						connection.setDoOutput(true);
						DataOutputStream wr = new DataOutputStream(connection.getOutputStream ());
						try {
							wr.writeBytes(json);
							wr.flush();
						} finally {
							wr.close();
						}
					}
				}
			};

			return AsyncTaskUtils.connectionPUT(activity, listener, params);

		} catch (Exception e) {
            Timber.e(e);
			return ERROR;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		RelativeLayout actionLoadingView = activity.findViewById(R.id.loading_notification);
		// The view is shown only while it is GONE, so repeated updates don't bring it to the front
		// again.
		if(actionLoadingView!=null && actionLoadingView.getVisibility()==View.GONE){
			actionLoadingView.setVisibility(View.VISIBLE);
			actionLoadingView.bringToFront();
		}
	}
	
	@Override
	protected void onPostExecute(String result)
	{

		RelativeLayout actionLoadingView = activity.findViewById(R.id.loading_notification);
		if(actionLoadingView!=null){
			actionLoadingView.setVisibility(View.GONE);
		}

		// A null or empty result ends the task silently, with no dialog.
		if(result==null||result.isEmpty())
			return;

		Properties prop = Data.loadProperties(activity);
		// set once the error dialog is about to be shown, so a failing dialog is retried
		boolean showError = false;
		try {
			if (!result.equalsIgnoreCase(ERROR)) {
				Gson gson = new Gson();
				Timber.i("http callback response: %s", result);
				ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
				if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {

					// MenuActivity.notifications is a static list, so the status changes below are
					// visible to every other user of that list.
					List<UserNotification> notificationList = MenuActivity.notifications;

					// Ids are matched pairwise. Each match recomputes the badge as
					// getTotalNumberNotifications() minus one.
					for(int i=0; i<userNotifications.size(); i++){
						for(int j=0; j<notificationList.size(); j++){
							if(userNotifications.get(i).id==notificationList.get(j).id){
								notificationList.get(j).status = "read";
								int numNotificationNotBeRead = activity.getTotalNumberNotifications()-1;
								activity.setNotificationButton(numNotificationNotBeRead);
							}
						}
					}

					PullToRefreshListView listView = activity.findViewById(R.id.notification_list_view);

					// Resets the pull-to-refresh label and loader before the adapter is given the
					// updated list.
					Utils.hidePullToRefreshLabel(listView);
					Utils.setLoaderPullTorefresh(listView, activity);

					NotificationsAdapter notificationsAdapter = activity.getNofiticationListAdapter();
					notificationsAdapter.setNotifications(notificationList);
					notificationsAdapter.notifyDataSetChanged();

					try{
						// Calls the page's AndroidBridge.onData with a notification_manager hook
						// for get_unread_count. Failures, such as a null menuActivity, are only
						// logged.
						MenuActivity.menuActivity.getWebView().loadUrl( "javascript:AndroidBridge.onData(" + "prepareHook('notification_manager', " + "'" + "get_unread_count" + "',null))");
					}catch(Exception e){
						Timber.e(e);
					}
				} else {
					showError = true;
					ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), activity);
				}
			} else {
				showError = true;
				ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), activity);
			}
		}catch(Exception e){
			Timber.e(e, "Error managing take in care response");
			if (showError)
				ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), activity);
		}

	}

}
