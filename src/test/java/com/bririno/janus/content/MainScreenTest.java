/*
 * Drives MenuActivity against the server started by StandIn, with LivePage shadowing the WebView
 * so the live websocket connection runs under Robolectric. Each test opens through open or
 * openLive, which start the server, log in, build the activity and wait for the dashboard
 * fragment. The test then acts on views and uses StandIn.waitFor until the screen, or the server's
 * data store read through record, shows the expected result. Static state in MenuActivity and
 * VirtualParkingsLoader is cleared before each test and the server is stopped after it, since both
 * outlive a single test.
 */
package com.bririno.janus.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.UserNotification;
import com.bririno.janus.model.VirtualParkingTree;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.server.StandInServer;

/** The main screen: dashboard, parking tree, live data, push, notifications, performed actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LivePage.class)
public class MainScreenTest {

    /**
     * Set by open. lostConnectionShowsNotConnected stops the server itself and sets this to null,
     * so the After step does not stop it a second time.
     */
    private StandInServer server;

    @Before
    public void clearSharedState() {
        // the main screen keeps these in static fields, as the app runs one MenuActivity at a time
        MenuActivity.getNotifications().clear();
        // The loader is a singleton, so without this its two tree lists would carry one test's
        // parkings into the next. parkingTreeLoadsAndKeepsTheUsersParkingsOnly, for instance,
        // waits for the filtered list to become non-empty.
        VirtualParkingsLoader.INSTANCE.getVpt().clear();
        VirtualParkingsLoader.INSTANCE.getVptForParkingsView().clear();
        MenuActivity.activityState = "";
    }

    @After
    public void stopServer() {
        // Null when a test stopped the server itself or when open failed before starting it.
        if (server != null)
            server.stop();
    }

    private MenuActivity open(String user, String password, Intent extras) throws Exception {
        // The server starts first so that login has something to reach, and the activity is built
        // only after login.
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), user, password);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, extras).setup().get();
        // setup runs the activity through resume, but the dashboard fragment only shows up later,
        // so the helper waits for it before returning.
        StandIn.waitFor("the dashboard", () -> Utils.getCurrentFragment(menu) instanceof Dashboard2);
        return menu;
    }

    private MenuActivity openLive(String user, String password) throws Exception {
        // Adds a wait for the static isWebsocketConnected flag, so tests that use this helper
        // begin with the live connection up.
        MenuActivity menu = open(user, password, new Intent().putExtra("mobile", true));
        StandIn.waitFor("the live connection", () -> MenuActivity.isWebsocketConnected);
        return menu;
    }

    /** The texts shown under a view. */
    private static List<String> texts(View v, List<String> out) {
        // A view that is not visible is skipped together with everything under it, so the list
        // holds only on-screen text. Children are visited depth-first in child order.
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the list up from its end and lets go, as a user asks for older items. */
    private static void pullFromEnd(PullToRefreshListView list) {
        // All three events share one down time. The pointer goes down at x 10, y 600, moves up to
        // y 100 and is released there, a 500 pixel upward drag over 20 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    private static void clickItem(PullToRefreshListView list, int index) {
        ListView lv = list.getRefreshableView();
        // Item indexes count from the first data row, so the header count is added to get the list
        // position; for example, index 0 with one header clicks position 1. A fresh row view from
        // the adapter is passed as the clicked view.
        int position = index + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
    }

    private static JsonObject record(StandInServer server, String collection, long id) {
        // Reads the record stored on the server, so assertions see what the app's requests changed
        // there.
        return server.data().byId(collection, id);
    }

    @Test
    public void dashboardShowsTheLicensedTilesAndTheParkingName() throws Exception {
        MenuActivity menu = open("operator", "operator123", new Intent().putExtra("mobile", true));
        List<String> shown = texts(menu.findViewById(R.id.content), new ArrayList<>());
        // Each tile label must resolve to non-empty text and appear among the visible texts, so a
        // missing translation fails instead of matching an empty string.
        for (String key : new String[]{"dashboard.occupancy", "dashboard.parking", "dashboard.video_stream",
                "dashboard.intercoms", "dashboard.lpr", "dashboard.geo", "dashboard.alarm_ticket",
                "dashboard.congress_ticket", "dashboard.data_analysis", "dashboard.create_report", "dashboard.repository"})
            assertTrue(key, !LocalizationManager.getLocalizedValue(menu, key).isEmpty()
                    && shown.contains(LocalizationManager.getLocalizedValue(menu, key)));
        // The title fills in after the tiles, so it is waited for rather than asserted at once.
        StandIn.waitFor("the parking name", () -> "Stand-in Parking Group".equals(text(menu, R.id.title)));
        // a parking event runs at Central Garage
        StandIn.waitFor("the event indicator", () -> menu.findViewById(R.id.event_button).getVisibility() == View.VISIBLE);

        // The menu button must open the secondary sliding menu and the contextual button the
        // primary one. showContent closes the first before the second is opened.
        menu.findViewById(R.id.menu_button).performClick();
        assertTrue(menu.getSlidingMenu().isSecondaryMenuShowing());
        menu.getSlidingMenu().showContent();
        menu.findViewById(R.id.contextual_menu_button).performClick();
        assertTrue(menu.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void parkingTreeLoadsAndKeepsTheUsersParkingsOnly() throws Exception {
        MenuActivity menu = open("viewer", "viewer123", new Intent().putExtra("mobile", true));
        // Waits on the filtered list, which the test reads below, not only on the full tree.
        StandIn.waitFor("the filtered tree", () -> !VirtualParkingsLoader.INSTANCE.getVptForParkingsView().isEmpty());
        // the whole tree: 6 nodes and their 10 devices under one root
        assertEquals(16, menu.getAllNodes().size());
        assertEquals(1, menu.getRoots().size());
        // the viewer's filter keeps Station Park (with two of its devices), its area and the
        // nodes above it
        List<String> kept = new ArrayList<>();
        // Collects the names from every filtered tree. Comparing sets ignores order and
        // duplicates, so a node that appears in two trees still counts once.
        for (VirtualParkingTree tree : VirtualParkingsLoader.INSTANCE.getVptForParkingsView())
            for (ParkingTreeNode node : tree.getNodes())
                kept.add(node.name);
        assertEquals(new HashSet<>(Arrays.asList("Stand-in Parking Group", "City Centre", "Station Park", "Short stay",
                "Entry North", "Exit pay station")), new HashSet<>(kept));
    }

    @Test
    public void liveDataUpdatesConnectionCountersListsAndToasts() throws Exception {
        MenuActivity menu = openLive("operator", "operator123");
        // The connection item lives in the secondary sliding menu, not in the activity's content
        // view.
        View connection = menu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.connection_menu);
        assertEquals(LocalizationManager.getLocalizedValue(menu, "menu.connected"), text(connection, R.id.menu_text));
        // on subscribing the server sends the alarm counters (3 high alarms in the tree) and the unread count
        StandIn.waitFor("the alarm counter", () -> "3".equals(text(menu, R.id.menu_alarm_text_counter)));
        StandIn.waitFor("the unread count", () -> "2".equals(text(menu, R.id.menu_notification_counter)));

        // A deep copy of stored message 1, given id 100 and new text, so pushing and later
        // changing it leaves the stored record untouched.
        JsonObject alarm = record(server, "messages", 1).deepCopy();
        alarm.addProperty("id", 100);
        alarm.addProperty("message", "Barrier hit at Entry 1");
        server.push("message_manager", "new_message", alarm);
        // highPriorityCount 4 is the value the alarm counter must show next, replacing the earlier
        // 3.
        server.push("alarmCounter", "alarm_counter_update", "{managementSystemId:1, virtualParkingId:1, deviceId:null,"
                + " lowPriorityCount:0, mediumPriorityCount:2, highPriorityCount:4}");
        StandIn.waitFor("the toast", () -> menu.findViewById(R.id.toast_notification).getVisibility() == View.VISIBLE);
        assertEquals("Barrier hit at Entry 1", text(menu, R.id.toast_textview));
        StandIn.waitFor("the new alarm count", () -> "4".equals(text(menu, R.id.menu_alarm_text_counter)));
        // The node with ids 10 and 101 is looked up once and reused, so the check after the
        // cleared alarm reads the same node's message list.
        ParkingTreeNode entry = ParkingTreeNode.findNodeById(menu.getAllNodes(), 10L, 101L, null);
        assertTrue(holds(entry, 100));

        // a cleared alarm leaves the node
        alarm.addProperty("alarmType", "cleared");
        // The same copied alarm, now marked cleared, is pushed as an update for message 100.
        server.push("message_manager", "message_updated", alarm);
        StandIn.waitFor("the cleared alarm removed", () -> !holds(entry, 100));

        server.push("notification_manager", "unread_count", "{count:5}");
        StandIn.waitFor("the new unread count", () -> "5".equals(text(menu, R.id.menu_notification_counter)));
    }

    /**
     * Scans the node's current messages by id; an empty list gives false.
     */
    private static boolean holds(ParkingTreeNode node, long messageId) {
        for (com.bririno.janus.model.Message m : node.getMessages())
            if (m.id == messageId)
                return true;
        return false;
    }

    @Test
    public void deviceRegistersForPushMessages() throws Exception {
        // a device has an ANDROID_ID, which Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        open("operator", "operator123", new Intent().putExtra("mobile", true));
        // Waits until exactly one device is stored, so more than one registration would not match.
        StandIn.waitFor("the registration", () -> server.data().list("mobileDevices").size() == 1);
        JsonObject device = server.data().list("mobileDevices").get(0).getAsJsonObject();
        assertEquals("operator", device.get("username").getAsString());
        assertEquals("a1b2c3d4e5f60718", device.get("identifier").getAsString());
        // the push service's id for the tenant's project number
        assertEquals("stand-in-gcm:" + RuntimeEnvironment.getApplication().getPackageName() + ":123456789012",
                device.get("pushNotificationServiceToken").getAsString());
    }

    @Test
    public void notificationsAreListedAndMarkedRead() throws Exception {
        MenuActivity menu = openLive("operator", "operator123");
        // The notifications header opens the sliding layer. The pull from the list's end then asks
        // for the notifications, and the server answers with three.
        menu.findViewById(R.id.notifications_layout).performClick();
        assertTrue(((com.slidinglayer.SlidingLayer) menu.findViewById(R.id.sliding_down_notification)).isOpened());
        PullToRefreshListView list = menu.findViewById(R.id.notification_list_view);
        pullFromEnd(list);
        StandIn.waitFor("the notifications", () -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list.getRefreshableView());
        assertEquals("Report 'Daily occupancy' is ready", text(first, R.id.notification_list_item));

        // Clicking the first notification, id 4, must mark it read on the server and drop the
        // unread count from 2 to 1.
        clickItem(list, 0);
        StandIn.waitFor("notification 4 read", () -> "read".equals(record(server, "notifications", 4).get("status").getAsString()));
        StandIn.waitFor("one unread left", () -> "1".equals(text(menu, R.id.menu_notification_counter)));

        // Mark-many reads the rest, such as notification 5. With nothing unread, the counter is
        // hidden rather than showing 0.
        menu.findViewById(R.id.mark_many_as_read_button).performClick();
        StandIn.waitFor("notification 5 read", () -> "read".equals(record(server, "notifications", 5).get("status").getAsString()));
        StandIn.waitFor("no unread left", () -> menu.findViewById(R.id.menu_notification_counter).getVisibility() == View.GONE);
        // MenuActivity's static notification list must agree with the server for every entry.
        for (UserNotification n : MenuActivity.getNotifications())
            assertEquals("read", n.status);
    }

    @Test
    public void performedActionIsForceCompleted() throws Exception {
        MenuActivity menu = openLive("operator", "operator123");
        // Performed actions open from the secondary menu into their own list layout.
        menu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.actions_performed).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.action_performed_list_view_layout).getVisibility());
        PullToRefreshListView list = menu.findViewById(R.id.action_performed_list_view);
        pullFromEnd(list);
        StandIn.waitFor("the running actions", () -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list.getRefreshableView());
        // The first running action is listed under its device name.
        assertEquals("Entry North", text(first, R.id.action_performed_details));

        // Tapping the row opens a dialog whose action button force-completes action 3 on the
        // server. After that the list loses the row and the same dialog shows the success message.
        clickItem(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.action_btn).performClick();
        StandIn.waitFor("the action force-completed", () ->
                "force_completed".equals(record(server, "performedActions", 3).get("status").getAsString()));
        StandIn.waitFor("the action off the list", () -> list.getAdapter().getCount() == 1);
        assertEquals(LocalizationManager.getLocalizedValue(menu, "performing_action.force_completed_success"),
                text(dialog.findViewById(android.R.id.content), com.jalvovan.R.id.message));
    }

    @Test
    public void dashboardWithoutLicenceSaysSoAndTheCashierLicenceAddsTheCashierTiles() throws Exception {
        // Without the mobile or cashier extra, the cashier user's dashboard shows only the
        // no-licence text, and that is asserted as the whole visible text list.
        MenuActivity menu = open("cashier", "cashier123", new Intent());
        assertEquals(Arrays.asList(LocalizationManager.getLocalizedValue(menu, R.string.userNotHaveLicenses)),
                texts(menu.findViewById(R.id.content), new ArrayList<>()));

        // this build counts every device as a handheld (BuildConfig.isZxingEnable)
        MenuActivity cashier = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("cashier", true)).setup().get();
        StandIn.waitFor("the dashboard", () -> Utils.getCurrentFragment(cashier) instanceof Dashboard2);
        List<String> shown = texts(cashier.findViewById(R.id.content), new ArrayList<>());
        // Each of the four cashier tiles must be present with a non-empty label; the assertion
        // message prints every shown text.
        for (int tile : new int[]{R.string.cashier_tile, R.string.printer, R.string.cashier_conf_tile, R.string.cashier_shifts_tile}) {
            String label = LocalizationManager.getLocalizedValue(cashier, tile);
            assertTrue(shown.toString(), !label.isEmpty() && shown.contains(label));
        }
        // The occupancy tile must not appear on the cashier dashboard.
        assertFalse(shown.contains(LocalizationManager.getLocalizedValue(cashier, "dashboard.occupancy")));
    }

    @Test
    public void lostConnectionShowsNotConnected() throws Exception {
        MenuActivity menu = openLive("operator", "operator123");
        // Stopping the server drops the socket, and setting the field to null keeps the After step
        // from stopping it again.
        server.stop();
        server = null;
        StandIn.waitFor("the lost connection", () -> !MenuActivity.isWebsocketConnected);
        View connection = menu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.connection_menu);
        assertEquals(LocalizationManager.getLocalizedValue(menu, "menu.not.connected"), text(connection, R.id.menu_text));
        // With the connection lost, the menu_open_sip_badge view becomes visible.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_open_sip_badge).getVisibility());
    }

    @Test
    public void forceCompletingAnActionTheServerNoLongerHasFails() throws Exception {
        MenuActivity menu = openLive("operator", "operator123");
        menu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.actions_performed).performClick();
        PullToRefreshListView list = menu.findViewById(R.id.action_performed_list_view);
        pullFromEnd(list);
        StandIn.waitFor("the running actions", () -> list.getAdapter().getCount() == 2);
        // Action 3 is removed after the list has loaded, so its row stays on screen while the
        // server no longer holds the record.
        server.data().remove("performedActions", record(server, "performedActions", 3));

        clickItem(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.action_btn).performClick();
        String error = LocalizationManager.getLocalizedValue(menu, "performing_action.force_completed_error");
        StandIn.waitFor("the error", () -> error.equals(text(dialog.findViewById(android.R.id.content), com.jalvovan.R.id.message)));
        // A failed completion leaves both rows in the list.
        assertEquals(2, list.getAdapter().getCount());
    }
}
