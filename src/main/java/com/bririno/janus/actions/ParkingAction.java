/*
 * Builds REST request URLs for parking actions, alarms, counters, videos, lost tickets and plate
 * corrections, and hands each one to a dedicated AsyncTask subclass that performs the request and
 * updates the given dialog, adapter, node or listener. Each URL comes from a constant template,
 * either by replacing the _HOST_ marker or by String.format with the server URL first. Most
 * requests go through executeTask, which passes (url, token) and runs on the shared thread pool.
 * The alarm-details path is the most involved: it fetches the available actions, fills a
 * contextual menu, loads management settings when the node lacks them, and then adds locally built
 * actions such as counters, lost ticket, grace time, log and event start/stop.
 */
package com.bririno.janus.actions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.MessagesListAdapter;
import com.bririno.janus.adapters.MonitoringListAdapter;
import com.bririno.janus.asynctask.AsyncAction;
import com.bririno.janus.asynctask.AsyncActionParameters;
import com.bririno.janus.asynctask.AsyncCalculateTicket;
import com.bririno.janus.asynctask.AsyncClearAllAlarms;
import com.bririno.janus.asynctask.AsyncExecuteTakeInCare;
import com.bririno.janus.asynctask.AsyncGetAllVideos;
import com.bririno.janus.asynctask.AsyncGetCardNumber;
import com.bririno.janus.asynctask.AsyncGetCounters;
import com.bririno.janus.asynctask.AsyncGetCountersUpdatable;
import com.bririno.janus.asynctask.AsyncGetFacilityCode;
import com.bririno.janus.asynctask.AsyncGetGeo;
import com.bririno.janus.asynctask.AsyncGetManagementSystemSettings;
import com.bririno.janus.asynctask.AsyncGetParkingVideos;
import com.bririno.janus.asynctask.AsyncGetWeeklyDistribution;
import com.bririno.janus.asynctask.AsyncLoadOlderAlarms;
import com.bririno.janus.asynctask.AsyncResolvePlateMismatch;
import com.bririno.janus.asynctask.AsyncSearchOperations;
import com.bririno.janus.asynctask.AsyncSearchTicket;
import com.bririno.janus.asynctask.AsyncSendActionParameters;
import com.bririno.janus.asynctask.AsyncTakeInCare;
import com.bririno.janus.asynctask.AsyncTicketIssue;
import com.bririno.janus.asynctask.AsyncUpdateCounter;
import com.bririno.janus.content.ContextualMenuItem;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.Tile;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.dialog.ClearAllAlarmsDialog;
import com.bririno.janus.dialog.ExtendedLostTicketDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.PlateCorrectionDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.AlarmDetail;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.bririno.janus.monitoring.Parking;
import com.bririno.janus.monitoring.ParkingUtils;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.response.EventsParkingLimitationResponse;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds no instance state, since every method builds its URL only from its arguments and
 * constants, so callers may create a fresh instance per call, as addCustomActions and
 * getAlarmDetails do.
 */
public class ParkingAction {
	/**
	 * Marker in the older templates below that is replaced by the server URL before the request is
	 * built.
	 */
	private static final String replace = "_HOST_";
	private static final String GET_ACTION_PARAMETERS = "_HOST_/janus/api/action/parameters?actionId=";
	private static final String TAKE_IN_CARE = "_HOST_/janus/api/alarm/takeincare/detail?alarmId=";
	private static final String GET_PARKING_ACTION = "_HOST_/janus/api/action/virtualparking?virtualParkingId=";
	private static final String GET_DEVICE_ACTION = "_HOST_/janus/api/action/device?deviceId=";
	/**
	 * Besides _HOST_, this template carries _ACTION_ID_ and _VP_ID_ markers that
	 * sendActionParameters replaces, and optional device id and reason parameters are then
	 * appended after it.
	 */
	private static final String SEND_ACTION_PARAMETERS = "_HOST_/janus/api/action/performAsync?actionId=_ACTION_ID_&virtualParkingId=_VP_ID_";

	private static final String GET_VIDEOS_VP = "_HOST_/janus/api/managementsystem/videostream/virtualparking?virtualParkingId=";
	private static final String GET_VIDEOS_DEVICE = "_HOST_/janus/api/managementsystem/videostream/device?deviceId=";
	private static final String EXECUTE_TAKE_IN_CARE = "_HOST_/janus/api/alarm/takeincare?alarmId=";
	/**
	 * The _MESSAGE_ID_ and _PAGE_SIZE_ markers are filled by getOlderAlarms, the page size from
	 * OLD_ALARMS_NUMBER.
	 */
	private static final String GET_OLD_ALARMS = "_HOST_" + "/janus/api/message/alarms/older?from=_MESSAGE_ID_&pageSize=_PAGE_SIZE_";

	/**
	 * The templates from here on are String.format patterns whose first %s is always the server
	 * URL; %d slots need integral arguments or format throws.
	 */
	private final static String TICKET_ISSUE = "%s/janus/api/card/tracking/transient/lost/issue?calculationIdentifier=%d&virtualParkingId=%d";

	private final static String UPDATE_COUNTER = "%s/janus/api/counter/update?counterId=%s&actualValue=%s&reason=%s";

	private static final String GET_GEO = "%s/janus/api/virtualparking/geo/get";

	private static final String GET_COUNTERS = "%s/janus/api/counter/get/calculated";

	private static final String GET_WEEKLY_DISTRIBUTION = "%s/janus/api/tariff/weeklydistribution/suitable/children";

	/**
	 * Ends with "&" so the caller's search parameters can be appended directly, and the page size
	 * is fixed at 20 in the URL.
	 */
	private static final String SEARCH_OPERATIONS = "%s/janus/api/operation/search/operations?page=%d&pageSize=20&";
	/**
	 * Used for servers that fail the version check in searchOperations; it ends with "?" and has
	 * no paging.
	 */
	private static final String SEARCH_OPERATIONS_OLD = "%s/janus/api/operation/search/operations?";

	/**
	 * The paged variant, chosen in searchTicket by the server version check; unlike the operation
	 * templates it ends without a separator, so the appended search text must start with "&".
	 */
	private static final String SEARCH_TICKET = "%s/janus/api/card/tracking/transient/lost/search/paged?virtualParkingId=%d&page=%d&pageSize=20";
	private static final String SEARCH_TICKET_OLD = "%s/janus/api/card/tracking/transient/lost/search?virtualParkingId=%d";

	private static final String CLEAR_ALL_ALARMS = "%s/janus/api/alarm/forceclear/all?virtualParkingId=%s&deviceId=%s&reason=%s";

	private static final String CALCULATE_TICKET = "%s/janus/api/card/tracking/transient/lost/calc?virtualParkingId=%d";

	/**
	 * Ends with "?"; resolvePlateMismatch appends the virtual parking and device ids and then the
	 * caller's search text.
	 */
	private static final String RESOLVE_PLATE_MISMATCH = "%s/janus/api/card/tracking/anpr/resolve?";

	private static final String GET_MANAGEMENT_SETTINGS = "%s/janus/api/managementsystem/settings/get?managementSystemId=%d";

	private static final String GET_UPDATABLE_COUNTERS = "%s/janus/api/counter/get/updatable?managementSystemId=%d";
	private static final String GET_FACILITY_CODE = "%s/janus/api/card/tracking/facility/code?cardId=%s&cardType=%s";
	private static final String GET_TICKET_NUMBER = "%s/janus/api/card/tracking/transient/lost/search/number?ticketNumber=%s&dateIn=%s&managementSystemId=%s";
	private static final String GET_ALL_VIDEOS = "%s/janus/api/managementsystem/videostream";

	/**
	 * Query fragments with a leading "&", appended only after a template that already has a "?"
	 * query.
	 */
	private static final String ACTION_ID = "&actionId=";
	private static final String REASON = "&reason=";
	private static final String DEVICE_ID = "&deviceId=";

	/**
	 * Page size for the older-alarms request, so each call asks for at most 20 messages starting
	 * from the given message id.
	 */
	private static final int OLD_ALARMS_NUMBER = 20;

	/**
	 * Convenience form that supplies its own callback. It does not read the result object; it
	 * reads the action JSON strings from val, the same list handed to the request, and turns them
	 * into Action objects for the alarm, for Parking.actions or for the contextual menu.
	 */
	public void getAlarmDetails(final String token, final String host, final Activity activity, final String vpId, final String deviceId, final AlarmDetail alarm, final Message message, final ContextualMenuItems menuitems, final long msId) {
		final List<String> val = new ArrayList<>();
		getAlarmDetails(token, host, activity, vpId, deviceId, alarm, message, menuitems, msId, new Listener() {
			@Override
			public void onActionSuccess(JSONObject result) {
				try {
					// With no collected responses the callback does nothing: no menu, dialog or
					// custom actions.
					if (val == null || val.isEmpty())
						return;
					Timber.i("actions: %s", val.size());
					// Stays true unless management settings must be loaded first; in that case
					// addCustomActions is called from the settings listener instead, so it runs
					// only once, after the settings arrive.
					boolean set = true;
					List<Action> allActions = new ArrayList<Action>();
					for (String s : val) {
						Timber.i("alarm: %s", s);
						JSONObject alarmAction = new JSONObject(s);
						Gson gson = new Gson();
						// Each string is read twice, as a ResponseStatus to check the status and
						// as a raw JSONObject to reach the "items" array; a status other than "ok"
						// skips the string silently.
						ResponseStatus status = gson.fromJson(s, ResponseStatus.class);
						if (status.getStatus().name().equalsIgnoreCase("ok")) {
							JSONArray actions = alarmAction.getJSONArray("items");
							// For an alarm the actions are stored on the alarm itself and
							// allActions stays empty, so the menu item built below shows the
							// no-actions text in that case.
							if (alarm != null) {
								alarm.actions.clear();
								for (int i = 0; i < actions.length(); i++) {
									JSONObject json = actions.getJSONObject(i);

									Action action = gson.fromJson(json.getJSONObject("action").toString(), Action.class);
									alarm.actions.add(action);
								}
							} else {
								List<Action> act = new ArrayList<Action>();
								// Parking.actions is static and shared, so it is cleared before
								// refilling. Each action is tagged with the ids it belongs to so
								// later calls know where to send it. For example, items holding
								// two "action" objects leave two entries here, or three when the
								// node has ANPR and the plate correction entry is added.
								Parking.actions.clear();
								for (int i = 0; i < actions.length(); i++) {
									JSONObject json = actions.getJSONObject(i);
									Action action = gson.fromJson(json.getJSONObject("action").toString(), Action.class);
									action.virtualParkingId = vpId;
									action.deviceId = deviceId;
									Parking.actions.add(action);
									act.add(action);
									allActions.add(action);
								}
								// Empty or "null" ids map to null, and activity must be a
								// MenuActivity. A failed cast throws, the catch below swallows it,
								// and the rest of the callback is skipped.
								ParkingTreeNode node = ParkingTreeNode.findNodeById(((MenuActivity) activity).getAllNodes(), parseId(vpId), parseId(deviceId), null);
								// getHasAnpr returns a Boolean, so null is checked before
								// unboxing, and a null counts as no ANPR.
								if (node != null && node.getHasAnpr() != null && node.getHasAnpr()) {
									Action action = new Action();
									action.virtualParkingId = vpId;
									action.deviceId = deviceId;
									// The plate correction entry is built locally rather than read
									// from the response, and its type routes it to the
									// plate-mismatch flow instead of a server action.
									action.name = LocalizationManager.getLocalizedValue(
											activity,
											R.string.action_numberplate_correction
									);
									action.description = action.name;
									action.type = Action.ActionType.RESOLVE_PLATE_MISMATCH;
									Parking.actions.add(action);
									allActions.add(action);
								}
							}

						}
					}
					if (menuitems != null) {
						// Replaces any earlier menu content with a single "actions" item that
						// holds every action collected above.
						menuitems.getItems().clear();
						ContextualMenuItem<Action> item = new ContextualMenuItem<>(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_actions)),
								allActions, R.drawable.logo_menu_actions,
								LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_no_actions)));
						menuitems.getItems().add(item);
						// As in the lookup above, empty or "null" ids map to null here, so they
						// do not throw.
						ParkingTreeNode node = ParkingTreeNode.findNodeById(
								((MenuActivity) activity).getAllNodes(),
								parseId(vpId),
								parseId(deviceId), null);
						// Node settings not yet loaded trigger a settings request whose success
						// callback then adds the custom actions; already loaded settings build the
						// contextual menu right away from them.
						if (node.getMsProperties() == null || node.getMsProperties().isEmpty()) {
							set = false;
							new ParkingAction().getManagementSettings(Utils.getToken(activity), Utils.getServerUrl(activity), activity, node, menuitems.getItems(), new Listener() {
								@Override
								public void onActionSuccess(JSONObject result) {
									addCustomActions(activity, msId, vpId, deviceId, null);
								}

								@Override
								public void onActionError(String error) {

								}
							});
						} else {
							// A blank device id is passed as null so the menu is built for the
							// virtual parking alone.
							MonitoringUtils.setContextualMenu(
									menuitems.getItems(),
									activity,
									!TextUtils.isEmpty(deviceId) ? deviceId : null,
									vpId);
						}
					}
					// The details dialog opens only for a message-driven call, after the alarm's
					// action list has been replaced above.
					if (message != null) {
						ManageDialog.openAlarmDetailsDialog(alarm, activity, vpId, deviceId, message);
					}
					// Custom actions need the node tree and menu of a MenuActivity, so other
					// activities skip them.
					if ((activity instanceof MenuActivity)) {
						if (set) addCustomActions(activity, msId, vpId, deviceId, null);
					}
				} catch (Exception e) {
					Timber.i(e);
				}
			}

			@Override
			public void onActionError(String error) {

			}
		}, val);
	}

	// Empty or "null" ids map to null.
	private static Long parseId(String id) {
		// Long.parseLong throws NumberFormatException for non-numeric text, which the callers' try
		// blocks or the caller itself must handle. For example, "42" gives 42L, while "" and
		// "null" give null.
		return !TextUtils.isEmpty(id) && !id.equals("null") ? Long.parseLong(id) : null;
	}

	// Adds the locally built actions (counters, lost ticket, grace time, log, events) to the contextual menu
	private void addCustomActions(final Activity activity, long msId, final String vpId, final String deviceId, AlarmDetailsDialog dialog) {
		// Starts the updatable-counters request first; it runs on its own while the remaining
		// actions are built synchronously, except the event actions, which wait for a second
		// service response.
		String token = Utils.getToken(activity);
		String serverUrl = Utils.getServerUrl(activity);
		ParkingAction parkingAction = new ParkingAction();
		MenuActivity menuActivity = (MenuActivity) activity;
		parkingAction.getCountersUpdatable(token, serverUrl, menuActivity, msId, vpId, deviceId, dialog);
		Timber.i("vpId: " + TextUtils.isEmpty(vpId) + " deviceId: " + TextUtils.isEmpty(deviceId) + " deviceId: " + deviceId);
		final ParkingTreeNode node = ParkingTreeNode.findNodeById(
				menuActivity.getAllNodes(),
				parseId(vpId),
				parseId(deviceId), null);
		// The extended lost ticket action needs both the node flag and a server that passes
		// Utils.isNewVersion for "1.0.30".
		if (node != null && node.getExtendedLostTicketEnabled() && Utils.isNewVersion(activity, "1.0.30")) {
			Timber.i("msId: %s", node.managementSystemId);
			Action action = new Action();
			action.name = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_extended_lost_ticket));
			action.deviceId = deviceId;
			action.virtualParkingId = vpId;
			action.type = Action.ActionType.EXTENDED_LOST_TICKET;
			MonitoringUtils.addCustomActions(action, menuActivity);
		}
		if (node != null && node.getGraceTimeEnabled()) {
			Action action = new Action();
			action.name = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_grace_time));
			action.deviceId = deviceId;
			action.virtualParkingId = vpId;
			action.type = Action.ActionType.GRACE_TIME;
			MonitoringUtils.addCustomActions(action, menuActivity);
		}
		// The log action is offered for every node that was found, with no feature flag.
		if (node != null) {
			Action action = new Action();
			action.name = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_add_log_message));
			action.deviceId = deviceId;
			action.virtualParkingId = vpId;
			action.type = Action.ActionType.LOG;
			MonitoringUtils.addCustomActions(action, menuActivity);
		}
		new ServicesFactory().getParkingService().getLimitationsEventsParking(new JMSCallback<EventsParkingLimitationResponse>() {
			@Override
			protected void onResponse(EventsParkingLimitationResponse response) {
				// Only the first item of the response is inspected. Event start and stop are added
				// together, and only for parking nodes, while an empty item list or a failed call
				// adds neither.
				if (response.items.size() > 0 && response.items.get(0).getEventParkingLimitations() != null
						&& response.items.get(0).getEventParkingLimitations().getHasEventParking() && node != null && node.isParking()) {
					Action eventStart = new Action();
					eventStart.name = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_event_start));
					eventStart.deviceId = deviceId;
					eventStart.virtualParkingId = vpId;
					eventStart.type = Action.ActionType.EVENT_START;
					MonitoringUtils.addCustomActions(eventStart, (MenuActivity) activity);
					Action eventStop = new Action();
					eventStop.name = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_event_end));
					eventStop.deviceId = deviceId;
					eventStop.virtualParkingId = vpId;
					eventStop.type = Action.ActionType.EVENT_STOP;
					MonitoringUtils.addCustomActions(eventStop, (MenuActivity) activity);
				}
			}

			@Override
			protected void onErrorResponse(ErrorDetails details) {

			}
		});
	}

	/**
	 * Both vpId and deviceId may arrive as the literal text "null" and are turned into real nulls
	 * before the URL is chosen.
	 */
	public void getAlarmDetails(final String token, final String host, final Activity activity, final String vpId, final String deviceId, final AlarmDetail alarm, final Message message, final ContextualMenuItems menuitems, final long msId, Listener listener, List<String> val) {
		String newVpId = vpId;
		if (vpId != null && vpId.equals("null")) {
			newVpId = null;
		}
		String newDeviceId = deviceId;
		if (deviceId != null && deviceId.equals("null")) {
			newDeviceId = null;
		}
		Timber.i("vp id: " + newVpId + " device id: " + newDeviceId);

		// Device actions take priority over parking actions. For example, vpId "12" with deviceId
		// "null" asks the virtualparking endpoint for id 12, while both set asks only the device
		// endpoint, and neither set gives an empty URL.
		String url = newVpId != null && !newVpId.isEmpty() ? GET_PARKING_ACTION.replaceAll(replace, host) + newVpId : "";
		String urlDevice = newDeviceId != null && !newDeviceId.isEmpty() ? GET_DEVICE_ACTION.replaceAll(replace, host) + newDeviceId : url;
		AsyncAction getData = new AsyncAction(activity, alarm, newVpId, newDeviceId, message, menuitems, msId, listener, val);
		// Unlike executeTask, the token comes first and a third empty argument follows, and
		// execute places the task on AsyncTask's default serial executor.
		getData.execute(token, urlDevice, "");
	}

	public void getActionParameters(final String token, final String host, final Activity activity, Action action, final AlarmDetailsDialog alarmsDialog) {
		// The action id is appended as is, so the action must already carry the id the server
		// assigned.
		String url = GET_ACTION_PARAMETERS.replace(replace, host) + action.id;
		AsyncTask getData = new AsyncActionParameters(activity, alarmsDialog, action);
		executeTask(getData, url, token);
	}

	public void sendActionParameters(final String token, final String host, final MenuActivity activity, String vpId, String deviceId, String reason, JSONObject json, final AlarmDetailsDialog alarmsDialog, Action action) throws UnsupportedEncodingException {
		// vpId must be non-null, because String.replace throws on a null replacement. For example,
		// action 7, parking 3 and device 15 give
		// ".../performAsync?actionId=7&virtualParkingId=3&deviceId=15".
		String url = SEND_ACTION_PARAMETERS.replace(replace, host).replace("_ACTION_ID_", "" + action.id).replace("_VP_ID_", vpId);
		if (deviceId != null && !deviceId.equals("null") && !deviceId.isEmpty())
			url += DEVICE_ID + deviceId;
		// The reason is encoded only when the action requires one, and it must then be non-null
		// because URLEncoder.encode throws on null.
		if (action.isNeedReason)
			url += REASON + URLEncoder.encode(reason, "UTF-8");
		AsyncSendActionParameters getData = new AsyncSendActionParameters(activity, alarmsDialog, json);
		executeTask(getData, url, token);
	}

	public void getOlderAlarms(final String token, final String host, String id, MenuActivity activity, MessagesListAdapter adapter, MonitoringListAdapter monitoringListAdapter) {
		// The id marks the oldest message already shown, and the next page of at most 20 alarms
		// older than it is requested.
		String url = GET_OLD_ALARMS.replace(replace, host).replace("_MESSAGE_ID_", id).replace("_PAGE_SIZE_", "" + OLD_ALARMS_NUMBER);
		AsyncLoadOlderAlarms getData = new AsyncLoadOlderAlarms(activity, adapter, monitoringListAdapter);
		executeTask(getData, url, token);
	}

	public void takeInCare(String host, String token, String alarmId, MenuActivity activity, final AlarmDetailsDialog alarmsDialog) {
		// Only reads the take-in-care details; executeTakeInCare is the call that performs it.
		String url = TAKE_IN_CARE.replace(replace, host) + alarmId;
		AsyncTask getData = new AsyncTakeInCare(activity, alarmsDialog, alarmId);
		executeTask(getData, url, token);
	}

	public void executeTakeInCare(String host, String token, String alarmId, Activity activity, AlarmDetailsDialog alarmsDialog) {
		// Empty strings mean no reason and no action id are added to the URL.
		executeTakeInCare(host, token, alarmId, activity, alarmsDialog, "", "");
	}

	public void executeTakeInCare(String host, String token, String alarmId, Activity activity, AlarmDetailsDialog alarmsDialog, String note) {
		// The note is sent as the reason parameter.
		executeTakeInCare(host, token, alarmId, activity, alarmsDialog, note, "");
	}

	public void executeTakeInCare(String host, String token, String alarmId, Activity activity, AlarmDetailsDialog alarmsDialog, String reason, String actionId) {
		String url = EXECUTE_TAKE_IN_CARE.replace(replace, host) + alarmId;
		// If encoding fails the error is logged and the request still goes out without the reason.
		// For example, reason "door stuck" and action id "5" append
		// "&reason=door+stuck&actionId=5".
		if (reason != null && !reason.isEmpty()) {
			try {
				url += REASON + URLEncoder.encode(reason, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Timber.e(e, "Error encoding reason");
			}
		}
		if (actionId != null && !actionId.isEmpty()) {
			url += ACTION_ID + actionId;
		}
		AsyncTask getData = new AsyncExecuteTakeInCare(activity, alarmsDialog, alarmId, reason);
		executeTask(getData, url, token);
	}

	public void getVideos(String host, String token, String virtualParkingId, boolean isParking, Activity activity, ParkingTreeNode treeNode, int videosNumber) {
		// isParking picks the virtual parking or device endpoint, and the same id argument is
		// appended in both cases, so for a device it must be the device id.
		String url = (isParking ? GET_VIDEOS_VP.replace(replace, host) : GET_VIDEOS_DEVICE.replace(replace, host)) + virtualParkingId;
		Timber.i("async task");
		AsyncTask getData = new AsyncGetParkingVideos(activity, treeNode, videosNumber);
		executeTask(getData, url, token);
	}

	public void getVideos(String host, String token, String virtualParkingId, boolean isParking, Activity activity, Listener listener) {
		String url = (isParking ? GET_VIDEOS_VP.replace(replace, host) : GET_VIDEOS_DEVICE.replace(replace, host)) + virtualParkingId;
		Timber.i("async task");
		AsyncTask getData = new AsyncGetParkingVideos(activity, listener);
		executeTask(getData, url, token);
	}

	public void getAllVideos(String host, String token, Activity activity, AsyncGetAllVideos.Listener listener) {
		// Returns every stream, with no parking or device filter.
		String url = String.format(GET_ALL_VIDEOS, host);
		AsyncTask getData = new AsyncGetAllVideos(activity, listener);
		executeTask(getData, url, token);
	}

	public void getVideos(String host, String token, String virtualParkingId, boolean isParking, Activity activity, ParkingUtils parkingUtils) {
		String url = (isParking ? GET_VIDEOS_VP.replace(replace, host) : GET_VIDEOS_DEVICE.replace(replace, host)) + virtualParkingId;
		Timber.i("async task");
		AsyncTask getData = new AsyncGetParkingVideos(activity, parkingUtils);
		executeTask(getData, url, token);
	}

	@Deprecated
	public void getCounters(String host, String token, Context context, List<Tile> tiles, AsyncGetCounters.ChooseFragment chooseFragment) {
		// Deprecated but still working; it fills the given tiles and then calls back to choose a
		// fragment.
		String url = String.format(GET_COUNTERS, host);
		AsyncTask getCounters = new AsyncGetCounters(context, tiles, chooseFragment);
		executeTask(getCounters, url, token);
	}

	public void getGeo(String host, String token, Context context, List<Tile> tiles) {
		// Fetches geographic data for all virtual parkings and writes it into the given tiles.
		String url = String.format(GET_GEO, host);
		AsyncTask getGeo = new AsyncGetGeo(context, tiles);
		executeTask(getGeo, url, token);
	}

	public void clearAllAlarms(Activity activity, ParkingTreeNode element, String note, ClearAllAlarmsDialog clearAllAlarmsDialog) {
		String host = Utils.getServerUrl(activity);
		String token = Utils.getToken(activity);
		// A node without a device is itself the virtual parking and sends no device id. The note
		// is URL-encoded.
		String encodedNote = note;
		if (note != null) {
			try {
				encodedNote = URLEncoder.encode(note, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Timber.e(e, "Error encoding note");
			}
		}
		// For a device node the parking id comes from the device and the device id is the node id;
		// for a parking node the device parameter is empty. A null note is written by format as
		// the text "null".
		String url = String.format(CLEAR_ALL_ALARMS, host, element.getDevice() != null ? element.getDevice().virtualParkingId : element.id, element.getDevice() != null ? element.id : "", encodedNote);
		AsyncTask clearAllAlarms = new AsyncClearAllAlarms(activity, element, clearAllAlarmsDialog);
		executeTask(clearAllAlarms, url, token);
	}

	private void getCountersUpdatable(String token, String serverUrl, MenuActivity activity, long managementId, String virtualParkingId, String deviceId, AlarmDetailsDialog dialog) {
		// Passes a null listener, so results go only to the task's dialog handling.
		getCountersUpdatable(token, serverUrl, activity, managementId, virtualParkingId, deviceId, dialog, null);
	}

	public void getCountersUpdatable(String token, String serverUrl, MenuActivity activity, long managementId, String virtualParkingId, String deviceId, AlarmDetailsDialog dialog, Listener listener) {
		// Locale.ROOT keeps the %d digits ASCII regardless of the device locale.
		String url = String.format(Locale.ROOT, GET_UPDATABLE_COUNTERS, serverUrl, managementId);
		AsyncTask getData = new AsyncGetCountersUpdatable(activity, virtualParkingId, deviceId, dialog, listener);
		executeTask(getData, url, token);
	}

	public void changeCounter(String token, String serverUrl, MenuActivity activity, AlarmDetailsDialog dialog, Counter counter, String value, String reason) {
		// The value and reason are inserted as given, without URL encoding, so callers pass text
		// that is already valid in a query.
		String url = String.format(UPDATE_COUNTER, serverUrl, counter.id, value, reason);
		AsyncTask putData = new AsyncUpdateCounter(activity, dialog);
		executeTask(putData, url, token);
	}

	public void changeCounterAdjust(String token, String serverUrl, MenuActivity activity, AlarmDetailsDialog dialog, Counter counter, String value, String reason, boolean isAdjustment) {
		String url = String.format(UPDATE_COUNTER, serverUrl, counter.id, value, reason);
		// The parameter name is spelled as the server expects it, and the flag is always sent,
		// either true or false.
		if (isAdjustment)
			url += "&adjustement=true";
		else
			url += "&adjustement=false";
		AsyncTask putData = new AsyncUpdateCounter(activity, dialog);
		executeTask(putData, url, token);
	}

	public void getWeeklyDistribution(String token, String serverUrl, MenuActivity activity, ParkingTreeNode node) {
		// The endpoint takes no parking id; the node is given only to the task that stores or
		// shows the result.
		String url = String.format(GET_WEEKLY_DISTRIBUTION, serverUrl);
		AsyncTask getData = new AsyncGetWeeklyDistribution(activity, node);
		executeTask(getData, url, token);
	}

	public void getWeeklyDistribution(String token, String serverUrl, MenuActivity activity, ParkingTreeNode node, Listener listener) {
		String url = String.format(GET_WEEKLY_DISTRIBUTION, serverUrl);
		AsyncTask getData = new AsyncGetWeeklyDistribution(activity, node, listener);
		executeTask(getData, url, token);
	}

	public void searchTicket(String token, String serverUrl, ExtendedLostTicketDialog extendedLostTicketDialog, String search, Long virtualParkingId, MenuActivity activity, int page) {
		String url;
		// Servers that pass the "1.2.4" version check get the paged search with the page number,
		// while older ones get the full unpaged list.
		if (Utils.isNewVersion(activity, "1.2.4")) {
			url = String.format(Locale.ROOT, SEARCH_TICKET, serverUrl, virtualParkingId, page);
		} else {
			url = String.format(Locale.ROOT, SEARCH_TICKET_OLD, serverUrl, virtualParkingId);
		}
		// search is appended verbatim, so it must bring its own leading "&" and any encoding it
		// needs.
		url += search;

		AsyncTask getData = new AsyncSearchTicket(activity, extendedLostTicketDialog);
		executeTask(getData, url, token);
	}

	public void calculateTicket(String token, String serverUrl, ExtendedLostTicketDialog extendedLostTicketDialog, String search, Long virtualParkingId, MenuActivity activity, String note) {
		String url = String.format(Locale.ROOT, CALCULATE_TICKET, serverUrl, virtualParkingId);
		// As in searchTicket, the search text must start with "&", and the note travels with the
		// task, not in the URL.
		url += search;

		AsyncTask getData = new AsyncCalculateTicket(activity, extendedLostTicketDialog, note);
		executeTask(getData, url, token);
	}

	public void ticketIssue(String token, String serverUrl, ExtendedLostTicketDialog extendedLostTicketDialog, Long virtualParkingId, MenuActivity activity, Long calculationId, String reason) {
		// calculationId fills calculationIdentifier and virtualParkingId comes second, in
		// placeholder order. The reason is URL-encoded.
		String url = String.format(Locale.ROOT, TICKET_ISSUE, serverUrl, calculationId, virtualParkingId);
		url += REASON + Uri.encode(reason);
		AsyncTask putData = new AsyncTicketIssue(activity, extendedLostTicketDialog);
		executeTask(putData, url, token);
	}

	public void getManagementSettings(final String token, final String serverUrl, Activity activity, ParkingTreeNode node, List<ContextualMenuItem<?>> items, Listener listener) {
		// The management system id fills a %d slot, so it must be integral or String.format
		// throws.
		String url = String.format(Locale.ROOT, GET_MANAGEMENT_SETTINGS, serverUrl, node.getManagementSystemId());
		AsyncTask getData = new AsyncGetManagementSystemSettings(activity, node, items, listener);
		executeTask(getData, url, token);
	}

	public void resolvePlateMismatch(String token, String serverUrl, ParkingTreeNode node, String search, MenuActivity activity, Dialog dialog) {
		String url = String.format(RESOLVE_PLATE_MISMATCH, serverUrl);
		// A device node sends its parent's id as the parking and its own id as the device, while a
		// parking node sends only its own id. For example, device 15 under parking 3 gives
		// "virtualParkingId=3&deviceId=15".
		url += node.getDevice() != null ? "virtualParkingId=" + node.getFather().getId() + DEVICE_ID + node.getId() : "virtualParkingId=" + node.getId();
		url += search;

		AsyncTask getData = new AsyncResolvePlateMismatch(activity, node, dialog);
		executeTask(getData, url, token);
	}

	public void searchOperations(String token, String serverUrl, PlateCorrectionDialog plateCorrectionDialog, String search, Long virtualParkingId, MenuActivity activity, int page) {
		String url;
		if (Utils.isNewVersion(activity, "1.2.4")) {
			// The newer template ends with "&" and the older with "?", so search is a bare
			// parameter list such as "plate=AB123" with no leading separator.
			url = String.format(Locale.ROOT, SEARCH_OPERATIONS, serverUrl, page);
		} else {
			url = String.format(Locale.ROOT, SEARCH_OPERATIONS_OLD, serverUrl);
		}
		url += search;

		AsyncTask getData = new AsyncSearchOperations(activity, plateCorrectionDialog);
		executeTask(getData, url, token);
	}

	public void getCardNumber(String token, String serverUrl, ExtendedLostTicketDialog dialog, MenuActivity activity, String ticketNumber, String dateIn, String msId) {
		// The arguments go into the query unencoded, and unlike the other calls this runs through
		// execute on the default serial executor rather than executeTask.
		String url = String.format(GET_TICKET_NUMBER, serverUrl, ticketNumber, dateIn, msId);

		AsyncTask getData = new AsyncGetCardNumber(activity, dialog);
		getData.execute(url, token);
	}

	public void getFacilityCode(String token, String serverUrl, ExtendedLostTicketDialog dialog, String cardId) {
		// These two overloads fix the card type to transient parking; the last overload lets the
		// caller choose it.
		String url = String.format(GET_FACILITY_CODE, serverUrl, cardId, "TRANSIENT_PARKING");
		AsyncTask getData = new AsyncGetFacilityCode(dialog);
		executeTask(getData, url, token);
	}

	public void getFacilityCode(String token, String serverUrl, ExtendedLostTicketDialog dialog, String cardId, Listener listener) {
		String url = String.format(GET_FACILITY_CODE, serverUrl, cardId, "TRANSIENT_PARKING");
		AsyncTask getData = new AsyncGetFacilityCode(dialog, listener);
		executeTask(getData, url, token);
	}

	public void getFacilityCode(String token, String serverUrl, String cardId, Listener listener, Dialog dialog, Context context, String cardType) {
		String url = String.format(GET_FACILITY_CODE, serverUrl, cardId, cardType);
		AsyncTask getData;
		getData = new AsyncGetFacilityCode(context, listener, dialog);
		executeTask(getData, url, token);
	}

	/**
	 * Runs on the shared thread pool, so several requests from this class may run in parallel and
	 * finish in any order. Every task receives (url, token) in that order.
	 */
	private void executeTask(AsyncTask<String, Integer, String> async, String url, String token) {
		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, token);
	}

	/**
	 * Callback used by several tasks: success hands over the parsed JSON response, and error hands
	 * over a message string.
	 */
	public interface Listener {
		public void onActionSuccess(JSONObject result);

		public void onActionError(String message);
	}
}
