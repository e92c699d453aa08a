package com.bririno.cashier.view;

import static com.faac.jms.StandIn.dialogMessage;
import static com.faac.jms.StandIn.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.cashier.view.configuration.UpdateDeviceFragment;
import com.bririno.cashier.view.shift.ShiftFragment;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.starmicronics.stario.StarIOPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import standin.server.StandInServer;

/**
 * The handheld cashier's device setup, shifts and shift history, from the cashier
 * tiles behind the licence check, on the stand-in server. This handheld's serial is HC-0001,
 * registered in the seed as device 105 under Central Garage.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierShiftsTest {

    /**
     * Port name stored under pref_key_port_name by savePrinter and also used by printed() as the
     * key into PRINTED_JOBS, so both sides must use this same value.
     */
    private static final String PRINTER = "BT:STAR-STANDIN-1";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(app);
        // Default serial for every test. registersAnUnknownHandheld overrides it before building
        // the dashboard, because the device check reads the serial while the dashboard starts.
        serial("HC-0001");
        // The device form asks for the phone state before it saves.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // No built-in scan service on this device.
        shadowOf(app).declareActionUnbindable("com.sunmi.scanner.IScanInterface");
        // PRINTED_JOBS is static, so without this clear one test's print jobs would show up in the
        // next test's printed() text.
        StarIOPort.PRINTED_JOBS.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------ jobs

    /** The dashboard's device check finds no device for this serial and opens the form. */
    @Test
    public void registersAnUnknownHandheld() {
        // Must be set before dashboard(), so that the device check looks up a serial with no
        // device record and opens the form.
        serial("HC-0002");
        MenuActivity menu = dashboard("cashier", "cashier123");
        CashierDashboardActivity cashier = StandIn.cashierScreen(StandIn.waitForCashierScreen(menu));
        // Three children in the container means the form has been built; field 0 already holds the
        // serial.
        StandIn.waitFor("the form", () -> ((ViewGroup) cashier.findViewById(R.id.container)).getChildCount() == 3);
        assertEquals("HC-0002", field(cashier, 0).getText().toString());

        field(cashier, 1).setText("Front desk");
        // The expected node id 11 below is the id of Level -1 in the seed.
        pickNode(cashier, "Level -1");
        cashier.findViewById(R.id.next_btn).performClick();
        // The locally stored device id appears only once the save has returned, so the assertions
        // below run after the save.
        StandIn.waitFor("saved", () -> Utils.getDeviceId(app) != null);

        JsonObject device = server.data().find("cashierDevices", "mobileIdentifier", "HC-0002");
        assertEquals("Front desk", device.get("description").getAsString());
        assertEquals(11, device.get("fatherNodeId").getAsLong());
        // The id stored on the handheld must be the deviceId the server assigned to the new
        // record.
        assertEquals(device.get("deviceId").getAsLong(), (long) Utils.getDeviceId(app));
        assertEquals(text(R.string.cashier_success_update), dialogMessage());
    }

    /** A super cashier lists the devices and edits one. */
    @Test
    public void superCashierListsAndEditsTheDevices() {
        MenuActivity menu = dashboardWithDevice("admin", "admin123");
        CashierDashboardActivity cashier = tile(menu, R.string.cashier_conf_tile);
        ListView list = cashier.findViewById(R.id.configuration_list);
        // One row: only the seeded device 105.
        StandIn.waitFor("the devices", () -> list.getChildCount() == 1);
        assertEquals("Handheld cashier HC-0001", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        assertEquals("Central Garage", ((TextView) list.getChildAt(0).findViewById(R.id.device_node)).getText().toString());

        // Clicking the row opens the edit form for that device, with its description in field 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        StandIn.waitFor("the form", () -> ((ViewGroup) cashier.findViewById(R.id.container)).getChildCount() == 3);
        assertEquals("Handheld cashier HC-0001", field(cashier, 1).getText().toString());
        field(cashier, 1).setText("Cash desk 1");
        pickNode(cashier, "Station Park");
        cashier.findViewById(R.id.next_btn).performClick();
        JsonObject device = server.data().find("cashierDevices", "deviceId", 105L);
        StandIn.waitFor("saved", () -> text(R.string.cashier_success_update).equals(dialogMessage()));

        assertEquals("Cash desk 1", device.get("description").getAsString());
        // Station Park has node id 20 in the seed.
        assertEquals(20, device.get("fatherNodeId").getAsLong());
        assertEquals("HC-0001", device.get("mobileIdentifier").getAsString());
    }

    /** A super cashier edits another device, which keeps its own identifier. */
    @Test
    public void superCashierEditsAnotherDevice() {
        // A second device is added to the server data before the dashboard opens, so the list
        // shows two rows and row 1 is this device; it starts under node 20.
        server.data().list("cashierDevices").add(JsonParser.parseString("{\"deviceId\":300,\"description\":\"Pay station\",\"mobileIdentifier\":\"ZX-0312\",\"fatherNodeId\":20}"));
        CashierDashboardActivity cashier = tile(dashboardWithDevice("admin", "admin123"), R.string.cashier_conf_tile);
        ListView list = cashier.findViewById(R.id.configuration_list);
        StandIn.waitFor("the devices", () -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        StandIn.waitFor("the form", () -> ((ViewGroup) cashier.findViewById(R.id.container)).getChildCount() == 3);
        field(cashier, 1).setText("Pay station East");
        pickNode(cashier, "City Centre");
        cashier.findViewById(R.id.next_btn).performClick();
        StandIn.waitFor("saved", () -> text(R.string.cashier_success_update).equals(dialogMessage()));

        JsonObject device = server.data().find("cashierDevices", "deviceId", 300L);
        assertEquals("Pay station East", device.get("description").getAsString());
        // City Centre has node id 2, which replaces the 20 set above.
        assertEquals(2, device.get("fatherNodeId").getAsLong());
        // The identifier stays ZX-0312 even though this handheld's serial is HC-0001.
        assertEquals("ZX-0312", device.get("mobileIdentifier").getAsString());
    }

    /** The cashier tile asks for the password, finds no shift and opens one. */
    @Test
    public void opensAShift() {
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        CashierDashboardActivity cashier = shiftScreen(menu, "cashier123");

        // A newly opened shift is appended, so it is the last entry of cashierShifts.
        JsonObject shift = lastShift();
        assertEquals("OPEN", shift.get("status").getAsString());
        assertEquals("cashier", shift.get("username").getAsString());
        assertEquals(105, shift.get("deviceId").getAsLong());
        assertEquals(shift.get("shiftId").getAsLong(), (long) Utils.getDeviceShiftId(app));
        assertEquals(shift.get("shiftId").getAsString(), text(cashier, R.id.shift_id));
        // 105 is the seeded device of serial HC-0001.
        assertEquals("105", text(cashier, R.id.device_id));
        assertEquals("cashier", text(cashier, R.id.user_name));
        assertEquals(text(R.string.shift_status_opened_key), text(cashier, R.id.time_label));
    }

    /** A suspended shift of this cashier on this device is resumed, not opened again. */
    @Test
    public void resumesASuspendedShift() {
        // Shift 7 is suspended on device 105 for the same user that logs in, so the cashier tile
        // should resume it.
        arrangeShift(7, "cashier", "SUSPENDED", 0);
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        CashierDashboardActivity cashier = shiftScreen(menu, "cashier123");

        assertEquals("RESUMED", shift(7).get("status").getAsString());
        assertTrue(shift(7).getAsJsonObject("history").has("RESUMED"));
        // The last shift is still 7, so no new shift record was appended.
        assertEquals(7, lastShift().get("shiftId").getAsLong());
        assertEquals("7", text(cashier, R.id.shift_id));
    }

    /** The shift home shows the shift's figures on request and pauses the shift. */
    @Test
    public void showsTheShiftInfoAndPauses() {
        // The cash amount 12.5 is what the row under the totalCashPaid header is expected to show.
        arrangeShift(7, "cashier", "OPEN", 12.5);
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        CashierDashboardActivity cashier = shiftScreen(menu, "cashier123");

        cashier.findViewById(R.id.info_button).performClick();
        // Opening the shift info asks for the password again, just as pause does below.
        password("cashier123");
        StandIn.waitFor("the shift info", () -> cashier.findViewById(R.id.info_container) != null);
        assertEquals("12.5", row(cashier, R.string.shiftDetails_totalCashPaid));
        assertEquals("OPEN", row(cashier, R.string.shift_status));
        cashier.findViewById(R.id.generic_action_btn).performClick();
        StandIn.waitFor("the shift home", () -> cashier.findViewById(R.id.info_container) == null);

        cashier.findViewById(R.id.pause_button).performClick();
        password("cashier123");
        // Pausing finishes the activity. The shift id stays stored, so the suspended shift can be
        // resumed later.
        StandIn.waitFor("the pause", cashier::isFinishing);
        assertEquals("SUSPENDED", shift(7).get("status").getAsString());
        assertEquals(7, (long) Utils.getDeviceShiftId(app));
    }

    /** Closing the shift shows its report, which is printed with the shift's figures. */
    @Test
    public void closesTheShiftAndPrintsItsReport() {
        savePrinter();
        arrangeShift(7, "cashier", "OPEN", 12.5);
        // The shift was opened today at 14:05, in the device's time zone.
        Calendar opened = Calendar.getInstance();
        // Only the hour and minute are set; the date, seconds and milliseconds stay those of now.
        // The result replaces the OPEN time (one hour ago) that arrangeShift wrote.
        opened.set(Calendar.HOUR_OF_DAY, 14);
        opened.set(Calendar.MINUTE, 5);
        shift(7).getAsJsonObject("history").addProperty("OPEN", opened.getTimeInMillis());
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        CashierDashboardActivity cashier = shiftScreen(menu, "cashier123");

        // The logout button closes the shift once the password is confirmed.
        cashier.findViewById(R.id.logout_button).performClick();
        password("cashier123");
        StandIn.waitFor("the closed shift", () -> cashier.findViewById(R.id.info_container) != null);
        assertEquals("CLOSED", shift(7).get("status").getAsString());
        assertEquals("CLOSED", row(cashier, R.string.shift_status));

        print(cashier);
        String report = printed();
        // (?s) lets .* run across the report's newlines; the shift id line must end in 7 right
        // before a newline.
        assertTrue(report, report.matches("(?s).*" + text(R.string.receipt_shiftId) + " +7\n.*"));
        // The count 3 comes from the three cash payments arranged by arrangeShift. The 12.5 is
        // expected on its own line after the discount label, as EUR then spaces, with the dot
        // escaped.
        assertTrue(report, report.matches("(?s).*" + text(R.string.receipt_nrOfCashPayments) + " +3\n"
                + text(R.string.receipt_discountAmountIncluded) + " *\nEUR +12\\.5\n.*"));
        // The afternoon start prints on the 24-hour clock.
        assertTrue(report, report.matches("(?s).*" + text(R.string.receipt_startDateTime) + " +14:05 .*"));
        assertEquals(text(R.string.printer_successful), dialogMessage());

        // On a closed shift the action button ends the screen and clears the stored shift id.
        cashier.findViewById(R.id.generic_action_btn).performClick();
        assertTrue(cashier.isFinishing());
        assertNull(Utils.getDeviceShiftId(app));
    }

    /** A super cashier sees every shift, force-closes an open one and prints its report. */
    @Test
    public void superCashierForceClosesAShiftFromTheHistory() {
        savePrinter();
        arrangeShift(7, "cashier", "OPEN", 12.5);
        MenuActivity menu = dashboardWithDevice("admin", "admin123");
        CashierDashboardActivity cashier = tile(menu, R.string.cashier_shifts_tile);
        password("admin123");
        PullToRefreshListView own = cashier.findViewById(R.id.shifts);
        StandIn.waitFor("his own shifts", () -> own.getAdapter() != null);
        // Zero rows: the admin owns none of the shifts.
        assertEquals(0, own.getAdapter().getCount());
        cashier.findViewById(R.id.supercashier_shifts_btn).performClick();
        password("admin123");
        PullToRefreshListView all = cashier.findViewById(R.id.supercashier_shifts);
        StandIn.waitFor("all shifts", () -> all.getAdapter() != null);
        // Two shifts: the one from the seed plus the arranged shift 7.
        assertEquals(2, all.getAdapter().getCount());

        // Position 1 is the first row here, just as in aCashierSeesOnlyHisOwnShifts, where a
        // one-shift adapter is opened at position 1; in this list that first row is shift 7.
        all.getRefreshableView().performItemClick(null, 1, 1);
        StandIn.waitFor("the shift", () -> cashier.findViewById(R.id.info_container) != null);
        assertEquals("7", row(cashier, R.string.shiftDetails_shiftId));
        // The delete button, which print() clicks to print, stays hidden while the shift is open.
        assertEquals(View.GONE, cashier.findViewById(R.id.generic_delete_btn).getVisibility());
        cashier.findViewById(R.id.generic_action_btn).performClick();
        password("admin123");
        StandIn.waitFor("the forced close", () -> "FORCED_CLOSED".equals(row(cashier, R.string.shift_status)));
        assertEquals("FORCED_CLOSED", shift(7).get("status").getAsString());
        // A forced close records which super cashier made it.
        assertEquals("admin", shift(7).get("forcedBy").getAsString());
        assertEquals(View.GONE, cashier.findViewById(R.id.generic_action_btn).getVisibility());
        // Once the shift is force-closed the action button goes and the print button appears.
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.generic_delete_btn).getVisibility());

        print(cashier);
        assertTrue(printed(), printed().matches("(?s).*FORCED_CLOSED\n.*"));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** A plain cashier gets only his own shifts, with no list of all shifts to pick. */
    @Test
    public void aCashierSeesOnlyHisOwnShifts() {
        // Shift 7 belongs to admin, so the cashier's own list holds only seed shift 1, as the row
        // check below confirms.
        arrangeShift(7, "admin", "CLOSED", 0);
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        CashierDashboardActivity cashier = tile(menu, R.string.cashier_shifts_tile);
        password("cashier123");
        PullToRefreshListView own = cashier.findViewById(R.id.shifts);
        StandIn.waitFor("the shifts", () -> own.getAdapter() != null);
        assertEquals(1, own.getAdapter().getCount());
        // The radio group that switches to the list of all shifts is hidden for a plain cashier.
        assertEquals(View.GONE, cashier.findViewById(R.id.shifts_radiogroup).getVisibility());

        own.getRefreshableView().performItemClick(null, 1, 1);
        StandIn.waitFor("the shift", () -> cashier.findViewById(R.id.info_container) != null);
        assertEquals("1", row(cashier, R.string.shiftDetails_shiftId));
        assertEquals(View.GONE, cashier.findViewById(R.id.generic_action_btn).getVisibility());
    }

    /** The history comes ten shifts a page; a pull loads the next page, the last one ends it. */
    @Test
    public void theHistoryLoadsItsNextPageOnPull() {
        // Eleven shifts (2 to 12) plus seed shift 1 make 12. The first page shows 10, the pull
        // brings the remaining 2, and index 11 is shift 1, so the newest shifts come first.
        for (long id = 2; id <= 12; id++)
            arrangeShift(id, "cashier", "CLOSED", id);
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        CashierDashboardActivity cashier = tile(menu, R.string.cashier_shifts_tile);
        password("cashier123");
        PullToRefreshListView own = cashier.findViewById(R.id.shifts);
        StandIn.waitFor("the first page", () -> own.getAdapter() != null);
        assertEquals(10, own.getAdapter().getCount());

        pull(own);
        // Each page load asks for the password again.
        password("cashier123");
        StandIn.waitFor("the next page", () -> own.getAdapter().getCount() == 12);
        assertEquals(1L, ((com.bririno.cashier.services.shift.response.ShiftDetailsDTO) own.getAdapter().getItem(11)).shiftId.longValue());
        // After the last page a further pull must open no new login dialog: the newest dialog is
        // still this one, and it is no longer showing.
        Dialog login = ShadowDialog.getLatestDialog();
        pull(own);
        assertTrue(ShadowDialog.getLatestDialog() == login && !login.isShowing());
    }

    /** A cashier edits this handheld only; an unregistered one gets the new-device form. */
    @Test
    public void aCashierEditsThisHandheldOrRegistersIt() {
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        CashierDashboardActivity cashier = tile(menu, R.string.cashier_conf_tile);
        StandIn.waitFor("the form", () -> ((ViewGroup) cashier.findViewById(R.id.container)).getChildCount() == 3);
        assertEquals("Handheld cashier HC-0001", field(cashier, 1).getText().toString());

        // With no stored device id the configuration tile opens the new-device form, whose
        // description field is empty.
        Utils.saveDeviceId(app, null);
        CashierDashboardActivity unregistered = tile(menu, R.string.cashier_conf_tile);
        StandIn.waitFor("the form", () -> ((ViewGroup) unregistered.findViewById(R.id.container)).getChildCount() == 3);
        assertTrue(unregistered.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UpdateDeviceFragment);
        assertEquals("", field(unregistered, 1).getText().toString());
    }

    /** A wrong password, or a shift of another cashier on this device, opens nothing. */
    @Test
    public void noShiftIsOpenedWithAWrongPasswordOrOverAnotherCashiersShift() {
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        tile(menu, R.string.cashier_tile);
        password("wrong");
        // A wrong password leaves only the validation error dialog.
        StandIn.waitFor("the error", () -> text(R.string.shift_validation_error).equals(dialogMessage()));

        // Another user's open shift on device 105 blocks the cashier. The server still holds just
        // 2 shifts (seed plus 7), so nothing was opened.
        arrangeShift(7, "operator", "OPEN", 0);
        tile(menu, R.string.cashier_tile);
        password("cashier123");
        StandIn.waitFor("the error", () -> text(R.string.shift_mismatch).equals(dialogMessage()));
        assertEquals(2, server.data().list("cashierShifts").size());
        assertNull(StandIn.startedCashierScreen(menu));
    }

    /** Without a registered device the cashier tile asks to add the device first. */
    @Test
    public void theCashierTileNeedsARegisteredDevice() {
        MenuActivity menu = dashboardWithDevice("cashier", "cashier123");
        // Cleared after dashboardWithDevice has waited for the device check, so the check cannot
        // store it again before the click.
        Utils.saveDeviceId(app, null);
        tileView(menu, R.string.cashier_tile).performClick();
        assertEquals(text(R.string.shift_add_device), dialogMessage());
        assertNull(StandIn.startedCashierScreen(menu));
    }

    // ------------------------------------------------------------------ helpers

    private static void serial(String serial) {
        // Build.SERIAL is a static final field, so it is set through reflection.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
    }

    /** Logs in and opens the dashboard as AsyncGetUser does after a licensed answer. */
    private MenuActivity dashboard(String user, String password) {
        StandIn.login(app, user, password);
        // The mobile and cashier extras are what make the dashboard show the cashier tiles.
        return Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("mobile", true).putExtra("cashier", true)).setup().get();
    }

    private MenuActivity dashboardWithDevice(String user, String password) {
        MenuActivity menu = dashboard(user, password);
        // Waits until the dashboard's device check has stored this handheld's id.
        StandIn.waitFor("the device check", () -> Utils.getDeviceId(app) != null);
        return menu;
    }

    private View tileView(MenuActivity menu, int label) {
        // The tile is found by its label text, and the clickable tile is the label's parent.
        return (View) withText(menu.getWindow().getDecorView(), text(label)).getParent();
    }

    /** Clicks a cashier tile; returns the cashier screen it starts (null when it starts none yet). */
    private CashierDashboardActivity tile(MenuActivity menu, int label) {
        tileView(menu, label).performClick();
        Intent next = StandIn.startedCashierScreen(menu);
        // A tile that first asks for a password has started no screen yet, so this is null;
        // shiftScreen waits for the screen after typing the password.
        return next == null ? null : StandIn.cashierScreen(next);
    }

    /** The cashier tile, the password, and the shift screen it opens. */
    private CashierDashboardActivity shiftScreen(MenuActivity menu, String password) {
        tile(menu, R.string.cashier_tile);
        password(password);
        CashierDashboardActivity cashier = StandIn.cashierScreen(StandIn.waitForCashierScreen(menu));
        // Makes sure the shift fragment was shown and not the device form.
        assertTrue(cashier.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ShiftFragment);
        StandIn.waitFor("the shift screen", () -> cashier.findViewById(R.id.shift_id) != null);
        return cashier;
    }

    /** Types the password into the login dialog shown last and confirms it. */
    private static void password(String password) {
        // Takes the newest dialog to be the login dialog; callers click the tile or button that
        // opens it first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd)).setText(password);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    /** Pulls the list down from its top. */
    private static void pull(PullToRefreshListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        // Every event uses the same down time t. The finger goes down at y 10, drags 390 pixels
        // down to y 400 and lifts there, which starts a pull from the top.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** Confirms the print warning and waits for the printer's answer. */
    private static void print(CashierDashboardActivity cashier) {
        // On the details screen the delete button is the print button. Its warning dialog is
        // confirmed, then the method waits for a new dialog to show the printer's answer.
        cashier.findViewById(R.id.generic_delete_btn).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.action).performClick();
        StandIn.waitFor("the printer", () -> ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
    }

    private void savePrinter() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_port_name", PRINTER).commit();
    }

    /** What the Star printer received, as text. */
    private static String printed() {
        StringBuilder s = new StringBuilder();
        List<byte[]> jobs = StarIOPort.PRINTED_JOBS.get(PRINTER);
        // With no jobs for the port, the result is an empty string.
        if (jobs != null)
            for (byte[] job : jobs)
                s.append(new String(job, StandardCharsets.UTF_8));
        return s.toString();
    }

    /** The n-th field of the device form (serial, description). */
    private static EditText field(CashierDashboardActivity cashier, int n) {
        ViewGroup item = (ViewGroup) ((ViewGroup) cashier.findViewById(R.id.container)).getChildAt(n);
        // Each form row is a group whose first child holds the label at 0 and the edit field at 1.
        return (EditText) ((ViewGroup) item.getChildAt(0)).getChildAt(1);
    }

    private static void pickNode(CashierDashboardActivity cashier, String name) {
        ListView nodes = ((ComboBox) cashier.findViewById(R.id.nodes_combo)).getListView();
        // Clicks every node whose name matches; if no name matches, nothing is selected.
        for (int i = 0; i < nodes.getAdapter().getCount(); i++)
            if (name.equals(((ParkingTreeNode) nodes.getAdapter().getItem(i)).name))
                nodes.performItemClick(null, i, i);
    }

    /** The value shown under a header on the shift details screen. */
    private String row(CashierDashboardActivity cashier, int header) {
        View label = withText(cashier.findViewById(R.id.info_container), text(header));
        // The value is the edit field that sits next to the header, as the second child of the
        // header's parent.
        return ((EditText) ((ViewGroup) label.getParent()).getChildAt(1)).getText().toString();
    }

    private static String text(CashierDashboardActivity cashier, int id) {
        return ((TextView) cashier.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        // Strings come from LocalizationManager, as the screens use it, so the text comparisons
        // match what the screens show.
        return LocalizationManager.getLocalizedValue(app, id);
    }

    private JsonObject shift(long id) {
        return server.data().find("cashierShifts", "shiftId", id);
    }

    private JsonObject lastShift() {
        com.google.gson.JsonArray all = server.data().list("cashierShifts");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** A shift on this handheld (device 105) with three cash payments. */
    private void arrangeShift(long id, String user, String status, double cash) {
        // The OPEN time is one hour before now (3_600_000 ms). Any other status gets its own
        // history entry one minute before now (60_000 ms).
        long now = System.currentTimeMillis();
        JsonObject shift = JsonParser.parseString("{\"shiftId\":" + id + ",\"deviceId\":105,\"username\":\"" + user
                + "\",\"status\":\"" + status + "\",\"history\":{\"OPEN\":" + (now - 3_600_000) + "},"
                + "\"cashAmountCollected\":" + cash + ",\"ccAmountCollected\":0.0,\"totalAmountCollected\":" + cash
                + ",\"totalAmountDiscounted\":0.0,\"transientTicketPaidAmountCollected\":" + cash + ",\"currentVatAmount\":0.0,"
                + "\"entryTicketIssued\":0,\"lostTicketIssued\":0,\"manualDiscountUsed\":0,\"voucherUsed\":0,\"transientPaid\":3,"
                + "\"currentPaymentTimeToExit\":0,\"totalCashPaid\":3,\"totalCcPaid\":0,\"prepayedTicket\":0,\"localGmt\":60}").getAsJsonObject();
        // An OPEN shift gets no second history entry, since its OPEN time is already set.
        if (!"OPEN".equals(status))
            shift.getAsJsonObject("history").addProperty(status, now - 60_000);
        // Appended to the live list, so the next server call that reads shifts sees this one.
        server.data().list("cashierShifts").add(shift);
    }
}
