package com.bririno.janus.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.MessagesListAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.AlarmDetailsDialog;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.VideoDialog;
import com.bririno.janus.model.Action;
import com.bririno.janus.dialog.TakeInCareParamsDialog;
import com.bririno.janus.model.Message;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import socket.AndroidBridge;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    private StandInServer server;
    private Page page;

    @After
    public void stop() {
        if (page != null)
            page.close();
        if (server != null)
            server.stop();
    }

    /**
     * Plays the live page's part (assets/socket/index.html; no JavaScript runs under Robolectric):
     * its websocket to the server, every event handed to AndroidBridge.onInvoke as the page hands
     * it on, and hooks sent under the ids the page would give them.
     */
    static final class Page extends WebSocketClient {
        final Queue<JsonObject> frames = new ConcurrentLinkedQueue<>();
        final AtomicInteger ids = new AtomicInteger();

        Page(int port, Context context) throws Exception {
            super(URI.create("ws://127.0.0.1:" + port + "/?token=" + Utils.getToken(context)));
            connectBlocking();
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String text) { frames.add(JsonParser.parseString(text).getAsJsonObject()); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }

        /** Sends a hook as the page's invokeHook does and returns its id. */
        String hook(String manager, String op, JsonObject data) {
            String id = String.valueOf(ids.incrementAndGet());
            JsonObject t = new JsonObject();
            t.addProperty("type", "hook");
            t.addProperty("manager", manager);
            t.addProperty("op", op);
            t.add("data", data);
            t.addProperty("hookId", id);
            send(t.toString());
            return id;
        }

        /** Hands the events received so far to the app until the condition holds. */
        void relay(MenuActivity menu, String what, java.util.function.BooleanSupplier until) {
            AndroidBridge bridge = new AndroidBridge(menu);
            StandIn.waitFor(what, () -> {
                for (JsonObject f; (f = frames.poll()) != null; )
                    if ("event".equals(f.get("type").getAsString()))
                        bridge.onInvoke("action=event&sender=" + f.get("sender").getAsString() + "&event=" + f.get("event").getAsString()
                                + "&data=" + URLEncoder.encode(f.get("data").toString(), StandardCharsets.UTF_8));
                return until.getAsBoolean();
            });
        }
    }

    /** The first shown view holding the text, or null. */
    static TextView findText(View v, String text) {
        return findText(v, text, false);
    }

    /** With inTile, only a text whose parent takes clicks (a dashboard tile). */
    static TextView findText(View v, String text, boolean inTile) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())
                && (!inTile || ((View) v.getParent()).hasOnClickListeners()))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = findText(((ViewGroup) v).getChildAt(i), text, inTile);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Taps the first row of the list whose item satisfies the test. */
    static void clickItem(android.widget.ListView list, java.util.function.Predicate<Object> which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) != null && which.test(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        throw new AssertionError("no such row");
    }

    /** Logs in, opens the main screen behind the licence check with the live page connected, and taps MONITORING. */
    private Monitoring openMonitoring(MenuActivity[] out) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("mobile", true)).setup().get();
        out[0] = menu;
        StandIn.waitFor("the parking tree", () -> menu.getWebView() != null);
        page = new Page(server.port(), menu);
        page.relay(menu, "the connection", () -> MenuActivity.isWebsocketConnected);
        String label = LocalizationManager.getLocalizedValue(menu, "dashboard.monitoring");
        View tile = findText(menu.findViewById(R.id.content), label, true);
        ((View) tile.getParent()).performClick();
        StandIn.waitFor("monitoring", () -> Utils.getCurrentFragment(menu) instanceof Monitoring);
        Monitoring monitoring = (Monitoring) Utils.getCurrentFragment(menu);
        // the page asked for the older messages (MonitoringUtils.getOlderAlarms)
        String id = page.hook("message_manager", "get_older_messages", null);
        new AndroidBridge(menu).onData("hook_monitoring_message_id_" + id);
        return monitoring;
    }

    private MenuActivity menu;
    private Monitoring monitoring;

    /** Opens the monitoring screen with the alarms listed, then taps the alarm with this id. */
    private AlarmDetailsDialog openAlarm(long id) throws Exception {
        MenuActivity[] m = new MenuActivity[1];
        monitoring = openMonitoring(m);
        menu = m[0];
        PullToRefreshListView alarms = monitoring.getView().findViewById(R.id.pullListVeiw);
        page.relay(menu, "the alarms", () -> alarms.getRefreshableView().getAdapter().getCount() > 2);
        clickItem(alarms.getRefreshableView(), o -> ((Message) o).id == id);
        StandIn.waitFor("the alarm details", () -> ShadowDialog.getLatestDialog() instanceof AlarmDetailsDialog);
        return (AlarmDetailsDialog) ShadowDialog.getLatestDialog();
    }

    private JsonObject record(String collection, long id) {
        return server.data().byId(collection, id);
    }

    /** A1: the live alarms are listed on the monitoring screen, and a tap opens the alarm. */
    @Test
    public void alarmListAndDetails() throws Exception {
        AlarmDetailsDialog details = openAlarm(1);
        List<Long> listed = new ArrayList<>();
        for (Message m : ((MessagesListAdapter) ((HeaderViewListAdapter) ((PullToRefreshListView) monitoring.getView()
                .findViewById(R.id.pullListVeiw)).getRefreshableView().getAdapter()).getWrappedAdapter()).getMessages())
            listed.add(m.id);
        assertTrue(listed.containsAll(List.of(1L, 2L, 3L, 5L, 6L, 7L)));
        assertFalse(listed.contains(9L));
        assertEquals("Barrier forced open at Entry 1", ((TextView) details.findViewById(R.id.message)).getText().toString());
        StandIn.waitFor("the take-in-care button", () -> details.findViewById(R.id.shared_action).isEnabled());
    }

    /** A2: an alarm that asks for a reason is taken in care with the reason typed. */
    @Test
    public void takeInCareWithReason() throws Exception {
        AlarmDetailsDialog details = openAlarm(1);
        StandIn.waitFor("the take-in-care button", () -> details.findViewById(R.id.shared_action).isEnabled());
        details.findViewById(R.id.shared_action).performClick();
        TakeInCareParamsDialog reason = (TakeInCareParamsDialog) ShadowDialog.getLatestDialog();
        assertFalse(reason.findViewById(R.id.ok).isEnabled());
        ((EditText) reason.findViewById(R.id.reason)).setText("Guard sent");
        reason.findViewById(R.id.ok).performClick();
        StandIn.waitFor("the alarm taken in care", () -> record("messages", 1).has("takenInCareByUsername")
                && "operator".equals(str(record("messages", 1), "takenInCareByUsername")));
        assertEquals("Guard sent", str(record("messages", 1), "additionalInformation"));
        StandIn.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof GenericDialog);
        assertFalse(details.isShowing());
    }

    /** A3: an action with parameters runs from the alarm, then the device's videos show. */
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
        StandIn.waitFor("the action performed", () -> server.data().list("performedActions").size() == 4);
        JsonObject performed = server.data().list("performedActions").get(3).getAsJsonObject();
        assertEquals(3, performed.get("actionId").getAsLong());
        assertEquals(101, performed.get("deviceId").getAsLong());
        assertEquals("Welcome", performed.getAsJsonObject("parameters").get("31").getAsString());
        StandIn.waitFor("the device's videos", () -> ShadowDialog.getLatestDialog() instanceof VideoDialog);
        assertFalse(details.isShowing());
    }

    static String str(JsonObject o, String key) {
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}
