/*
 * Robolectric tests of the monitoring jobs, driven from the MONITORING tile against a server
 * started with StandIn, with LivePage shadowing the web view so live events and hooks reach the
 * server. openMonitoring() logs in, opens the licensed main screen and connects the live page. It
 * then waits for the websocket flag, taps the tile and waits for the Monitoring fragment and its
 * alarm list. openAlarm() and menuEntry() build on it to open an alarm's details or a tree node's
 * contextual menu entry. Each test then fills a dialog and polls the server's data records through
 * record(), str() and server.data() until the change shows. stop() closes the page's socket, stops
 * the server and clears the static toast codes.
 */
package com.bririno.janus.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.MessagesFilteredFragment;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.MessagesListAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.AddLogDialog;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.dialog.ClearAllAlarmsDialog;
import com.bririno.janus.dialog.EventEndParkingDialog;
import com.bririno.janus.dialog.EventStartParkingDialog;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.GraceTimeDialog;
import com.bririno.janus.dialog.TakeInCareParamsDialog;
import com.bririno.janus.dialog.VideoDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.GenericMenuItem;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.services.parking.response.EventParking;
import com.bririno.janus.toastnotification.ToastNotification;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The monitoring jobs (alarm list, take in care, actions, counters, clear all alarms, operator
 * log, grace time, parking events, messages of one priority), from the MONITORING tile behind the
 * licence check, against the stand-in server, with the live page's part played by {@link LivePage}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LivePage.class)
public class MonitoringTest {

    /**
     * A test may start the server itself to change its data first; openMonitoring() then reuses it
     * instead of starting another.
     */
    private StandInServer server;
    private MenuActivity menu;
    private Monitoring monitoring;

    /**
     * The live page's socket is closed before the server stops.
     */
    @After
    public void stop() {
        if (menu != null && menu.getWebView() != null)
            LivePage.close(menu.getWebView());
        if (server != null)
            server.stop();
        // process-wide: a new app process starts with no toasts waiting
        ToastNotification.toastNotificationCode.clear();
    }

    /** The dashboard tile (the view taking clicks) whose label is the text, or null. */
    static View tile(View v, String label) {
        // A text view matches only when its text equals the label and its parent has a click
        // listener. The parent is returned, so a label inside a parent with no listener is skipped
        // and the search goes on.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && ((View) v.getParent()).hasOnClickListeners())
            return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = tile(((ViewGroup) v).getChildAt(i), label);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Taps the first row of the list whose item satisfies the test. */
    static void clickItem(ListView list, java.util.function.Predicate<Object> which) {
        // Null items are skipped, so the predicate's casts never see them. Each row's view is made
        // with getView(i, null, list) and passed to performItemClick with its position and id.
        // Without a match the method throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) != null && which.test(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        throw new AssertionError("no such row");
    }

    /** Logs in, opens the main screen behind the licence check with the live page connected, and taps MONITORING. */
    private void openMonitoring() throws Exception {
        // Starts a server only if the test has not already started one.
        if (server == null)
            server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        menu = StandIn.licensedMainScreen();
        // The web view exists once the parking tree has loaded, and only then can LivePage connect
        // it.
        StandIn.waitFor("the parking tree", () -> menu.getWebView() != null);
        LivePage.open(menu.getWebView());
        // Connection is confirmed by MenuActivity's static isWebsocketConnected flag, set once the
        // page's socket delivers to the app.
        StandIn.waitFor("the connection", () -> MenuActivity.isWebsocketConnected);
        String label = LocalizationManager.getLocalizedValue(menu, "dashboard.monitoring");
        tile(menu.findViewById(R.id.content), label).performClick();
        StandIn.waitFor("monitoring", () -> Utils.getCurrentFragment(menu) instanceof Monitoring);
        monitoring = (Monitoring) Utils.getCurrentFragment(menu);
        // the screen asks the page for the older messages (MonitoringUtils.getOlderAlarms)
        StandIn.waitFor("the alarms", () -> !listedAlarms().isEmpty());
    }

    /** The ids of the messages in the monitoring screen's alarm list. */
    private List<Long> listedAlarms() {
        List<Long> ids = new ArrayList<>();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, which is
        // unwrapped here to reach MessagesListAdapter's messages.
        ListView list = ((PullToRefreshListView) monitoring.getView().findViewById(R.id.pullListVeiw)).getRefreshableView();
        for (Message m : ((MessagesListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getMessages())
            ids.add(m.id);
        return ids;
    }

    /** Opens the monitoring screen with the alarms listed, then taps the alarm with this id. */
    private AlarmDetailsDialog openAlarm(long id) throws Exception {
        openMonitoring();
        PullToRefreshListView alarms = monitoring.getView().findViewById(R.id.pullListVeiw);
        // The predicate casts every row to Message and picks the one with the requested id.
        clickItem(alarms.getRefreshableView(), o -> ((Message) o).id == id);
        StandIn.waitFor("the alarm details", () -> ShadowDialog.getLatestDialog() instanceof AlarmDetailsDialog);
        return (AlarmDetailsDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the record from the server's current data, so a poll inside waitFor sees changes as
     * they arrive.
     */
    private JsonObject record(String collection, long id) {
        return server.data().byId(collection, id);
    }

    /** The live alarms are listed on the monitoring screen, and a tap opens the alarm. */
    @Test
    public void alarmListAndDetails() throws Exception {
        AlarmDetailsDialog details = openAlarm(1);
        List<Long> listed = listedAlarms();
        // Alarms 1, 2, 3, 5, 6 and 7 are expected in the list and alarm 9 is not.
        assertTrue(listed.containsAll(List.of(1L, 2L, 3L, 5L, 6L, 7L)));
        assertFalse(listed.contains(9L));
        assertEquals("Barrier forced open at Entry 1", ((TextView) details.findViewById(R.id.message)).getText().toString());
        StandIn.waitFor("the take-in-care button", () -> details.findViewById(R.id.shared_action).isEnabled());
    }

    /** An alarm that asks for a reason is taken in care with the reason typed. */
    @Test
    public void takeInCareWithReason() throws Exception {
        AlarmDetailsDialog details = openAlarm(1);
        StandIn.waitFor("the take-in-care button", () -> details.findViewById(R.id.shared_action).isEnabled());
        details.findViewById(R.id.shared_action).performClick();
        TakeInCareParamsDialog reason = (TakeInCareParamsDialog) ShadowDialog.getLatestDialog();
        // OK stays disabled until a reason is typed.
        assertFalse(reason.findViewById(R.id.ok).isEnabled());
        ((EditText) reason.findViewById(R.id.reason)).setText("Guard sent");
        reason.findViewById(R.id.ok).performClick();
        // takenInCareByUsername is checked to exist before its value is compared.
        StandIn.waitFor("the alarm taken in care", () -> record("messages", 1).has("takenInCareByUsername")
                && "operator".equals(str(record("messages", 1), "takenInCareByUsername")));
        assertEquals("Guard sent", str(record("messages", 1), "additionalInformation"));
        StandIn.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof GenericDialog);
        assertFalse(details.isShowing());
    }

    /** An action with parameters runs from the alarm, then the device's videos show. */
    @Test
    public void actionWithParameters() throws Exception {
        AlarmDetailsDialog details = openAlarm(1);
        ComboBox actions = details.findViewById(R.id.show_actions_button);
        StandIn.waitFor("the actions", () -> actions.getAdapter() != null);
        clickItem(actions.getListView(), o -> ((Action) o).name.equals("Display text"));
        StandIn.waitFor("the parameters", () -> details.findViewById(R.id.action_fields) != null
                && ((ViewGroup) details.findViewById(R.id.action_fields)).getChildCount() == 2);
        ViewGroup fields = details.findViewById(R.id.action_fields);
        ((EditText) fields.getChildAt(0).findViewById(R.id.edit_text)).setText("Welcome");
        ((EditText) fields.getChildAt(1).findViewById(R.id.edit_text)).setText("10");
        details.findViewById(R.id.shared_action).performClick();
        // The list of performed actions is expected to reach four entries; the new one is last, at
        // index 3.
        StandIn.waitFor("the action performed", () -> server.data().list("performedActions").size() == 4);
        JsonObject performed = server.data().list("performedActions").get(3).getAsJsonObject();
        assertEquals(3, performed.get("actionId").getAsLong());
        assertEquals(101, performed.get("deviceId").getAsLong());
        // The parameters are keyed by parameter id: "31" holds the text typed in the first field.
        assertEquals("Welcome", performed.getAsJsonObject("parameters").get("31").getAsString());
        StandIn.waitFor("the device's videos", () -> ShadowDialog.getLatestDialog() instanceof VideoDialog);
        assertFalse(details.isShowing());
    }

    /**
     * Opens the monitoring screen, taps the tree down to the last node id (each time waiting for
     * that node's contextual menu), then taps the first menu entry that satisfies the test.
     */
    private void menuEntry(java.util.function.Predicate<Object> which, long... path) throws Exception {
        openMonitoring();
        ListView nodes = monitoring.getView().findViewById(R.id.list_view);
        ExpandableListView entries = menu.menuView.findViewById(R.id.expandableListView1);
        // A one-element array lets the lambda below store the position it found.
        long[] found = new long[1];
        for (long id : path) {
            // Tapping a node loads its contextual menu, which is awaited before the next node is
            // tapped.
            clickItem(nodes, o -> ((ParkingTreeNode) o).id == id);
            // the log entry is the last one every node gets at once
            StandIn.waitFor("the menu of node " + id, () -> menuChild(entries, o -> action(Action.ActionType.LOG).test(o)
                    && String.valueOf(id).equals(((Action) o).deviceId != null ? ((Action) o).deviceId : ((Action) o).virtualParkingId)) != NONE);
        }
        // The position is stored inside the poll, so the wait ends holding the entry it found.
        StandIn.waitFor("the menu entry", () -> (found[0] = menuChild(entries, which)) != NONE);
        // The packed position is turned into the flat list position the click needs.
        entries.performItemClick(entries, entries.getFlatListPosition(found[0]), 0);
    }

    /** The packed position of the first menu entry that satisfies the test, or NONE. */
    static final long NONE = ExpandableListView.PACKED_POSITION_VALUE_NULL;

    /**
     * Walks the groups in order and each group's children, and returns the first match as a packed
     * child position; for example child 1 of group 0 gives getPackedPositionForChild(0, 1). It
     * returns NONE when there is no adapter or no match.
     */
    static long menuChild(ExpandableListView entries, java.util.function.Predicate<Object> which) {
        ExpandableListAdapter a = entries.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (which.test(a.getChild(g, c)))
                    return ExpandableListView.getPackedPositionForChild(g, c);
        return NONE;
    }

    /**
     * The instanceof test keeps entries that are not Action, such as GenericMenuItem, from
     * matching.
     */
    static java.util.function.Predicate<Object> action(Action.ActionType type) {
        return o -> o instanceof Action && ((Action) o).type == type;
    }

    /** A counter of a parking is adjusted by a difference from the contextual menu. */
    @Test
    public void adjustCounter() throws Exception {
        menuEntry(action(Action.ActionType.CHANGE_COUNTER_ADJUSTMENT), 1, 2, 10);
        StandIn.waitFor("the counter dialog", () -> ShadowDialog.getLatestDialog() instanceof AlarmDetailsDialog);
        AlarmDetailsDialog dialog = (AlarmDetailsDialog) ShadowDialog.getLatestDialog();
        ViewGroup forms = dialog.findViewById(R.id.counters_params);
        // The form at index 2 shows the current value, 420. The switch at index 0 is turned on, a
        // difference of -20 goes in index 4 and a reason in index 5, so the counter should become
        // 420 - 20 = 400.
        assertEquals("420", ((EditText) forms.getChildAt(2).findViewById(R.id.edit_text)).getText().toString());
        ((Switch) forms.getChildAt(0).findViewById(R.id.switch2)).setChecked(true);
        ((EditText) forms.getChildAt(4).findViewById(R.id.edit_text)).setText("-20");
        ((EditText) forms.getChildAt(5).findViewById(R.id.edit_text)).setText("recount");
        dialog.findViewById(R.id.shared_action).performClick();
        StandIn.waitFor("the counter updated", () -> record("counters", 1).get("actualValue").getAsLong() == 400);
        StandIn.waitFor("the confirmation", () -> !dialog.isShowing() && ShadowDialog.getLatestDialog() instanceof GenericDialog);
    }

    /** Clears every alarm of the node at the end of the path, with a reason, from its contextual menu. */
    private void clearAllAlarms(long... path) throws Exception {
        // The clear-all entry is the menu item that is a GenericMenuItem and not an Action.
        menuEntry(o -> o instanceof GenericMenuItem, path);
        StandIn.waitFor("the clear dialog", () -> ShadowDialog.getLatestDialog() instanceof ClearAllAlarmsDialog);
        ClearAllAlarmsDialog dialog = (ClearAllAlarmsDialog) ShadowDialog.getLatestDialog();
        // The clear button stays disabled until the reason, the dialog's first text field, is
        // filled.
        assertFalse(dialog.findViewById(R.id.action_btn).isEnabled());
        editTexts(dialog.getWindow().getDecorView()).get(0).setText("fixed");
        dialog.findViewById(R.id.action_btn).performClick();
        StandIn.waitFor("the confirmation", () -> !dialog.isShowing() && ShadowDialog.getLatestDialog() instanceof GenericDialog);
    }

    /** Every alarm of a device is cleared, with a reason, from the contextual menu. */
    @Test
    public void clearAllAlarmsOfADevice() throws Exception {
        // Clearing device 102 clears message 2 and leaves message 1 an alarm.
        clearAllAlarms(1, 2, 10, 102);
        assertEquals("cleared", str(record("messages", 2), "alarmType"));
        assertEquals("fixed", str(record("messages", 2), "clearReason"));
        assertEquals("alarm", str(record("messages", 1), "alarmType"));
    }

    /** A parking's alarms and its devices' are cleared from the parking's menu. */
    @Test
    public void clearAllAlarmsOfAParking() throws Exception {
        // Clearing parking 20 clears messages 6 and 7 and leaves message 1 an alarm.
        clearAllAlarms(1, 2, 20);
        assertEquals("cleared", str(record("messages", 6), "alarmType"));
        assertEquals("cleared", str(record("messages", 7), "alarmType"));
        assertEquals("alarm", str(record("messages", 1), "alarmType"));
    }

    /** An operator message is logged for a parking from the contextual menu. */
    @Test
    public void operatorLogMessage() throws Exception {
        menuEntry(action(Action.ActionType.LOG), 1, 2, 10);
        StandIn.waitFor("the log dialog", () -> ShadowDialog.getLatestDialog() instanceof AddLogDialog);
        AddLogDialog dialog = (AddLogDialog) ShadowDialog.getLatestDialog();
        editTexts(dialog.getWindow().getDecorView()).get(0).setText("Cleaning crew on level 0");
        dialog.findViewById(R.id.action_btn).performClick();
        // No operator message exists before this one, so the list must hold exactly one.
        StandIn.waitFor("the message logged", () -> server.data().list("operatorMessages").size() == 1);
        JsonObject logged = server.data().list("operatorMessages").get(0).getAsJsonObject();
        assertEquals("Cleaning crew on level 0", str(logged, "messageText"));
        assertEquals(10, logged.get("virtualParkingId").getAsLong());
        assertEquals("operator", str(logged, "username"));
        StandIn.waitFor("the confirmation", () -> !dialog.isShowing() && ShadowDialog.getLatestDialog() instanceof GenericDialog);
    }

    /** A parking's grace time is changed from the contextual menu. */
    @Test
    public void graceTime() throws Exception {
        menuEntry(action(Action.ActionType.GRACE_TIME), 1, 2, 10);
        StandIn.waitFor("the grace time dialog", () -> ShadowDialog.getLatestDialog() instanceof GraceTimeDialog);
        GraceTimeDialog dialog = (GraceTimeDialog) ShadowDialog.getLatestDialog();
        ComboBox values = dialog.findViewById(R.id.combobox_selector);
        // The method reference works as the predicate: the row whose item equals "EXTENDED" is
        // tapped.
        clickItem(values.getListView(), "EXTENDED"::equals);
        editTexts(dialog.getWindow().getDecorView()).get(0).setText("event traffic");
        dialog.findViewById(R.id.complete_prompt_button).performClick();
        // The grace time record is found by virtualParkingId 10, and its current value must become
        // EXTENDED.
        StandIn.waitFor("the grace time changed", () -> "EXTENDED".equals(str(server.data().find("graceTimes", "virtualParkingId", 10), "current")));
        StandIn.waitFor("the confirmation", () -> !dialog.isShowing() && ShadowDialog.getLatestDialog() instanceof GenericDialog);
    }

    /** A parking event is started, and a running one stopped, from the contextual menu. */
    @Test
    public void parkingEventsStartAndStop() throws Exception {
        menuEntry(action(Action.ActionType.EVENT_START), 1, 2, 10);
        StandIn.waitFor("the start dialog", () -> ShadowDialog.getLatestDialog() instanceof EventStartParkingDialog
                && ((ComboBox) ShadowDialog.getLatestDialog().findViewById(R.id.combobox_selector)).getAdapter() != null);
        Dialog start = ShadowDialog.getLatestDialog();
        // The second text field comes filled with the event name "Match day".
        assertEquals("Match day", editTexts(start.getWindow().getDecorView()).get(1).getText().toString());
        // an emptied flat fee disables Start
        editTexts(start.getWindow().getDecorView()).get(2).setText("");
        assertFalse(start.findViewById(R.id.action).isEnabled());
        editTexts(start.getWindow().getDecorView()).get(2).setText("8");
        assertTrue(start.findViewById(R.id.action).isEnabled());
        start.findViewById(R.id.action).performClick();
        // Event 2 must be running with the flat fee of 8 that was typed.
        StandIn.waitFor("the event started", () -> server.data().find("eventParkings", "eventParkingId", 2).get("running").getAsBoolean());
        assertEquals(8, server.data().find("eventParkings", "eventParkingId", 2).get("flatFee").getAsLong());
        StandIn.waitFor("the confirmation", () -> !start.isShowing() && ShadowDialog.getLatestDialog() instanceof GenericDialog);

        ExpandableListView entries = menu.menuView.findViewById(R.id.expandableListView1);
        // The stop entry is looked up without waiting, since the start's confirmation has already
        // been awaited.
        entries.performItemClick(entries, entries.getFlatListPosition(menuChild(entries, action(Action.ActionType.EVENT_STOP))), 0);
        StandIn.waitFor("the stop dialog", () -> ShadowDialog.getLatestDialog() instanceof EventEndParkingDialog
                && ((ComboBox) ShadowDialog.getLatestDialog().findViewById(R.id.combobox_selector)).getAdapter() != null);
        Dialog stop = ShadowDialog.getLatestDialog();
        ComboBox running = stop.findViewById(R.id.combobox_selector);
        // Stopping "Concert night" ends event 1; event 2, started above, keeps running.
        clickItem(running.getListView(), o -> ((EventParking) o).getName().equals("Concert night"));
        stop.findViewById(R.id.action_dialog_execution_button).performClick();
        StandIn.waitFor("the event stopped", () -> !server.data().find("eventParkings", "eventParkingId", 1).get("running").getAsBoolean());
        assertTrue(server.data().find("eventParkings", "eventParkingId", 2).get("running").getAsBoolean());
    }

    /** A tap on a priority counter of the selected node lists that node's messages of the priority. */
    @Test
    public void messagesOfOnePriority() throws Exception {
        openMonitoring();
        ListView nodes = monitoring.getView().findViewById(R.id.list_view);
        // Tapping nodes 1, 2 and 10 in turn selects node 10, whose counters are used next.
        for (long id : new long[]{1, 2, 10})
            clickItem(nodes, o -> ((ParkingTreeNode) o).id == id);
        // The high-priority counter of the selected node opens its filtered messages.
        monitoring.getView().findViewById(R.id.alarm_counters).findViewById(R.id.high_priority).performClick();
        StandIn.waitFor("the filtered messages", () -> Utils.getCurrentFragment(menu) instanceof MessagesFilteredFragment);
        MessagesFilteredFragment filtered = (MessagesFilteredFragment) Utils.getCurrentFragment(menu);
        assertEquals("Central Garage", ((TextView) filtered.getView().findViewById(R.id.node_name)).getText().toString());
        ListView list = ((PullToRefreshListView) filtered.getView().findViewById(R.id.node_details_messages_listview)).getRefreshableView();
        List<Long> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Message)
                shown.add(((Message) list.getAdapter().getItem(i)).id);
        // Only messages 1 and 3 are expected; rows that are not Message are left out of the count.
        assertEquals(2, shown.size());
        assertTrue(shown.containsAll(List.of(1L, 3L)));
    }

    /** With a second parking group at the root, the header adds up the alarms of both. */
    @Test
    public void theHeaderAtTheRootAddsUpEveryGroup() throws Exception {
        // The server is started early so a second group can be added before the app loads the
        // tree. It copies the first node of the first group, gives the copy id 30, identifier
        // VP030 and path "30.", and puts it in a new group with id 2.
        server = StandIn.start(RuntimeEnvironment.getApplication());
        JsonObject root = server.data().list("virtualParkings").get(0).getAsJsonObject().getAsJsonArray("nodes").get(0).getAsJsonObject().deepCopy();
        root.addProperty("id", 30);
        root.addProperty("identifier", "VP030");
        root.addProperty("path", "30.");
        JsonObject group = new JsonObject();
        group.addProperty("id", 2);
        group.add("nodes", new com.google.gson.JsonArray());
        group.getAsJsonArray("nodes").add(root);
        server.data().list("virtualParkings").add(group);
        openMonitoring();
        TextView high = monitoring.getView().findViewById(R.id.alarm_counters).findViewById(R.id.high_priority);
        // The expected total is counted from the server's data: every message that is an alarm of
        // high priority, across both groups.
        long alarms = server.data().where("messages", m -> m.get("alarmType").getAsString().equals("alarm") && m.get("priority").getAsString().equals("high")).size();
        StandIn.waitFor("the total", () -> String.valueOf(alarms).equals(high.getText().toString()));
    }

    /** An alarm that asks for an action is taken in care only once an action is picked; the action runs. */
    @Test
    public void takeInCareWithAnAction() throws Exception {
        AlarmDetailsDialog details = openAlarm(3);
        StandIn.waitFor("the take-in-care button", () -> details.findViewById(R.id.shared_action).isEnabled());
        details.findViewById(R.id.shared_action).performClick();
        TakeInCareParamsDialog choose = (TakeInCareParamsDialog) ShadowDialog.getLatestDialog();
        ViewGroup options = choose.findViewById(R.id.take_in_care_action_list);
        // The alarm offers one action, and OK is enabled only after it is picked.
        assertEquals(1, options.getChildCount());
        assertFalse(choose.findViewById(R.id.ok).isEnabled());
        options.getChildAt(0).performClick();
        assertTrue(choose.findViewById(R.id.ok).isEnabled());
        choose.findViewById(R.id.ok).performClick();
        StandIn.waitFor("the alarm taken in care", () -> "operator".equals(str(record("messages", 3), "takenInCareByUsername")));
        // The alarm has already been taken in care, so the action is read as the fourth entry:
        // action 4 on device 103.
        JsonObject performed = server.data().list("performedActions").get(3).getAsJsonObject();
        assertEquals(4, performed.get("actionId").getAsLong());
        assertEquals(103, performed.get("deviceId").getAsLong());
    }

    /** An action that needs a reason sends the reason typed, encoded, with the request. */
    @Test
    public void actionWithAReason() throws Exception {
        AlarmDetailsDialog details = openAlarm(1);
        ComboBox actions = details.findViewById(R.id.show_actions_button);
        StandIn.waitFor("the actions", () -> actions.getAdapter() != null);
        clickItem(actions.getListView(), o -> ((Action) o).id == 1L);
        StandIn.waitFor("the reason", () -> details.findViewById(R.id.action_fields) != null
                && ((ViewGroup) details.findViewById(R.id.action_fields)).getChildCount() == 1);
        // The & in the reason must come back unchanged, which checks that the request encodes it.
        editTexts(details.findViewById(R.id.action_fields)).get(0).setText("Driver stuck & waiting");
        details.findViewById(R.id.shared_action).performClick();
        StandIn.waitFor("the action performed", () -> server.data().list("performedActions").size() == 4);
        JsonObject performed = server.data().list("performedActions").get(3).getAsJsonObject();
        assertEquals(1, performed.get("actionId").getAsLong());
        assertEquals("Driver stuck & waiting", str(performed, "reason"));
    }

    /** A counter change the server refuses (no reason) reports the error and leaves the counter as it was. */
    @Test
    public void refusedCounterChangeReportsTheError() throws Exception {
        // The plain counter change on parking 20 has four form fields; a new value of 100 is sent
        // with no reason. The server's refusal shows an error, the dialog stays open and counter 6
        // keeps 120.
        menuEntry(action(Action.ActionType.CHANGE_COUNTER), 1, 2, 20);
        StandIn.waitFor("the counter dialog", () -> ShadowDialog.getLatestDialog() instanceof AlarmDetailsDialog);
        AlarmDetailsDialog dialog = (AlarmDetailsDialog) ShadowDialog.getLatestDialog();
        ViewGroup forms = dialog.findViewById(R.id.counters_params);
        assertEquals(4, forms.getChildCount());
        ((EditText) forms.getChildAt(0).findViewById(R.id.edit_text)).setText("100");
        dialog.findViewById(R.id.shared_action).performClick();
        StandIn.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof GenericDialog);
        assertTrue(dialog.isShowing());
        assertEquals(120, record("counters", 6).get("actualValue").getAsLong());
    }

    /**
     * Gathers every EditText under the view, depth-first in pre-order, so index 0 is the first
     * field in layout order.
     */
    static List<EditText> editTexts(View v) {
        List<EditText> l = new ArrayList<>();
        if (v instanceof EditText)
            l.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                l.addAll(editTexts(((ViewGroup) v).getChildAt(i)));
        return l;
    }

    static String str(JsonObject o, String key) {
        // Returns null for a key that is missing or JSON null, and otherwise its string value.
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}
