package com.bririno.janus.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.ManageCounter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsyncGetCountersUpdatable extends AsyncTask<String, Integer, String> {

    /**
     * The two placeholders take the server base URL and then vpId, in that order.
     */
    private static final String SUPPORT_COUNTER_ADJUSTMENT = "%s/janus/api/counter/supportCounterAdjustement?virtualParkingId=%s";

    private final MenuActivity context;
    private final String vpId;
    private final String deviceId;
    /**
     * Optional; when set, the action is appended to the dialog's action list.
     */
    private final AlarmDetailsDialog alarmDialog;
    /**
     * Optional; a null listener means the result is shown in the UI and the loading view is used.
     */
    private final ParkingAction.Listener listener;

    public AsyncGetCountersUpdatable(MenuActivity context, String vpId, String deviceId, AlarmDetailsDialog alarmDialog, ParkingAction.Listener listener) {
        this.context = context;
        this.vpId = vpId;
        this.deviceId = deviceId;
        this.alarmDialog = alarmDialog;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            this.publishProgress();
            return AsyncTaskUtils.standardConnection(context, false, "GET", arg0);
        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The loading view is shown only without a listener, yet onPostExecute hides it in every
        // case.
        if (listener == null) {
            AsyncTaskUtils.showLoading(context.findViewById(R.id.loading));
        }
    }

    @Override
    protected void onPostExecute(String result) {

        AsyncTaskUtils.hideLoading(context.findViewById(R.id.loading));

        // An empty or null result ends here without notifying the listener.
        if (result == null || result.isEmpty()) {
            return;
        }

        if (!result.equalsIgnoreCase("error")) {
            try {
                JSONObject resulJsonObject = new JSONObject(result);

                Gson gson = new Gson();
                ResponseStatus response = gson.fromJson(result, ResponseStatus.class);

                Timber.i("result: %s", result);

                if (response.getStatus().name().equalsIgnoreCase("ok")) {

                    ManageCounter.setCounters(resulJsonObject, context, true);

                    Action customAction = new Action();
                    // The action name is looked up by the full resource name of the string, not by
                    // its resource id.
                    customAction.name = LocalizationManager.getLocalizedValue(context,
                            context.getResources().getResourceName(R.string.action_change_counter));
                    customAction.deviceId = deviceId;
                    customAction.virtualParkingId = vpId;
                    customAction.type = Action.ActionType.CHANGE_COUNTER;

                    // Find node
                    Long idVp = !TextUtils.isEmpty(vpId) && !vpId.equals("null") ? Long.parseLong(vpId) : null;
                    // An empty id or the literal text "null" counts as absent, so a deviceId of
                    // "null" makes the lookup use only the virtual parking id.
                    Long idDevice = !TextUtils.isEmpty(deviceId) && !deviceId.equals("null") ? Long.parseLong(deviceId) : null;
                    // If no node is found, nothing else happens: no action is added and the
                    // listener is not called.
                    ParkingTreeNode node = ParkingTreeNode.findNodeById(context.getAllNodes(), idVp, idDevice, null);

                    if (node != null) {
                        if (!Utils.isNewVersion(context, "1.0.30.0")) {
                            if (listener != null) {
                                // Success is reported with a null payload, since no adjustment
                                // query was made.
                                listener.onActionSuccess(null);
                            } else {
                                // The action goes to the monitoring custom actions only when the
                                // node has at least one updatable counter.
                                if (node.getUpdatableCounters() != null && !node.getUpdatableCounters().isEmpty()) {
                                    // FIXME duplicated code
                                    MonitoringUtils.addCustomActions(customAction, context);
                                }

                                // Add the action to the alarm dialog
                                if (alarmDialog != null) {
                                    // A null or empty static list is replaced by a new LinkedList;
                                    // otherwise the existing list is appended to in place and set
                                    // back on the dialog.
                                    List<Action> actionList = AlarmDetailsDialog.getActions();
                                    if (actionList == null || actionList.isEmpty()) {
                                        actionList = new LinkedList<>();
                                    }
                                    actionList.add(customAction);
                                    alarmDialog.setActions(actionList);
                                }
                            }
                        } else {
                            // Ask the server whether counter adjustment is supported; the result goes to the listener.
                            String token = Utils.getToken(context);
                            String getCounterUrl = String.format(SUPPORT_COUNTER_ADJUSTMENT,
                                    Utils.getServerUrl(context), vpId);
                            // Runs on the thread pool rather than the default serial executor, so
                            // it does not queue behind other serially executed AsyncTasks.
                            new AsyncSupportCounterAdjustment(context, node, alarmDialog, customAction, listener)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCounterUrl, token);
                        }
                    }
                } else {
                    // A non-ok status is only logged unless a listener is waiting.
                    Timber.e("Error getting updatable counters");
                    if (listener != null) {
                        listener.onActionError("");
                    }
                }
            } catch (JSONException e) {
                if (listener != null) {
                    listener.onActionError("");
                }
                Timber.e(e, "Error managing server response");
            }
        } else if (listener != null) {
            listener.onActionError("");
        }
    }

    /**
     * An inner class holding its own copies of the outer values; it is started from the outer
     * onPostExecute with the URL and token as its two arguments.
     */
    class AsyncSupportCounterAdjustment extends AsyncTask<String, Integer, String> {

        private final MenuActivity context;
        private final ParkingTreeNode node;
        private final AlarmDetailsDialog alarmDialog;
        private final Action customAction;
        private final ParkingAction.Listener listener;

        AsyncSupportCounterAdjustment(MenuActivity context, ParkingTreeNode node, AlarmDetailsDialog alarmDialog, Action customAction, ParkingAction.Listener listener) {
            this.context = context;
            this.node = node;
            this.alarmDialog = alarmDialog;
            this.customAction = customAction;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                this.publishProgress();
                return AsyncTaskUtils.standardConnection(context, arg0);
            } catch (Exception e) {
                return "error";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Unlike the outer task, the loading view is shown whether or not a listener is set.
            AsyncTaskUtils.showLoading(context.findViewById(R.id.loading));
        }

        @Override
        protected void onPostExecute(String result) {

            AsyncTaskUtils.hideLoading(context.findViewById(R.id.loading));

            if (result == null || result.isEmpty()) {
                return;
            }

            if (!result.equalsIgnoreCase("error")) {
                try {
                    JSONObject resulJsonObject = new JSONObject(result);

                    Gson gson = new Gson();
                    ResponseStatus response = gson.fromJson(result, ResponseStatus.class);

                    Timber.i("result: %s", result);

                    if (response.getStatus().name().equalsIgnoreCase("ok")) {

                        // A missing or non-boolean "is" field throws JSONException and ends in the
                        // error branch below.
                        Boolean adjustmentSupported = resulJsonObject.getBoolean("is");
                        if (adjustmentSupported) {
                            if (listener != null) {
                                // On support, the listener receives the whole response object;
                                // otherwise it receives null.
                                listener.onActionSuccess(resulJsonObject);
                            }
                            // The type changes after the listener call, so it affects the action
                            // added to the monitoring list and the alarm dialog below.
                            customAction.type = Action.ActionType.CHANGE_COUNTER_ADJUSTMENT;
                        } else {
                            if (listener != null) {
                                listener.onActionSuccess(null);
                            }
                        }

                        // This runs even when a listener is present, unlike the direct path in the
                        // outer task.
                        if (node.getUpdatableCounters() != null && !node.getUpdatableCounters().isEmpty()) {
                            // FIXME duplicated code
                            MonitoringUtils.addCustomActions(customAction, context);
                        }

                        // Add the action to the alarm dialog
                        if (alarmDialog != null) {
                            List<Action> actionList = AlarmDetailsDialog.getActions();
                            if (actionList == null || actionList.isEmpty()) {
                                actionList = new LinkedList<>();
                            }
                            actionList.add(customAction);
                            alarmDialog.setActions(actionList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onActionError("");
                        }
                        Timber.e("Error getting updatable counters");
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onActionError("");
                    }
                    Timber.e(e, "Error managing server response");
                }
            } else if (listener != null) {
                listener.onActionError("");
            }
        }
    }
}
