package com.bririno.janus.monitoring;

import static com.faac.jms.StandIn.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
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
import com.bririno.janus.dialog.CongressTicketSendEmailDialog;
import com.bririno.janus.form.GenericListItemView;
import com.bririno.janus.form.SelectCustomNewPanel;
import com.bririno.janus.dialog.ModifyMultipleStatusDialog;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.services.alarmticket.response.AlarmTicket;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Alarm tickets and congress tickets (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class AlarmCongressTicketTest {

    private StandInServer server;
    private MenuActivity menu;

    @Before
    public void logIn() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("mobile", true)).setup().get();
        StandIn.waitFor("the dashboard", () -> Utils.getCurrentFragment(menu) instanceof Dashboard2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ListView rows(View screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pullListVeiw)).getRefreshableView();
    }

    /** The items of a list, without its header rows. */
    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
            items.add(list.getItemAtPosition(i));
        return items;
    }

    private JsonObject alarmTicket(long id) {
        return server.data().byId("alarmTickets", id);
    }

    // ---------------------------------------------------------------- T6 alarm tickets

    @Test
    public void anAlarmTicketIsSwitchedOffFromItsDetails() {
        AlarmTicketFragment screen = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView list = rows(screen.getView());
        StandIn.waitFor("the alarm tickets", () -> items(list).size() == server.data().list("alarmTickets").size());
        int row = 0;
        while (((AlarmTicket) items(list).get(row)).getId() != 1L)
            row++;
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof AlarmTicketDialog);
        assertTrue(withText(details.findViewById(R.id.info_text), "100000000007") != null);

        details.findViewById(R.id.ok).performClick();
        StandIn.waitFor("the status change", () -> !alarmTicket(1).get("status").getAsBoolean());
        StandIn.waitFor("the new status shown", () -> "false".equals(((TextView) details.findViewById(R.id.alarmTicketDialogActive)).getText().toString()));

        // a reload shows the server's status
        details.dismiss();
        menu.onBackPressed();
        StandIn.waitFor("the dashboard", () -> Utils.getCurrentFragment(menu) instanceof Dashboard2);
        AlarmTicketFragment reloaded = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView again = rows(reloaded.getView());
        StandIn.waitFor("the reloaded tickets", () -> !items(again).isEmpty());
        for (Object t : items(again))
            if (((AlarmTicket) t).getId() == 1L)
                assertFalse(((AlarmTicket) t).getStatus());
    }

    @Test
    public void theTicketsFoundForAParkingAreSwitchedOnTogether() {
        AlarmTicketFragment screen = StandIn.openTile(menu, "dashboard.alarm_ticket", AlarmTicketFragment.class);
        ListView list = rows(screen.getView());
        StandIn.waitFor("the alarm tickets", () -> !items(list).isEmpty());
        ListView parkings = screen.getView().findViewById(R.id.list_view);
        for (boolean found = false; !found; ) { // drills down the tree to the parking
            int row = -1;
            for (int i = parkings.getCount() - 1; i >= 0 && row < 0; i--)
                if (holds((ParkingTreeNode) parkings.getItemAtPosition(i), "Central Garage"))
                    row = i;
            found = "Central Garage".equals(((ParkingTreeNode) parkings.getItemAtPosition(row)).name);
            parkings.performItemClick(null, row, 0);
        }
        StandIn.waitFor("the tickets of Central Garage", () -> items(list).size() == 3);
        View modifyAll = screen.getView().findViewById(R.id.modifyAllStatus);
        assertEquals(View.VISIBLE, modifyAll.getVisibility());

        modifyAll.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ModifyMultipleStatusDialog);
        StandIn.all(confirm.getWindow().getDecorView(), CustomSwitch.class).get(0).setChecked(true);
        confirm.findViewById(R.id.action_btn).performClick();

        StandIn.waitFor("all three on", () -> alarmTicket(1).get("status").getAsBoolean()
                && alarmTicket(3).get("status").getAsBoolean() && alarmTicket(4).get("status").getAsBoolean());
        StandIn.waitFor("the list showing them on", () -> {
            for (Object t : items(list))
                if (!((AlarmTicket) t).getStatus())
                    return false;
            return true;
        });
    }

    // ---------------------------------------------------------------- T7 congress tickets

    /** Picks an option of a select of the filter form through its own panel. */
    private static void choose(View form, String header, String option) {
        for (SelectCustomNewPanel select : StandIn.all(form, SelectCustomNewPanel.class))
            if (withText(select, header) != null) {
                select.getChildAt(0).performClick();
                View panel = select.getPanel();
                for (GenericListItemView item : StandIn.all(panel, GenericListItemView.class))
                    if (option.equals(item.getItem().getLabel()))
                        item.performClick();
                panel.findViewById(R.id.ok_cancel_ok).performClick();
                return;
            }
        throw new AssertionError("no select " + header);
    }

    private List<JsonObject> congressEmails() {
        List<JsonObject> emails = new ArrayList<>();
        server.data().list("congressEmails").forEach(e -> emails.add(e.getAsJsonObject()));
        return emails;
    }

    @Test
    public void congressTicketsFoundByProductAndStatusAreSentByEmail() {
        CongressTicketFragment screen = StandIn.openTile(menu, "dashboard.congress_ticket", CongressTicketFragment.class);
        ListView list = rows(screen.getView());
        StandIn.waitFor("the congress tickets", () -> items(list).size() == server.data().list("anonymousCards").size());

        screen.getView().findViewById(R.id.btn_search).performClick();
        View form = screen.getView().findViewById(R.id.form_panel);
        StandIn.waitFor("the product profiles", () -> withText(form, "Product profile") != null);
        choose(form, "Product profile", "Congress 3 days");
        choose(form, "Status", "Issued");
        form.findViewById(R.id.ok_cancel_ok).performClick();
        StandIn.waitFor("tickets 7 and 8", () -> items(list).size() == 2);

        screen.getView().findViewById(R.id.sendMoreTicket).performClick();
        ListView selectable = rows(screen.getView());
        StandIn.waitFor("the select boxes", () -> StandIn.all(selectable, CheckBox.class).size() == 2);
        for (CheckBox box : StandIn.all(selectable, CheckBox.class))
            box.performClick();
        screen.getView().findViewById(R.id.sendSelectTickets).performClick();

        Dialog send = ShadowDialog.getLatestDialog();
        assertTrue(send instanceof CongressTicketSendEmailDialog);
        StandIn.waitFor("the languages", () -> send.findViewById(R.id.action_btn).isEnabled());
        ((EditText) send.findViewById(R.id.email)).setText("guests@example.com");
        send.findViewById(R.id.action_btn).performClick();

        StandIn.waitFor("the e-mail request", () -> congressEmails().size() == 1);
        JsonObject email = congressEmails().get(0);
        assertEquals("guests@example.com", email.get("email").getAsString());
        assertEquals("[7,8]", email.get("cardIds").toString());
    }

    private static boolean holds(ParkingTreeNode node, String name) {
        if (name.equals(node.name))
            return true;
        if (node.getChildren() != null)
            for (ParkingTreeNode child : node.getChildren())
                if (holds(child, name))
                    return true;
        return false;
    }
}
