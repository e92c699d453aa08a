/*
 * Tests the alarm ticket and congress ticket screens against a StandInServer that each test starts
 * before it runs and stops after it ends. Each test opens a screen as a dashboard tile and works
 * its list, detail dialogs, search form and e-mail dialog. It then checks both what the screen
 * shows and what the server's collections hold. List positions are read through items(), which
 * skips header and footer rows, so item clicks add the header count back. Server records are read
 * and seeded through server.data() by collection name, and seeding must happen before the tile
 * that loads them is opened.
 */
package com.bririno.janus.monitoring;

import static com.faac.jms.StandIn.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.CustomSwitch;
import com.bririno.janus.Utils;
import com.bririno.janus.content.Dashboard2;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.AlarmTicketDialog;
import com.bririno.janus.dialog.CongressTicketDialog;
import com.bririno.janus.dialog.CongressTicketSendEmailDialog;
import com.bririno.janus.dialog.ModifyMultipleStatusDialog;
import com.bririno.janus.dialog.TicketsDialog;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.reporting.ReportingTest;
import com.bririno.janus.services.alarmticket.response.AlarmTicket;
import com.bririno.janus.services.congressticket.response.CongressTicket;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Alarm tickets and congress tickets. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCongressTicketTest {

    /**
     * A fresh server for each test, so tickets a test adds or statuses it changes do not carry
     * into the next one.
     */
    private StandInServer server;
    private MenuActivity menu;

    @Before
    public void logIn() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = StandIn.operatorDashboard(RuntimeEnvironment.getApplication());
    }

    /**
     * JUnit runs this after every test, also after a failed one, so the server started in logIn is
     * always stopped.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    private static ListView rows(View screen) {
        // The list inside the pull-to-refresh wrapper: its positions count header rows, which is
        // why callers go through items() or add getHeaderViewsCount().
        return ((PullToRefreshListView) screen.findViewById(R.id.pullListVeiw)).getRefreshableView();
    }

    /** The items of a list, without its header rows. */
    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        // With 1 header, 1 footer and a count of 6, i runs from 1 to 4, giving 4 items. An empty
        // adapter gives an empty list rather than an error.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
            items.add(list.getItemAtPosition(i));
        return items;
    }

    private JsonObject alarmTicket(long id) {
        // Reads the server's current record each time, so a call made after an action sees the
        // status the screen's request wrote.
        return server.data().byId("alarmTickets", id);
    }

    // ---------------------------------------------------------------- T6 alarm tickets

    @Test
    public void anAlarmTicketIsSwitchedOffFromItsDetails() {
        AlarmTicketFragment screen = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView list = rows(screen.getView());
        // Waits until every server ticket is listed, so the row search below cannot stop short of
        // a ticket that has not loaded yet.
        StandIn.waitFor("the alarm tickets", () -> items(list).size() == server.data().list("alarmTickets").size());
        int row = 0;
        // A linear search by id within the header-free items. It fails with an index error if no
        // listed ticket has id 1.
        while (((AlarmTicket) items(list).get(row)).getId() != 1L)
            row++;
        // The row is an index into items(), so the header count is added to turn it back into a
        // ListView position.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof AlarmTicketDialog);
        assertTrue(withText(details.findViewById(R.id.info_text), "100000000007") != null);

        // The test expects the ok button to switch ticket 1 off on the server first, and only
        // afterwards the dialog's active field to read false.
        details.findViewById(R.id.ok).performClick();
        StandIn.waitFor("the status change", () -> !alarmTicket(1).get("status").getAsBoolean());
        StandIn.waitFor("the new status shown", () -> "false".equals(((TextView) details.findViewById(R.id.alarmTicketDialogActive)).getText().toString()));

        // a reload shows the server's status
        details.dismiss();
        // Going back to the dashboard and reopening the tile makes the list load again, so the
        // status checked below comes from the server and not from the list already on screen.
        menu.onBackPressed();
        StandIn.waitFor("the dashboard", () -> Utils.getCurrentFragment(menu) instanceof Dashboard2);
        AlarmTicketFragment reloaded = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView again = rows(reloaded.getView());
        StandIn.waitFor("the reloaded tickets", () -> !items(again).isEmpty());
        // Only ticket 1 is asserted; the other reloaded tickets keep whatever status they had.
        for (Object t : items(again))
            if (((AlarmTicket) t).getId() == 1L)
                assertFalse(((AlarmTicket) t).getStatus());

        // a prebooking never used: an empty history, titled with its card
        row = 0;
        while (((AlarmTicket) items(again).get(row)).getId() != 4L)
            row++;
        again.performItemClick(null, row + again.getHeaderViewsCount(), 0);
        // Clicking the card text inside the details is what opens the ticket's history dialog.
        withText(ShadowDialog.getLatestDialog().findViewById(R.id.info_text), "PB-0001").performClick();
        StandIn.waitFor("its history", () -> ShadowDialog.getLatestDialog() instanceof TicketsDialog);
        Dialog history = ShadowDialog.getLatestDialog();
        assertTrue(items(history.findViewById(R.id.tickets_listview)).isEmpty());
        // The title's suffix is the card shown in the details, even though the history list is
        // empty.
        assertTrue(((TextView) history.findViewById(R.id.title)).getText().toString().endsWith(" - PB-0001"));
    }

    @Test
    public void anAlarmTicketOfAParkingOutsideTheTreeIsListedAndOpened() {
        // the server holds a ticket of a parking that is not in the user's parking tree
        JsonObject stray = alarmTicket(1).deepCopy();
        // A copy of ticket 1 with its own id, a parking id absent from the tree, the current time
        // and an identifier the list can be searched by.
        stray.addProperty("id", 9);
        stray.addProperty("virtualParkingId", 999);
        stray.addProperty("timestamp", System.currentTimeMillis());
        stray.addProperty("identifier", "100000000099");
        // Added to the server's live collection before the tile opens, so the first load includes
        // it.
        server.data().list("alarmTickets").add(stray);

        // the list shows it, and its details open, with no parking name
        AlarmTicketFragment screen = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView list = rows(screen.getView());
        StandIn.waitFor("the stray ticket shown", () -> withText(list, "100000000099") != null);
        // Clicks the first item. The details check below only passes if the stray ticket is the
        // one listed first.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof AlarmTicketDialog);
        assertTrue(withText(details.findViewById(R.id.info_text), "100000000099") != null);
    }

    @Test
    public void theTicketsFoundForAParkingAreSwitchedOnTogether() {
        AlarmTicketFragment screen = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView list = rows(screen.getView());
        StandIn.waitFor("the alarm tickets", () -> !items(list).isEmpty());
        ListView parkings = screen.getView().findViewById(R.id.list_view);
        for (String name : new String[]{"Stand-in Parking Group", "City Centre", "Central Garage"}) {
            int row = 0;
            // Finds the parking by name in the tree list, whose positions are used as they are,
            // with no header offset.
            while (!name.equals(((ParkingTreeNode) parkings.getItemAtPosition(row)).name))
                row++;
            // Captured before the click so the wait below can tell the new result from the old
            // one. It compares object identity, so a reloaded copy of the same ticket also counts
            // as new.
            Object shown = items(list).get(0);
            parkings.performItemClick(null, row, 0);
            StandIn.waitFor("the tickets of " + name, () -> !items(list).isEmpty() && items(list).get(0) != shown);
        }
        // After the last parking is chosen, the list holds the three tickets of that selection.
        assertEquals(3, items(list).size());
        View modifyAll = screen.getView().findViewById(R.id.modifyAllStatus);
        assertEquals(View.VISIBLE, modifyAll.getVisibility());

        modifyAll.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ModifyMultipleStatusDialog);
        // The first CustomSwitch in the confirm dialog is set on before confirming, so the change
        // switches the tickets on.
        StandIn.all(confirm.getWindow().getDecorView(), CustomSwitch.class).get(0).setChecked(true);
        confirm.findViewById(R.id.action_btn).performClick();

        StandIn.waitFor("all three shown on", () -> items(list).stream().allMatch(t -> ((AlarmTicket) t).getStatus()));
        // Tickets 1, 3 and 4 must all be on in the server's data, not only on screen.
        assertTrue(alarmTicket(1).get("status").getAsBoolean() && alarmTicket(3).get("status").getAsBoolean()
                && alarmTicket(4).get("status").getAsBoolean());
    }

    // ---------------------------------------------------------------- T7 congress tickets

    private List<JsonObject> congressEmails() {
        List<JsonObject> emails = new ArrayList<>();
        // Each element is taken as an object, so a non-object entry in the collection would throw
        // here.
        server.data().list("congressEmails").forEach(e -> emails.add(e.getAsJsonObject()));
        return emails;
    }

    @Test
    public void congressTicketsFoundByProductAndStatusAreSentByEmail() {
        CongressTicketFragment screen = StandIn.openTile(menu, "dashboard.congress_ticket", CongressTicketFragment.class);
        ListView list = rows(screen.getView());
        // The congress list is loaded from the anonymousCards collection, one row per card.
        StandIn.waitFor("the congress tickets", () -> items(list).size() == server.data().list("anonymousCards").size());

        screen.getView().findViewById(R.id.btn_search).performClick();
        View form = screen.getView().findViewById(R.id.form_panel);
        // The product profile choices arrive from the server after the form opens, so they are
        // awaited before choosing.
        StandIn.waitFor("the product profiles", () -> withText(form, "Product profile") != null);
        StandIn.choose(form, "Product profile", "Congress 3 days");
        StandIn.choose(form, "Status", "Issued");
        form.findViewById(R.id.ok_cancel_ok).performClick();
        // Only tickets 7 and 8 match both the product profile and the status.
        StandIn.waitFor("tickets 7 and 8", () -> items(list).size() == 2);

        screen.getView().findViewById(R.id.sendMoreTicket).performClick();
        // Looked up again after select mode is switched on, and the boxes are then awaited within
        // it.
        ListView selectable = rows(screen.getView());
        StandIn.waitFor("the select boxes", () -> StandIn.all(selectable, CheckBox.class).size() == 2);
        // Every listed ticket is ticked, which here is exactly tickets 7 and 8.
        for (CheckBox box : StandIn.all(selectable, CheckBox.class))
            box.performClick();
        screen.getView().findViewById(R.id.sendSelectTickets).performClick();

        Dialog send = ShadowDialog.getLatestDialog();
        assertTrue(send instanceof CongressTicketSendEmailDialog);
        // The send button stays disabled until the languages are loaded, so the address is typed
        // only once it is enabled.
        StandIn.waitFor("the languages", () -> send.findViewById(R.id.action_btn).isEnabled());
        ((EditText) send.findViewById(R.id.email)).setText("guests@example.com");
        send.findViewById(R.id.action_btn).performClick();

        StandIn.waitFor("the e-mail request", () -> congressEmails().size() == 1);
        JsonObject email = congressEmails().get(0);
        assertEquals("guests@example.com", email.get("email").getAsString());
        // cardIds is compared as serialized JSON, so both the order and the number of ids must
        // match.
        assertEquals("[7,8]", email.get("cardIds").toString());
    }

    @Test
    public void aCongressTicketsDetailsShowItsHistoryAndSendItByEmail() {
        CongressTicketFragment screen = StandIn.openTile(menu, "dashboard.congress_ticket", CongressTicketFragment.class);
        ListView list = rows(screen.getView());
        StandIn.waitFor("the congress tickets", () -> !items(list).isEmpty());
        int row = 0;
        // Congress ids compare as plain numbers here; the same linear search fails with an index
        // error if id 3 is absent.
        while (((CongressTicket) items(list).get(row)).getId() != 3)
            row++;
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof CongressTicketDialog);
        assertTrue(withText(details.findViewById(R.id.info_text), "Entered") != null);

        withText(details.findViewById(R.id.info_text), "C700003").performClick();
        StandIn.waitFor("the ticket's history", () -> ShadowDialog.getLatestDialog() instanceof TicketsDialog);
        Dialog history = ShadowDialog.getLatestDialog();
        // Ticket 3 has exactly one history entry.
        assertEquals(1, items(history.findViewById(R.id.tickets_listview)).size());
        history.dismiss();

        // The details dialog's own action button opens the send dialog for this single ticket.
        details.findViewById(R.id.action_btn).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        StandIn.waitFor("the languages", () -> send.findViewById(R.id.action_btn).isEnabled());
        ((EditText) send.findViewById(R.id.email)).setText("guest3@example.com");
        send.findViewById(R.id.action_btn).performClick();

        StandIn.waitFor("the e-mail request", () -> congressEmails().size() == 1);
        // Sending from the details sends only that one ticket's card.
        assertEquals("[3]", congressEmails().get(0).get("cardIds").toString());

        // a ticket never used: an empty history, titled with its card
        row = 0;
        // The list behind the dialogs is unchanged, so the same items() search finds ticket 6.
        while (((CongressTicket) items(list).get(row)).getId() != 6)
            row++;
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        withText(ShadowDialog.getLatestDialog().findViewById(R.id.info_text), "C700006").performClick();
        StandIn.waitFor("its history", () -> ShadowDialog.getLatestDialog() instanceof TicketsDialog);
        history = ShadowDialog.getLatestDialog();
        assertTrue(items(history.findViewById(R.id.tickets_listview)).isEmpty());
        assertTrue(((TextView) history.findViewById(R.id.title)).getText().toString().endsWith(" - C700006"));
    }

    @Test
    public void alarmTicketsAreSearchedByCardNumberAndClearedBack() {
        AlarmTicketFragment screen = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView list = rows(screen.getView());
        // The full list holds 4 tickets before any search.
        StandIn.waitFor("the alarm tickets", () -> items(list).size() == 4);

        screen.getView().findViewById(R.id.btn_search).performClick();
        View form = screen.getView().findViewById(R.id.form_panel);
        // The first EditText in the form is taken to be the card number field.
        StandIn.all(form, EditText.class).get(0).setText("200000000005");
        form.findViewById(R.id.ok_cancel_ok).performClick();
        StandIn.waitFor("the ticket found", () -> items(list).size() == 1);
        assertEquals(2L, (long) ((AlarmTicket) items(list).get(0)).getId());

        // Cancel both clears the field and reloads the full list, as the two checks below require.
        form.findViewById(R.id.ok_cancel_cancel).performClick();
        StandIn.waitFor("all tickets again", () -> items(list).size() == 4);
        assertEquals("", StandIn.all(form, EditText.class).get(0).getText().toString());
    }

    /** Cleared back, a list of more than ten pages is paged on to its last ticket. */
    @Test
    @Config(qualifiers = "w360dp-h12000dp")  // a screen the whole list fits on
    public void aClearedLongListPagesOnToItsLastTicket() {
        // Appends 100 copies of the first ticket with ids 1000 to 1099 and otherwise identical
        // fields.
        JsonArray tickets = server.data().list("alarmTickets");
        for (long id = 1000; id < 1100; id++) {
            JsonObject copy = tickets.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", id);
            tickets.add(copy);
        }
        AlarmTicketFragment screen = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView list = rows(screen.getView());
        screen.getView().findViewById(R.id.btn_search).performClick();
        View form = screen.getView().findViewById(R.id.form_panel);
        StandIn.all(form, EditText.class).get(0).setText("200000000005");
        // A search followed by a clear puts the list back into its paged state, 10 tickets on the
        // first page.
        form.findViewById(R.id.ok_cancel_ok).performClick();
        StandIn.waitFor("the ticket found", () -> items(list).size() == 1);
        form.findViewById(R.id.ok_cancel_cancel).performClick();
        StandIn.waitFor("the first page again", () -> items(list).size() == 10);

        for (int page = 2; page <= 11; page++) {
            // If the server starts with four tickets, there are 104 in all. Pages 2 to 10 expect
            // 20 to 100 tickets, and page 11 expects min(104, 110) = 104.
            int shown = Math.min(tickets.size(), page * 10);
            // The pull-up needs the list's end on screen, so the last rows must be laid out first.
            // The very tall screen of the @Config makes that possible.
            StandIn.waitFor("the whole list laid out", () -> list.getLastVisiblePosition() >= list.getCount() - 2);
            ReportingTest.pullUp(screen.getView().findViewById(R.id.pullListVeiw));
            StandIn.waitFor("page " + page, () -> items(list).size() == shown);
        }
    }

    @Test
    public void anEmailToAnInvalidAddressIsRefusedAndCanBeSentAgain() {
        CongressTicketFragment screen = StandIn.openTile(menu, "dashboard.congress_ticket", CongressTicketFragment.class);
        ListView list = rows(screen.getView());
        StandIn.waitFor("the congress tickets", () -> !items(list).isEmpty());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_btn).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        StandIn.waitFor("the languages", () -> send.findViewById(R.id.action_btn).isEnabled());
        ((EditText) send.findViewById(R.id.email)).setText("not-an-address");
        send.findViewById(R.id.action_btn).performClick();

        // A refusal counts as any dialog newer than the send dialog.
        StandIn.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != send);
        boolean told = false;
        // Scans every TextView in the new dialog's window and passes if any one names the refused
        // address.
        for (TextView t : StandIn.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class))
            told |= t.getText().toString().contains("not-an-address");
        assertTrue(told);
        // The send dialog stays open with its button enabled, and no e-mail request reaches the
        // server.
        assertTrue(send.isShowing());
        assertTrue(send.findViewById(R.id.action_btn).isEnabled());
        assertTrue(congressEmails().isEmpty());
    }
}
