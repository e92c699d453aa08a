/*
 * Routes socket payloads to the host MenuActivity and to whichever fragment is on screen. Each
 * handler parses a JSONObject, often through Gson into a model. It then updates state held by the
 * activity or by the VirtualParkingsLoader singleton, gets the visible fragment from
 * Utils.getCurrentFragment, and picks its refresh method with instanceof checks. Alarms and
 * counters go into three parallel tree lists from the loader: general, occupancy view and parkings
 * view. A node that appears in several views is therefore updated in each. The notification and
 * action-performed list handlers refresh only when the payload id equals a hook id stored
 * elsewhere.
 */
package socket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionPerformedCode;
import com.bririno.janus.adapters.ActionPerformedAdapter;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ActionPerformed;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.NodeAlarmCounter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.UserNotification;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.Monitoring;
import com.bririno.janus.monitoring.NewParking;
import com.bririno.janus.monitoring.Occupancy;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.bririno.janus.monitoring.videostream.VideoStreaming;
import com.bririno.janus.reporting.RepositoryFragment;
import com.bririno.janus.toastnotification.ToastNotification;
import com.bririno.janus.toastnotification.ToastNotificationMessage;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

class SocketMessagesManager {
    /**
     * Set once in the constructor; every handler reads or updates state and views through this
     * activity, so the manager must not outlive it.
     */
    private final MenuActivity activity;

    public static final String TAG = "socketMessageManager";

    SocketMessagesManager(MenuActivity activity) {
        this.activity = activity;
    }

    void changeButtonConnection(String connection) {
        activity.changeButtonConnection(connection);
    }

    /**
     * Unlike manageMessage, this only shows the message on the detail screen and does not touch
     * the parking trees. A null text becomes an empty string so consumers never see null.
     * Malformed percent escapes make URLDecoder throw IllegalArgumentException, which this catch
     * does not handle, so it reaches the caller.
     */
    void manageNotRealTimeMessage(JSONObject parsedMessage){
        Gson gson = new Gson();
        Message message = gson.fromJson(parsedMessage.toString(), Message.class);
        try {
            if (message.message != null)
                message.message = URLDecoder.decode(message.message, "UTF-8");
            else
                message.message = "";
            // Any other fragment, or none, means the decoded message is simply dropped.
            Fragment monitoringFragment = Utils.getCurrentFragment(activity);
            if (monitoringFragment != null && monitoringFragment instanceof ParkingNodeDetails)
                ((ParkingNodeDetails) monitoringFragment).addMessage(message);
        }
        catch (UnsupportedEncodingException e) {
            Timber.e(e, "Error managing parking messages ");
        }
    }

    /**
     * Each id field may hold JSON null, which getString returns as the text "null"; in that case
     * the id stays -1. Example: {"virtualParkingId":12,"deviceId":null,"subDeviceId":null} yields
     * 12, -1, -1. A missing key makes getString throw JSONException, and it propagates through the
     * throws clause.
     */
    void manageMessage(JSONObject parsedMessage, boolean visible) throws Exception{
        Timber.i("manage message, json: %s", parsedMessage);
        Long virtualParkingId = (long)-1;
        if (!parsedMessage.getString("virtualParkingId").equals("null"))
            virtualParkingId = parsedMessage.getLong("virtualParkingId");
        Long deviceId = (long)-1;
        if (!parsedMessage.getString("deviceId").equals("null"))
            deviceId = parsedMessage.getLong("deviceId");
        Long child_id = (long)-1;
        if (!parsedMessage.getString("subDeviceId").equals("null"))
            child_id = parsedMessage.getLong("subDeviceId");

        Gson gson = new Gson();
        // The text is decoded the same way as in manageNotRealTimeMessage: URL-decoded as UTF-8,
        // with null replaced by an empty string.
        Message message = gson.fromJson(parsedMessage.toString(), Message.class);
        if (message.message != null)
            message.message = URLDecoder.decode(message.message, "UTF-8");
        else
            message.message = "";

        // The same message is applied from every root of every tree in all three lists, so the
        // alarm shows in each view. listMessage is always true here, and visible is passed through
        // unchanged; the matching against the ids happens in the activity.
        ArrayList<VirtualParkingTree> trees = VirtualParkingsLoader.INSTANCE.getVpt();
        for (VirtualParkingTree tree : trees){
            for (ParkingTreeNode root : tree.getRoots())
                setNodeAlarms(root, virtualParkingId, deviceId, child_id, message, true, visible);
        }
        trees = VirtualParkingsLoader.INSTANCE.getVptForOccupancView();
        for (VirtualParkingTree tree : trees){
            for (ParkingTreeNode root : tree.getRoots())
                setNodeAlarms(root, virtualParkingId, deviceId, child_id, message, true, visible);
        }
        trees = VirtualParkingsLoader.INSTANCE.getVptForParkingsView();
        for (VirtualParkingTree tree : trees) {
            for (ParkingTreeNode root : tree.getRoots())
                setNodeAlarms(root, virtualParkingId, deviceId, child_id, message, true, visible);
        }

        // This runs after all three trees are updated, so a fragment that reads nodes sees the new
        // alarm. Monitoring only raises its alarm indicator for notifiable messages; instanceof is
        // false for null, so no fragment means no UI call.
        Fragment monitoringFragment = Utils.getCurrentFragment(activity);
        if (monitoringFragment != null && monitoringFragment instanceof ParkingNodeDetails)
            ((ParkingNodeDetails) monitoringFragment).addMessage(message);
        else if (monitoringFragment instanceof Monitoring && message.isNotifiable)
            ((Monitoring) monitoringFragment).setAlarm();
    }

    /**
     * Thin delegate so every tree walk above goes through the activity's shared alarm logic.
     */
    private void setNodeAlarms(ParkingTreeNode parent, Long vpId, Long deviceId, Long childId, Message message, boolean listMessage, boolean visible){
        activity.setNodeAlarms(parent, vpId, deviceId, childId, message, listMessage, visible);
    }

    /**
     * Only the types "unread_count" and "new_notification" are handled, compared
     * case-insensitively. Any other type still parses parsedMessage, so invalid JSON throws
     * JSONException even when the type is ignored.
     */
    void manageNotifications(String notification_type, String parsedMessage) throws JSONException {
        JSONObject jsonMessage = new JSONObject(parsedMessage);
        if(notification_type.equalsIgnoreCase("unread_count")){

            // getInt throws JSONException when count is absent or not numeric, and the badge is
            // then left unchanged.
            int count = jsonMessage.getInt("count");
            Timber.i(" set notification count: %s", count);
            activity.setNotificationButton(count);
        }else if(notification_type.equalsIgnoreCase("new_notification")){
            Gson gson = new Gson();
            UserNotification notification = gson.fromJson(jsonMessage.toString(), UserNotification.class);
            // A null or empty status is stored as "unread", so new notifications count as unread
            // unless the server says otherwise.
            if(notification.status==null || (notification.status!=null && notification.status.compareTo("")==0))
                notification.status = "unread";
            Timber.i("new notification: %s", jsonMessage.toString());
            // Report notifications also reload the repository list if that screen is visible, even
            // when addToList below returns false.
            if(notification.type.equals("report")){
                Fragment fragment = Utils.getCurrentFragment(activity);
                if(fragment!=null && fragment instanceof RepositoryFragment)
                    ((RepositoryFragment)fragment).setList();
            }
            // The toast and the unread-count request depend on addToList returning true. Only
            // notifications flagged isNotifiable are queued on ToastNotification's shared list
            // before the activity is asked to show it.
            if(notification.addToList(MenuActivity.getNotifications())){
                if(notification.isNotifiable) {
                    ToastNotification.toastNotificationCode.add(new ToastNotificationMessage(notification.content, ToastNotification.ToastNotificationType.NOTIFICATION));
                    activity.showToastNotification();
                }
                try {
                    // The unread-count request goes to the page through the JavaScript bridge. Any
                    // exception is logged so that the list refresh below still runs.
                    activity.getWebView().loadUrl("javascript:AndroidBridge.onData(" + "prepareHook('notification_manager', 'get_unread_count',null)" + ")");
                } catch (Exception e) {
                    Timber.e(e, "error");
                }
            }
            // The notification list view is refreshed after every new_notification, whether or not
            // it was added to the list.
            PullToRefreshListView notifList = (PullToRefreshListView) activity.findViewById(R.id.notification_list_view);
            Utils.hidePullToRefreshLabel(notifList);
            Utils.setLoaderPullTorefresh(notifList, activity);
            activity.updateNotifications(notifList);
        }
    }

    /**
     * If "id" is missing, hook_id stays "" and is logged. The list then refreshes only when the
     * stored hook id equals that value. For example, a reply with id "42" refreshes the list only
     * while notificationsHookId is "42".
     */
    void updateNotificationList(JSONObject parsedMessage) {
        String hook_id = "";
        try {
            hook_id = parsedMessage.getString("id");

        } catch (JSONException e) {
            Timber.e(e, "Error managing json response");
        }
        if(UserNotification.notificationsHookId.equals(hook_id)){
            PullToRefreshListView notifList = (PullToRefreshListView) activity.findViewById(R.id.notification_list_view);
            activity.updateNotifications(notifList);
        }

    }

    /**
     * Same hook-id matching as updateNotificationList. If the activity has no adapter yet, nothing
     * happens, including the onRefreshComplete call, so any pull-to-refresh spinner stays running.
     */
    void updateActionPerformedList(JSONObject parsedMessage) {
        String hook_id = "";
        try {
            hook_id = parsedMessage.getString("id");

        } catch (JSONException e) {
            Timber.e(e, "Error managing json response");
        }
        Timber.i("actionperformed hookid: " + ActionPerformedCode.performedActionsHookId + " hookId: " + hook_id);
        if(ActionPerformedCode.performedActionsHookId.equals(hook_id)){
            PullToRefreshListView perfActList = (PullToRefreshListView) activity.findViewById(R.id.action_performed_list_view);
            ActionPerformedAdapter adapter = activity.getPerformedActionListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                perfActList.onRefreshComplete();
                activity.manageActionPerformedLabel();
            }
        }
    }

    /**
     * The counter is offered to each of the three tree lists separately, and each result may be
     * null when no node matches. The detail screen receives all three nodes, while every other
     * screen receives only the node from the list it displays.
     */
    void manageCounter(Counter parsedMessage){
        ParkingTreeNode parentNode = manageCounter(parsedMessage, VirtualParkingsLoader.INSTANCE.getVpt());
        ParkingTreeNode parentNodeForOccupancy = manageCounter(parsedMessage, VirtualParkingsLoader.INSTANCE.getVptForOccupancView());
        ParkingTreeNode parentNodeForParkings = manageCounter(parsedMessage, VirtualParkingsLoader.INSTANCE.getVptForParkingsView());

        Fragment monitoringFragment = Utils.getCurrentFragment(activity);

        if (monitoringFragment != null && monitoringFragment instanceof ParkingNodeDetails) {
            ((ParkingNodeDetails) monitoringFragment).updateCounters(parentNode);
            ((ParkingNodeDetails) monitoringFragment).updateCounters(parentNodeForOccupancy);
            ((ParkingNodeDetails) monitoringFragment).updateCounters(parentNodeForParkings);
        }
        else if (monitoringFragment != null && monitoringFragment instanceof Monitoring)
            ((Monitoring) monitoringFragment).updateCounters(parentNode);
        else if (monitoringFragment != null && monitoringFragment instanceof Occupancy) {
            ((Occupancy) monitoringFragment).updateCounters(parentNodeForOccupancy, (Occupancy) monitoringFragment);
        }
        else if (monitoringFragment != null && monitoringFragment instanceof NewParking) {
            ((NewParking) monitoringFragment).updateCounters(parentNodeForParkings);
        }
    }

    /**
     * Nodes of all trees are flattened into one list, and the search stops at the first match, so
     * the counter is added to at most one node per list. A counter with null deviceId matches a
     * node whose id equals virtualParkingId and that isNode(). Otherwise it matches the node whose
     * device id equals deviceId, whatever its virtualParkingId. Example: {virtualParkingId:5,
     * deviceId:null} picks the first node with id 5; {deviceId:9} picks the first node whose
     * device id is 9.
     */
    private ParkingTreeNode manageCounter(Counter parsedMessage, ArrayList<VirtualParkingTree> list){
        List<ParkingTreeNode> retList = new ArrayList<>();
        for(VirtualParkingTree tree : list){
            retList.addAll(tree.getNodes());
        }
        for (int i=0; i<retList.size(); i++){
            ParkingTreeNode currentNode = retList.get(i);
            Timber.i(" counter management system id: " + parsedMessage.managementSystemId + " node management system id: " + currentNode.managementSystemId + " node name: " + currentNode.name + " node id: " + currentNode.id + " counter virtual parking id: " + parsedMessage.virtualParkingId);
            if( (currentNode.id.equals(parsedMessage.virtualParkingId) && parsedMessage.deviceId == null && currentNode.isNode())
                    || (currentNode.getDevice() != null && currentNode.getDevice().id.equals(parsedMessage.deviceId)) ){
                currentNode.addCounter(parsedMessage);
                return currentNode;
            }
        }
        return null;
    }

    /**
     * The ActionPerformed is stored in the activity's ActionPerformedCode first, because the label
     * refresh that follows reads from it.
     */
    void setActionPerformedCode(ActionPerformed parsedMessage) {
        activity.getActionPerformedCode().setActionPerformed(parsedMessage);
        activity.manageActionPerformedLabel();

    }

    /**
     * A missing "id" leaves the hook id as "". The detail screen receives the id and decides for
     * itself, while Monitoring reloads its list only when the id equals its stored message hook
     * id.
     */
    void loadMessages(JSONObject parsedMessage){
        Timber.i("load messages");
        String message_hook_id = "";
        Fragment monitoringFragment = Utils.getCurrentFragment(activity);
        try {
            message_hook_id = parsedMessage.getString("id");

        } catch (JSONException e) {
            Timber.e(e, "Error managing json response");
        }

        if(monitoringFragment != null && monitoringFragment instanceof ParkingNodeDetails)
            ((ParkingNodeDetails) monitoringFragment).updateMessages(null, message_hook_id);
        else if (monitoringFragment != null && monitoringFragment instanceof Monitoring){
            if(Monitoring.getMessage_hook_id().equals(message_hook_id)) {
                ((Monitoring) monitoringFragment).updateListMessages();
            }
        }
    }

    /**
     * The payload is copied through toString into a new JSONObject before Gson reads it. Any
     * exception, including a Gson mapping failure, is logged at info level and the journal is
     * dropped. The journal is added only when the detail screen is current.
     */
    void loadJournal(JSONObject parsedMessage) {
        try{
            JSONObject json = new JSONObject(parsedMessage.toString());
            Gson gson = new Gson();
            Journal journal = gson.fromJson(json.toString(), Journal.class);
            Timber.i("journal: %s", json);
            Fragment monitoringFragment = Utils.getCurrentFragment(activity);
            if(monitoringFragment != null && monitoringFragment instanceof ParkingNodeDetails){
                ((ParkingNodeDetails) monitoringFragment).addJournal(journal);
            }
        }catch(Exception e){
            Timber.i("load journal json error: %s", e.getMessage());
        }
    }

    /**
     * Only the detail screen is updated, and only when its updateStatus accepts the payload.
     * updateStatus is called once for the log line and once for the decision, so it runs twice per
     * event. info_status_code is only logged here.
     */
    public void setMsEventType(JSONObject parsedMessage, String info_status_code) {
        Gson gson = new Gson();
        Timber.i("json: " + parsedMessage.toString() + " status event: " + info_status_code);
        Timber.i("status: %s",info_status_code);
        Fragment monitoringFragment = Utils.getCurrentFragment(activity);
        if (monitoringFragment != null && monitoringFragment instanceof ParkingNodeDetails){
            ParkingNodeDetails parkingNodeDetails = (ParkingNodeDetails)monitoringFragment;
            Timber.i("update status: %s", parkingNodeDetails.updateStatus(parsedMessage.toString()));
            if(parkingNodeDetails.updateStatus(parsedMessage.toString())) {
                try {
                    parkingNodeDetails.setMsEventType(parsedMessage);
                } catch (Exception e) {
                    Timber.e(e, "error managing msEventType update");
                }
            }
        }
    }

    /**
     * The code is the event name with "status_event_" removed, for example "status_event_alarm"
     * becomes "alarm". That value is passed to both setStatus and setInfo.
     * "status_event_status_update" becomes "status_update", compared case-insensitively; instead,
     * the nested "status" field is parsed as a JSON object and passed to setStatus.
     */
    public void setStatus(JSONObject parsedMessage, String info_status_code) {
        Gson gson = new Gson();
        Timber.i("json: " + parsedMessage.toString() + " status event: " + info_status_code);
        Timber.i("status: %s",info_status_code);
        Fragment monitoringFragment = Utils.getCurrentFragment(activity);
        if (monitoringFragment != null && monitoringFragment instanceof ParkingNodeDetails){
            ParkingNodeDetails parkingNodeDetails = (ParkingNodeDetails)monitoringFragment;
            Timber.i("update status: %s", parkingNodeDetails.updateStatus(parsedMessage.toString()));
            if(parkingNodeDetails.updateStatus(parsedMessage.toString())) {
                String status_type = info_status_code.replace("status_event_", "");
                if (!status_type.toLowerCase().equals("status_update".toLowerCase())) {
                    parkingNodeDetails.setStatus(status_type);
                    parkingNodeDetails.setInfo(status_type);
                } else {
                    Timber.i("update status");
                    try {
                        parkingNodeDetails.setStatus(new JSONObject(parsedMessage.getString("status")));
                    } catch (JSONException e) {
                        Timber.e(e, "error managing status update");
                    }
                }
            }
        }
    }

    /**
     * Counters are stored by node key when deviceId is null, and by device key otherwise, in the
     * matching activity map. different stays true for a new key or a counter not equal to the
     * stored one. It is false when the key is null, and then nothing is stored. The activity's
     * total is refreshed in every case, but fragments are refreshed only when the counter changed.
     */
    void updateAlarmCounters(JSONObject parsedMessage) {
        Timber.i("alarm counters update: %s", parsedMessage.toString());
        Gson gson = new Gson();
        NodeAlarmCounter nodeAlarmCounter = gson.fromJson(parsedMessage.toString(), NodeAlarmCounter.class);
        boolean different = true;
        String key = null;
        if(nodeAlarmCounter.deviceId == null) {
            key = nodeAlarmCounter.getNodeKey();
            if (key != null) {
                if (activity.getAlarmCountersNodeMap().containsKey(key))
                    different = !activity.getAlarmCountersNodeMap().get(key).equals(nodeAlarmCounter);
                activity.getAlarmCountersNodeMap().put(key, nodeAlarmCounter);
            }
            else
                different = false;
        }
        else{
            key = nodeAlarmCounter.getDeviceKey();
            if (key != null) {
                if (activity.getAlarmCountersDeviceMap().containsKey(key))
                    different = !activity.getAlarmCountersDeviceMap().get(key).equals(nodeAlarmCounter);
                activity.getAlarmCountersDeviceMap().put(key, nodeAlarmCounter);
            }
            else
                different = false;
        }
        activity.setAlarmsCounter();
        if(different) {
            // The node is looked up by virtual parking id and device id across all the activity's
            // nodes. It may be null, and it is handed to the fragment as is.
            List<ParkingTreeNode> nodes = activity.getAllNodes();
            ParkingTreeNode node = ParkingTreeNode.findNodeById(nodes, nodeAlarmCounter.virtualParkingId, nodeAlarmCounter.deviceId, null);
            Fragment monitoringFragment = Utils.getCurrentFragment(activity);
            if(monitoringFragment instanceof NewParking)
                ((NewParking)monitoringFragment).updateParkingAlarmCounters(node);
            else if (monitoringFragment instanceof VideoStreaming)
                ((VideoStreaming)monitoringFragment).updatePage(node);
            else if (monitoringFragment instanceof Occupancy) {
                // Occupancy is updated only if one of its listed nodes has the same alarm counter
                // key. The loop stops at the first match.
                List<ParkingTreeNode> fragmentNodes = ((Occupancy) monitoringFragment).getList();
                boolean found = false;
                for (int i=0; i<fragmentNodes.size() && !found; i++){
                    ParkingTreeNode fragmentNode = fragmentNodes.get(i);
                    if (fragmentNode.getAlarmCounterKey() != null && fragmentNode.getAlarmCounterKey().equals(key))
                        found = true;
                }
                if (found)
                    ((Occupancy) monitoringFragment).updateOccupancy(node, (Occupancy) monitoringFragment);
            }
            else if (monitoringFragment instanceof ParkingNodeDetails){
                // The detail view redraws only when its own node has the same alarm counter key as
                // the incoming counter.
                ParkingTreeNode fragmentNode = ((ParkingNodeDetails) monitoringFragment).getNode();
                if (fragmentNode.getAlarmCounterKey() != null && fragmentNode.getAlarmCounterKey().equals(key))
                    ((ParkingNodeDetails) monitoringFragment).updateView();
            }
            else if (monitoringFragment instanceof Monitoring){
                ((Monitoring)monitoringFragment).updateAlarmCounters(key);
            }
        }
    }

    /**
     * The payload is not parsed here; its raw JSON text goes under "device" inside a Bundle stored
     * as the extra "Bundle". Receivers of the "broadcastReceiver.updateNodeReceiver" action must
     * read those same keys.
     */
    void updateNode(JSONObject parsedMessage) {
        Timber.i("update node: %s", parsedMessage.toString());
        Gson gson = new Gson();

        Bundle args = new Bundle();
        args.putString("device", parsedMessage.toString());

        Intent intent = new Intent("broadcastReceiver.updateNodeReceiver");
        intent.putExtra("Bundle", args);
        activity.sendBroadcast(intent);
    }
}
