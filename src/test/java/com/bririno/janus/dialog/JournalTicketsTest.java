/*
 * Exercises the journal, ticket and plate screens reached from the operator dashboard against the
 * server started by StandIn. Before each test the server starts and StandIn.operatorDashboard
 * opens the menu. Tests open a tile or a node's contextual action, fill in dialogs and click
 * through their steps. They then wait with StandIn.waitFor until the server's stored operations,
 * transient cards or lost calculations show the change. The helpers read list items without header
 * and footer rows, count stored plate reads, and walk the monitoring tree down to a node's action.
 */
package com.bririno.janus.dialog;

import static com.faac.jms.StandIn.all;
import static com.faac.jms.StandIn.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.calendar.CalendarView;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.JournalOperation;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.Ticket;
import com.bririno.janus.monitoring.AlarmTicketFragment;
import com.bririno.janus.monitoring.LPRFragment;
import com.bririno.janus.monitoring.Monitoring;
import com.bririno.janus.services.alarmticket.response.AlarmTicket;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.server.StandInServer;

/** Journal entries, ticket history, LPR search, plate correction and lost tickets. */
@RunWith(RobolectricTestRunner.class)
public class JournalTicketsTest {

    /**
     * Started before each test and stopped after it.
     */
    private StandInServer server;
    /**
     * The operator's MenuActivity showing the dashboard, used to open tiles and to reach the
     * search button and the contextual menu.
     */
    private MenuActivity menu;

    @Before
    public void logIn() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = StandIn.operatorDashboard(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---------------------------------------------------------------- helpers

    private <F> F openTile(String labelKey, Class<F> screen) {
        return StandIn.openTile(menu, labelKey, screen);
    }

    private static ListView rows(View screen) {
        // Each list screen uses a PullToRefreshListView with this id; the inner ListView holds the
        // data rows.
        return ((PullToRefreshListView) screen.findViewById(R.id.pullListVeiw)).getRefreshableView();
    }

    /** The items of a list, without its header rows. */
    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        // Takes the positions between the headers and the footers; for example, 1 header, 1 footer
        // and a count of 6 give positions 1 to 4, so 4 items.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
            items.add(list.getItemAtPosition(i));
        return items;
    }

    /**
     * Counts stored operations whose plate contains the text, skipping missing or JSON-null
     * plates. The empty string matches every plate, so plateReads("") counts all reads that have a
     * plate.
     */
    private int plateReads(String platePart) {
        int n = 0;
        for (JsonElement op : server.data().list("operations")) {
            JsonElement plate = op.getAsJsonObject().get("plate");
            if (plate != null && !plate.isJsonNull() && plate.getAsString().contains(platePart))
                n++;
        }
        return n;
    }

    private LPRFragment openLpr() {
        LPRFragment lpr = openTile("dashboard.lpr", LPRFragment.class);
        ListView list = rows(lpr.getView());
        // Waits for the first rows, so callers can assert on a loaded list.
        StandIn.waitFor("the plate reads", () -> !items(list).isEmpty());
        return lpr;
    }

    // ---------------------------------------------------------------- T3 LPR search

    @Test
    public void lprListsThePlateReadsAndFiltersThemByPlate() {
        LPRFragment lpr = openLpr();
        ListView list = rows(lpr.getView());
        // At first every operation with a plate is listed, with nothing filtered out.
        assertEquals(plateReads(""), items(list).size());

        menu.findViewById(R.id.btn_search).performClick();
        View form = lpr.getView().findViewById(R.id.form_panel);
        // The first text field of the search form is the plate field, and part of a plate finds
        // the reads that contain it.
        all(form, EditText.class).get(0).setText("EF456");
        form.findViewById(R.id.ok_cancel_ok).performClick();

        // The list must shrink to exactly the stored reads containing EF456, and the first of them
        // is EF456GH.
        StandIn.waitFor("the filtered reads", () -> items(list).size() == plateReads("EF456"));
        assertEquals("EF456GH", ((JournalOperation) items(list).get(0)).plate);
    }

    @Test
    public void lprPassTypeFilterKeepsSeasonalReadsAndClearShowsAllAgain() {
        LPRFragment lpr = openLpr();
        ListView list = rows(lpr.getView());
        int reads = items(list).size();

        menu.findViewById(R.id.btn_search).performClick();
        View form = lpr.getView().findViewById(R.id.form_panel);
        // Picks Seasonal in the Pass type chooser; exactly two reads must remain, all with plates
        // starting with SE.
        StandIn.choose(form, "Pass type", "Seasonal");
        form.findViewById(R.id.ok_cancel_ok).performClick();
        StandIn.waitFor("the seasonal reads", () -> items(list).size() == 2);
        for (Object read : items(list))
            assertTrue(((JournalOperation) read).plate.startsWith("SE"));

        menu.findViewById(R.id.btn_search).performClick();
        // Cancel on the reopened form clears the filter, so the list returns to the count saved
        // before filtering.
        form.findViewById(R.id.ok_cancel_cancel).performClick();
        StandIn.waitFor("all reads again", () -> items(list).size() == reads);
    }

    // ---------------------------------------------------------------- T1 journal entry

    @Test
    public void aPlateReadOpensItsJournalEntry() {
        LPRFragment lpr = openLpr();
        ListView list = rows(lpr.getView());
        // Scans for the row with plate EF456GH. If that plate is absent, the scan runs past the
        // end, get throws and the test fails.
        int row = 0;
        while (!"EF456GH".equals(((JournalOperation) items(list).get(row)).plate))
            row++;
        // performItemClick takes a list position, so the header count is added to the item index.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof JournalDialog);
        View rowsText = dialog.findViewById(R.id.info_text);
        // The details load after the dialog opens, so the plate is waited for and the other fields
        // are then checked at once.
        StandIn.waitFor("the entry's details", () -> withText(rowsText, "EF456GH") != null);
        assertNotNull(withText(rowsText, "Central Garage"));
        assertNotNull(withText(rowsText, "LPR entry"));
        assertNotNull(withText(rowsText, "Entrance"));
        assertNotNull(withText(rowsText, "Successful entry"));
        android.support.v4.view.ViewPager plates = dialog.findViewById(R.id.plate_view_pager);
        // Exactly one plate image is expected in the pager once its adapter is set.
        StandIn.waitFor("the plate image", () -> plates.getAdapter() != null && plates.getAdapter().getCount() == 1);
    }

    // ---------------------------------------------------------------- T2 ticket history, force presence

    @Test
    public void aCardsHistoryForcesItsExit() {
        AlarmTicketFragment tickets = openTile("dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView list = rows(tickets.getView());
        StandIn.waitFor("the alarm tickets", () -> !items(list).isEmpty());
        int row = 0;
        // Finds alarm ticket 1 by id; its dialog shows the card number that opens the card's
        // history.
        while (((AlarmTicket) items(list).get(row)).getId() != 1L)
            row++;
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        Dialog ticket = ShadowDialog.getLatestDialog();
        // Clicking the card number text opens TicketsDialog over the ticket dialog.
        withText(ticket.findViewById(R.id.info_text), "100000000007").performClick();

        StandIn.waitFor("the card's history", () -> ShadowDialog.getLatestDialog() instanceof TicketsDialog);
        Dialog history = ShadowDialog.getLatestDialog();
        ListView entries = history.findViewById(R.id.tickets_listview);
        assertEquals(1, items(entries).size());
        // an entry's details, then back to the list
        entries.performItemClick(null, entries.getHeaderViewsCount(), 0);
        View details = history.findViewById(R.id.details_layout);
        StandIn.waitFor("the entry's details", () -> details.isShown() && withText(details, "Successful entry") != null);
        // The cancel button leaves the details and shows the list container again.
        history.findViewById(R.id.exit_cancel_btn).performClick();
        assertTrue(history.findViewById(R.id.list_container).isShown());
        ComboBox actions = history.findViewById(R.id.show_actions_button);
        assertEquals(View.VISIBLE, actions.getVisibility());
        ListView actionList = actions.getListView();
        int forceExit = 0;
        // Finds FORCE_EXIT in the ComboBox's action list by its type, not by a fixed position.
        while (((Action) actionList.getAdapter().getItem(forceExit)).type != Action.ActionType.FORCE_EXIT)
            forceExit++;
        actionList.performItemClick(null, forceExit, 0);

        StandIn.waitFor("the force dialog", () -> ShadowDialog.getLatestDialog() instanceof ActionForceDialog);
        Dialog force = ShadowDialog.getLatestDialog();
        ((View) force.findViewById(R.id.date_time).getParent()).performClick();
        force.findViewById(R.id.ok).performClick();
        assertTrue(force.findViewById(R.id.ok).isEnabled());
        force.findViewById(R.id.ok).performClick();

        StandIn.waitFor("the forced exit", () -> "exit_forced".equals(server.data().byId("transientCards", 7).get("status").getAsString()));
        // Keeps the last stored operation whose joinType, with the quotes stripped from its JSON
        // text, is force_exit.
        JsonObject forced = null;
        for (JsonElement op : server.data().list("operations"))
            if ("force_exit".equals(op.getAsJsonObject().get("joinType").toString().replace("\"", "")))
                forced = op.getAsJsonObject();
        // The forced exit is recorded at device 102.
        assertEquals(102, forced.get("deviceId").getAsLong());
    }

    // ---------------------------------------------------------------- contextual actions of a node

    /**
     * Opens the monitoring screen, selects the node down the list as a user does and taps the
     * node's contextual action of this type.
     */
    private void nodeAction(Action.ActionType type, String... path) {
        // Opens the monitoring tile, whose list is the parking tree; the contextual actions sit in
        // the menu's expandable list.
        Monitoring monitoring = openTile("dashboard.monitoring", Monitoring.class);
        ListView nodes = monitoring.getView().findViewById(R.id.list_view);
        ExpandableListView actions = menu.menuView.findViewById(R.id.expandableListView1);
        String nodeId = null;
        for (String name : path) {
            int row = 0;
            // Each name in the path is looked for in the list as it stands after the previous
            // click.
            while (!name.equals(((ParkingTreeNode) nodes.getItemAtPosition(row)).name))
                row++;
            nodeId = String.valueOf(((ParkingTreeNode) nodes.getItemAtPosition(row)).id);
            // The adapter is kept from before the click so the wait can see it being replaced.
            ExpandableListAdapter shown = actions.getExpandableListAdapter();
            nodes.performItemClick(nodes.getAdapter().getView(row, null, nodes), row, 0);
            // each node's menu is built by its own requests: one at a time, as a user taps
            StandIn.waitFor(name + "'s actions", () -> actions.getExpandableListAdapter() != shown);
        }
        // The lambda needs an effectively final copy of the last node's id.
        String vp = nodeId;
        // A two-element array lets the lambda hand back the group and child indexes where the
        // action was found. Returning from inside the loops leaves them pointing at that match.
        int[] at = new int[2];
        StandIn.waitFor("the node's " + type, () -> {
            // Searches every group and child for an Action of the wanted type whose
            // virtualParkingId is the selected node's id, so the same action of another node is
            // not taken.
            for (at[0] = 0; at[0] < actions.getExpandableListAdapter().getGroupCount(); at[0]++)
                for (at[1] = 0; at[1] < actions.getExpandableListAdapter().getChildrenCount(at[0]); at[1]++) {
                    Object child = actions.getExpandableListAdapter().getChild(at[0], at[1]);
                    if (child instanceof Action && ((Action) child).type == type && vp.equals(((Action) child).virtualParkingId))
                        return true;
                }
            return false;
        });
        // Builds the child's row view and clicks its flat position, converted from the packed
        // group and child position, as a tap on that row would.
        View row = actions.getExpandableListAdapter().getChildView(at[0], at[1], false, null, actions);
        actions.performItemClick(row, actions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
    }

    // ---------------------------------------------------------------- T4 plate correction

    @Test
    public void aMisreadPlateFoundForItsNodeIsCorrected() {
        // Walks from the root down to Central Garage and opens its plate mismatch action.
        nodeAction(Action.ActionType.RESOLVE_PLATE_MISMATCH, "Stand-in Parking Group", "City Centre", "Central Garage");
        StandIn.waitFor("the plate correction", () -> ShadowDialog.getLatestDialog() instanceof PlateCorrectionDialog);
        Dialog correction = ShadowDialog.getLatestDialog();
        // a ticket number finds the ticket's plate reads, then close goes back
        List<EditText> search = all(correction.findViewById(R.id.container), EditText.class);
        // The first field takes a ticket number and the second a plate; ticket 100000000003 must
        // find exactly one entry.
        search.get(0).setText("100000000003");
        correction.findViewById(R.id.ok).performClick();
        StandIn.waitFor("the ticket's entry", () -> correction.findViewById(R.id.new_content_layout) != null);
        assertEquals(1, all(correction.findViewById(R.id.new_content_layout), ListView.class).get(0).getCount());
        // Close returns to the search, and the ticket field is cleared so the next search uses
        // only the plate.
        correction.findViewById(R.id.close).performClick();
        search.get(0).setText("");
        search.get(1).setText("EF456");
        correction.findViewById(R.id.ok).performClick();

        StandIn.waitFor("the operations found", () -> correction.findViewById(R.id.new_content_layout) != null);
        ListView found = all(correction.findViewById(R.id.new_content_layout), ListView.class).get(0);
        assertEquals(1, found.getCount());
        // Choosing the one operation found opens a form with three text fields: the current plate
        // EF456GH, the new plate, and a text set to "misread".
        found.performItemClick(null, 0, 0);

        StandIn.waitFor("the correction form", () -> correction.findViewById(R.id.form) != null
                && all(correction.findViewById(R.id.form), EditText.class).size() == 3);
        List<EditText> fields = all(correction.findViewById(R.id.form), EditText.class);
        assertEquals("EF456GH", fields.get(0).getText().toString());
        fields.get(1).setText("EF456GK");
        fields.get(2).setText("misread");
        correction.findViewById(R.id.ok).performClick();

        // After the correction, operation 2 must carry the new plate and a valid result, and
        // transient card 2 must carry the new plate as well.
        JsonObject read = server.data().byId("operations", 2);
        StandIn.waitFor("the corrected plate", () -> "EF456GK".equals(read.get("plate").getAsString()));
        assertEquals("valid", read.get("validationResult").getAsString());
        assertEquals("EF456GK", server.data().byId("transientCards", 2).get("plate").getAsString());
    }

    // ---------------------------------------------------------------- T5 lost ticket

    @Test
    public void aLostTicketFoundInTheParkingIsPricedAndIssued() {
        // Walks to Central Garage and opens its extended lost ticket action.
        nodeAction(Action.ActionType.EXTENDED_LOST_TICKET, "Stand-in Parking Group", "City Centre", "Central Garage");
        StandIn.waitFor("the lost ticket dialog", () -> ShadowDialog.getLatestDialog() instanceof ExtendedLostTicketDialog);
        Dialog lost = ShadowDialog.getLatestDialog();
        // the search needs its start date: two days back, picked in the date picker
        String dateStart = menu.getString(R.string.action_date_start);
        // Finds the start-date row among the date labels by its text prefix and taps its parent to
        // open the date picker.
        for (TextView label : all(lost.findViewById(R.id.container), TextView.class))
            if (label.getId() == R.id.date_time_label && label.getText().toString().startsWith(dateStart)) {
                ((View) label.getParent()).performClick();
                break;
            }
        CalendarView calendar = lost.findViewById(R.id.new_content_layout).findViewById(R.id.DatePicker1);
        // Selects the date two days ago in the app's date format; 2 * 24 * 3600_000 ms is
        // 172800000 ms.
        calendar.setSelectedDate(new SimpleDateFormat(ApplicationContext.getDateFormat(), Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 2 * 24 * 3600_000L)));
        // As with the forced exit, the first ok follows the date choice, and the second, with ok
        // still enabled, starts the search.
        lost.findViewById(R.id.ok).performClick();
        assertTrue(lost.findViewById(R.id.ok).isEnabled());
        lost.findViewById(R.id.ok).performClick();

        StandIn.waitFor("the tickets found", () -> lost.findViewById(R.id.tickets_listview) != null);
        ListView found = ((PullToRefreshListView) lost.findViewById(R.id.tickets_listview)).getRefreshableView();
        int row = 0;
        // Finds ticket 100000000007 among the tickets found, with header rows skipped.
        while (!"100000000007".equals(((Ticket) items(found).get(row)).getIdentifier()))
            row++;
        found.performItemClick(null, row + found.getHeaderViewsCount(), 0);

        StandIn.waitFor("the calculate form", () -> lost.findViewById(R.id.calculate_params) != null
                && lost.findViewById(R.id.calculate_params).isShown());
        // The second field of the calculate form takes the reason text, and ok then asks the
        // server for a price.
        all(lost.findViewById(R.id.calculate_params), EditText.class).get(1).setText("lost at the pay station");
        lost.findViewById(R.id.ok).performClick();

        StandIn.waitFor("the price", () -> lost.findViewById(R.id.ticket_cost) != null);
        // The first stored lost calculation is read, and its cost must appear in the price text.
        JsonObject calculation = server.data().list("lostCalculations").get(0).getAsJsonObject();
        assertTrue(((TextView) lost.findViewById(R.id.ticket_cost)).getText().toString()
                .contains(String.valueOf(calculation.get("cost").getAsDouble())));
        // This last ok issues the ticket.
        lost.findViewById(R.id.ok).performClick();

        // Issuing must mark the calculation issued and card 7 lost, and must create the card named
        // by issuedCardId, which replaces card 7.
        StandIn.waitFor("the ticket issued", () -> calculation.get("issued").getAsBoolean());
        assertTrue(server.data().byId("transientCards", 7).get("lost").getAsBoolean());
        JsonObject issued = server.data().byId("transientCards", calculation.get("issuedCardId").getAsLong());
        assertEquals(7, issued.get("replaces").getAsLong());
    }
}
