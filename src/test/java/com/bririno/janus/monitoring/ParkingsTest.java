package com.bririno.janus.monitoring;

import static com.faac.jms.StandIn.withText;
import static com.faac.jms.StandIn.openTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.PieChart2;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ActionsDialog;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.nodedetails.CounterFragment;
import com.bririno.janus.monitoring.nodedetails.NodeDetailsAlarms;
import com.bririno.janus.monitoring.nodedetails.NodeDetailsChildren;
import com.bririno.janus.monitoring.nodedetails.NodeDetailsDevices;
import com.bririno.janus.monitoring.nodedetails.NodeDetailsGeneralFragment;
import com.bririno.janus.monitoring.nodedetails.NodeDetailsJournal;
import com.bririno.janus.monitoring.nodedetails.NodeDetailsMessages;
import com.bririno.janus.monitoring.nodedetails.OccupancyNodeDetails;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

/** Parkings and their devices, occupancy and node details, from the dashboard tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LivePage.class)
public class ParkingsTest {

    private StandInServer server;
    private MenuActivity menu;

    @After
    public void stop() {
        if (menu != null && menu.getWebView() != null)
            LivePage.close(menu.getWebView());
        if (server != null)
            server.stop();
    }

    /**
     * Logs in, opens the main screen behind the licence check, waits for the parking tree and
     * connects the live page, which delivers the counters and alarm counters.
     */
    static MenuActivity openMenu(StandInServer server) throws Exception {
        // the loader is a process-wide object: a new app process starts without a tree
        VirtualParkingsLoader.INSTANCE.getVptForParkingsView().clear();
        VirtualParkingsLoader.INSTANCE.getVptForOccupancView().clear();
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        MenuActivity menu = StandIn.licensedMainScreen();
        StandIn.waitFor("the parking tree", () -> node(10L) != null && menu.getWebView() != null);
        LivePage.open(menu.getWebView());
        StandIn.waitFor("the counters", () -> !node(10L).getCounters().isEmpty()
                && menu.getAlarmCountersDeviceMap().size() > 0);
        return menu;
    }

    /** A node of the tree the parkings view shows. */
    static ParkingTreeNode node(Long id) {
        for (VirtualParkingTree t : VirtualParkingsLoader.INSTANCE.getVptForParkingsView())
            for (ParkingTreeNode n : t.getNodes())
                if (id.equals(n.id) && n.getDevice() == null)
                    return n;
        return null;
    }

    static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Waits for a view showing this text (lists and pages fill on layout). */
    static View shown(View root, String text) {
        StandIn.waitFor(text, () -> withText(root, text) != null);
        return withText(root, text);
    }

    /** Waits for a row showing this text in the lists under root, scrolling them through. */
    static View listed(View root, String text) {
        StandIn.waitFor(text, () -> {
            for (View v : views(root, new ArrayList<>()))
                if (v instanceof ListView)
                    for (int i = 0; withText(root, text) == null && i < ((ListView) v).getCount(); i++) {
                        ((ListView) v).setSelection(i);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
            return withText(root, text) != null;
        });
        return withText(root, text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The pager page whose header shows this name. */
    static View page(Fragment screen, String name) {
        ViewPager pager = screen.getView().findViewById(R.id.occupancy_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (text(pager.getChildAt(i), R.id.header_title).trim().equals(name))
                return pager.getChildAt(i);
        throw new AssertionError("no page " + name);
    }

    /** A node of the server's parking tree. */
    static JsonObject serverNode(StandInServer server, long id) {
        for (JsonElement n : server.data().list("virtualParkings").get(0).getAsJsonObject().getAsJsonArray("nodes"))
            if (n.getAsJsonObject().get("id").getAsLong() == id)
                return n.getAsJsonObject();
        throw new AssertionError("no node " + id);
    }

    @Test
    public void parkingsPageByPageWithDevicesOccupancyAndActions() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = openMenu(server);
        NewParking parkings = openTile(menu, "dashboard.parking", NewParking.class);

        ViewPager pager = parkings.getView().findViewById(R.id.occupancy_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        View garage = page(parkings, "Central Garage");
        assertNotNull(page(parkings, "Station Park"));
        // the occupancy bar totals the parking's total-occupancy counters the server holds
        long[] total = total(server, 10);
        assertTrue(text(garage, R.id.total).endsWith(" " + total[0] + "/" + total[1]));
        assertTrue(text(garage, R.id.footer_limit).endsWith(" " + total[1]));
        // every device of the parking in the server's tree has a tile
        for (JsonElement d : serverNode(server, 10).getAsJsonArray("devices"))
            listed(garage, d.getAsJsonObject().get("name").getAsString());
        // Entry 1 has one high-priority alarm on the server: its tile shows the badge
        View entry = (View) listed(garage, "Entry 1").getParent().getParent();
        assertEquals("1", text(entry, R.id.parking_device_alarms2));

        // a long press loads the device's actions that ActionsDialog offers (the dialog's own
        // layout belongs to the action dialogs' work)
        List<String> expected = new ArrayList<>();
        for (JsonObject a : server.data().where("actions", a -> "101".equals(a.get("deviceId").isJsonNull() ? null : a.get("deviceId").getAsString())))
            expected.add(a.get("name").getAsString());
        Parking.actions.clear();
        assertTrue(entry.performLongClick());
        StandIn.waitFor("the device's actions", () -> !Parking.actions.isEmpty());
        List<String> loaded = new ArrayList<>();
        for (com.bririno.janus.model.Action a : Parking.actions)
            loaded.add(a.name);
        assertEquals(expected, loaded);
    }

    /** The total-occupancy counters of a node the server holds: {actual, limit}. */
    static long[] total(StandInServer server, long node) {
        long[] t = new long[2];
        for (JsonObject c : server.data().where("counters", c -> c.get("virtualParkingId").getAsLong() == node
                && c.get("deviceId").isJsonNull() && c.get("type").getAsString().equals("total_occupancy"))) {
            t[0] += c.get("actualValue").getAsLong();
            t[1] += c.get("limitValue").getAsLong();
        }
        return t;
    }

    @Test
    public void occupancyShowsTheCountsTheServerHolds() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = openMenu(server);
        Occupancy occupancy = openTile(menu, "dashboard.occupancy", Occupancy.class);
        View site = page(occupancy, "City Centre");
        StandIn.waitFor("the chart", () -> ((ViewGroup) site.findViewById(R.id.graph)).getChildAt(0) instanceof PieChart2);
        // the site's chart sums its parkings' totals; each card shows its node's total
        long[] garage = total(server, 10), station = total(server, 20);
        assertEquals(String.valueOf(garage[0] + station[0]), text(site, R.id.occupied_count));
        assertEquals(String.valueOf(garage[1] + station[1] - garage[0] - station[0]), text(site, R.id.free_count));
        for (long id : new long[]{10, 11, 20, 21}) {
            String name = serverNode(server, id).get("name").getAsString();
            View card = (View) shown(site, name).getParent();
            long[] t = total(server, id);
            assertTrue(text(card, R.id.counter_title).endsWith(" " + t[0] + "/" + t[1]));
        }
        // a card opens the node's occupancy details, whose counter pages show its other counters
        ((View) withText(site, "Station Park").getParent()).findViewById(R.id.counters_linear_layout).performClick();
        StandIn.waitFor("the occupancy details", () -> Utils.getCurrentFragment(menu) instanceof OccupancyNodeDetails);
        JsonObject shortTerm = server.data().where("counters", c -> c.get("virtualParkingId").getAsLong() == 20
                && c.get("type").getAsString().equals("singlestay_occupancy")).get(0);
        View counters = tab(Utils.getCurrentFragment(menu), CounterFragment.class, View.NO_ID);
        StandIn.waitFor("the counter page", () -> counters.findViewById(R.id.actual) != null);
        assertEquals(shortTerm.get("actualValue").getAsString(), text(counters, R.id.actual));
        assertEquals(shortTerm.get("limitValue").getAsString(), text(counters, R.id.limit));
    }

    @Test
    public void longPressOnAChildsOccupancyCardOffersItsActions() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        // the server also lets the operator change a counter of a device of Level -1
        server.data().byId("counters", 5).addProperty("isCanChangeCounters", true);
        menu = openMenu(server);
        Occupancy occupancy = openTile(menu, "dashboard.occupancy", Occupancy.class);
        View card = (View) shown(page(occupancy, "City Centre"), "Level -1").getParent();
        // a long press on the Level -1 card opens its actions dialog
        assertTrue(card.findViewById(R.id.counters_linear_layout).performLongClick());
        StandIn.waitFor("the actions dialog", () -> ShadowDialog.getLatestDialog() instanceof ActionsDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Shows the tab of the node details that is of this class (and holds a view with this id). */
    static View tab(Fragment details, Class<? extends Fragment> type, int id) {
        ViewPager pager = details.getView().findViewById(R.id.occupancy_view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment f = ((com.bririno.janus.adapters.NodeDetailsPageAdapter) pager.getAdapter()).getItem(i);
            if (type == f.getClass()) {
                pager.setCurrentItem(i);
                StandIn.waitFor("the tab " + type.getSimpleName(), () -> f.getView() != null);
                if (id == View.NO_ID || f.getView().findViewById(id) != null)
                    return f.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Opens the parkings and the details of Central Garage from its page's header. */
    private ParkingNodeDetails centralGarageDetails() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = openMenu(server);
        NewParking parkings = openTile(menu, "dashboard.parking", NewParking.class);
        page(parkings, "Central Garage").findViewById(R.id.header_title).performClick();
        StandIn.waitFor("the node details", () -> Utils.getCurrentFragment(menu) instanceof ParkingNodeDetails);
        return (ParkingNodeDetails) Utils.getCurrentFragment(menu);
    }

    @Test
    public void nodeDetailsTabsShowTheNodesData() throws Exception {
        ParkingNodeDetails details = centralGarageDetails();

        View info = tab(details, NodeDetailsGeneralFragment.class, R.id.node_details_info);
        shown(info, serverNode(server, 10).get("qualifier").getAsString());
        long[] total = total(server, 10);
        assertEquals(String.valueOf(total[0]), text(info, R.id.actual));
        assertEquals(String.valueOf(total[1]), text(info, R.id.limit));
        // the page's hooks bring the messages of the node and of its area: alarms (active or
        // cleared) in one tab, the others in the messages tab
        View alarms = tab(details, NodeDetailsAlarms.class, R.id.node_details_messages_listview);
        View messages = tab(details, NodeDetailsMessages.class, R.id.node_details_messages_listview);
        for (JsonObject m : server.data().where("messages", m -> m.get("virtualParkingId").getAsLong() == 10
                || m.get("virtualParkingId").getAsLong() == 11)) {
            boolean alarm = m.get("alarmType").getAsString().matches("alarm|cleared");
            listed(alarm ? alarms : messages, m.get("message").getAsString());
            assertNull(withText(alarm ? messages : alarms, m.get("message").getAsString()));
        }
        View journal = tab(details, NodeDetailsJournal.class, R.id.node_details_messages_listview);
        // the journal observed through the page: the node's operations, under their device
        JsonObject operation = server.data().where("operations", o -> o.get("virtualParkingId").getAsLong() == 10).get(0);
        for (JsonElement d : serverNode(server, 10).getAsJsonArray("devices"))
            if (d.getAsJsonObject().get("id").equals(operation.get("deviceId")))
                listed(journal, d.getAsJsonObject().get("name").getAsString());
        View children = tab(details, NodeDetailsChildren.class, R.id.gridView);
        assertNotNull(withText(children, "Level -1"));
        View devices = tab(details, NodeDetailsDevices.class, R.id.gridView);
        for (JsonElement d : serverNode(server, 10).getAsJsonArray("devices"))
            assertNotNull(withText(devices, d.getAsJsonObject().get("name").getAsString()));
    }

    @Test
    public void anImagePickedBesideTheVideosOutlivesTheMediaUpdates() throws Exception {
        ParkingNodeDetails details = centralGarageDetails();
        // Central Garage has two cameras and, as its images are managed, a plate and a car image
        ListView media = tab(details, NodeDetailsGeneralFragment.class, R.id.videos_list).findViewById(R.id.videos_list);
        StandIn.waitFor("the videos and images", () -> media.getCount() == 4);
        // the plate image, listed after the videos, is picked; then the media are updated again
        media.performItemClick(null, 2, 0);
        details.updateImages(details.getNode());
        details.updateVideos(details.getNode());
        details.updateImages(details.getNode());
        assertEquals(4, media.getCount());
    }

    static boolean showsImage(View root, int drawable) {
        for (View v : views(root, new ArrayList<>()))
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable)
                return true;
        return false;
    }

    @Test
    public void deviceDetailsShowItsStatusLiveAndInTheGrid() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = openMenu(server);
        NewParking parkings = openTile(menu, "dashboard.parking", NewParking.class);
        ((View) listed(page(parkings, "Station Park"), "Exit North").getParent().getParent()).performClick();
        StandIn.waitFor("the device details", () -> Utils.getCurrentFragment(menu) instanceof ParkingNodeDetails);
        ParkingNodeDetails details = (ParkingNodeDetails) Utils.getCurrentFragment(menu);

        // Exit North is out of service and offline on the server: the live status (through the
        // page's status subscription) shows the traffic light off, the grid the out-of-service icon
        View status = tab(details, NodeDetailsGeneralFragment.class, R.id.node_details_staus);
        StandIn.waitFor("the live status", () -> showsImage(status, R.drawable.icon_node_status_trafficlight_switched_off));
        View grid = tab(details, NodeDetailsGeneralFragment.class, R.id.node_details_device_status);
        assertTrue(showsImage(grid.findViewById(R.id.node_details_device_status), R.drawable.status_out_of_service));
    }

    /** Utils keeps the device class for the process; a tablet test starts from a fresh one. */
    private static void forgetDeviceClass() throws Exception {
        java.lang.reflect.Field cached = Utils.class.getDeclaredField("m_tabletCached");
        cached.setAccessible(true);
        cached.setBoolean(null, false);
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void onATabletTheParkingsChildrenAreListedBesideItsDevices() throws Exception {
        forgetDeviceClass();
        try {
            server = StandIn.start(RuntimeEnvironment.getApplication());
            menu = openMenu(server);
            NewParking parkings = openTile(menu, "dashboard.parking", NewParking.class);
            View garage = page(parkings, "Central Garage");
            // tablets list the parking's children (phones do not) and the devices with the
            // tablet's grouping adapter
            shown(garage.findViewById(R.id.children_list), "Level -1");
            for (JsonElement d : serverNode(server, 10).getAsJsonArray("devices"))
                listed(garage.findViewById(R.id.sticky_list), d.getAsJsonObject().get("name").getAsString());
        } finally {
            forgetDeviceClass();
        }
    }
}
