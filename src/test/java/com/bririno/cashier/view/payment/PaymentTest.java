/*
 * Drives the cashier app end to end under Robolectric: each test logs in against a StandInServer
 * started in setup, opens a cashier shift from the menu, feeds ticket or voucher codes through one
 * of the scan paths, and walks the payment steps that PaymentFragment shows in its child frame.
 * Results are checked in three places: the texts on screen, the shift, transaction, voucher and
 * card records in the server's data(), and what the receipt printer and customer display classes
 * collect. The helpers share the controller and cashier activity that openShift sets, so every
 * helper built on current() or shift() needs openShift to have run first.
 */
package com.bririno.cashier.view.payment;

import static com.faac.jms.StandIn.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.cashier.presenter.payment.PaymentPresenter;
import com.bririno.cashier.view.CashierDashboardActivity;
import com.bririno.cashier.view.LoginDialog;
import com.bririno.cashier.view.payment.discount.ApplyDiscountsFragment;
import com.bririno.cashier.view.payment.paymentroutine.PaymentInfoFragment;
import com.bririno.cashier.view.payment.paymentroutine.PaymentMessageFragment;
import com.bririno.cashier.view.payment.paymentroutine.PaymentPaidFragment;
import com.bririno.cashier.view.payment.paymentroutine.PaymentSelectorFragment;
import com.bririno.cashier.view.payment.voucher.VoucherDetailsFragment;
import com.bririno.cashier.view.payment.voucher.VouchersFragment;
import com.bririno.cashier.view.shift.ShiftFragment;
import com.bririno.cashier.view.shift.manualticket.ComboBoxFragment;
import com.bririno.cashier.view.shift.manualticket.ManualTicketFragment;
import com.bririno.cashier.view.shift.prepaid.PrePaidTicketFragment;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.calendar.CalendarAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.starmicronics.stario.StarIOPort;
import com.talvolia.scanner.dispatcher.BCScannerDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import woyou.aidlservice.jiuiv5.StandInWoyouService;

import standin.server.StandInServer;

/** Scanning and paying tickets on the handheld cashier, from the shift tile behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Written into the printer preference in setup and used again by printed() as the key into
     * StarIOPort.PRINTED_JOBS, so both uses must stay the same string.
     */
    private static final String PORT = "BT:STAR-STANDIN-1";

    /**
     * Started before each test and stopped after it; its data() store is where the assertions read
     * shifts, transactions, vouchers, payments and cards.
     */
    private StandInServer server;
    /**
     * Set only by openShift, so it stays null in a test that fails before the shift opens, which
     * is why stopServer checks it.
     */
    private ActivityController<CashierDashboardActivity> controller;
    /**
     * The shift activity built from the intent the menu started; current(), shift() and the back
     * presses in the tests all act on it.
     */
    private CashierDashboardActivity cashier;

    /**
     * The serial, the scan service binding and the printer preference are all set here, before any
     * activity is built, so the screens created later see them.
     */
    @Before
    public void startServer() throws Exception {
        // This handheld's serial is the one the stand-in server has registered as a cashier device.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "HC-0001");
        // The built-in scan service is installed: its binding succeeds, its codes come as broadcasts.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage("com.sunmi.scanner").setAction("com.sunmi.scanner.IScanInterface"),
                new ComponentName("com.sunmi.scanner", "com.sunmi.scanner.ScanService"), new Binder());
        // The receipt printer chosen on the printer screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_port_name", PORT).commit();
        // PRINTED_JOBS is static and outlives a single test; without this clear, a receipt printed
        // by an earlier test could satisfy a later printed() check.
        StarIOPort.PRINTED_JOBS.clear();
        server = StandIn.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs after every test, passed or failed; the pause happens before the server is stopped.
     */
    @After
    public void stopServer() {
        // Pausing lets go of the scan engine's dispatcher, which outlives the test.
        if (controller != null)
            controller.pause();
        if (server != null)
            server.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** The dashboard tile (a clickable box around its label; the category title is not one). */
    private static View tile(View v, String label) {
        // Matches a TextView whose text equals the label exactly and whose parent has a click
        // listener, and returns that parent; a matching label under a parent with no listener,
        // such as a category title, is passed over and the search goes on.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())
                && v.getParent() instanceof View && ((View) v.getParent()).hasOnClickListeners())
            return (View) v.getParent();
        // Depth-first over children in index order, so the first match in that order wins; null
        // when nothing in the tree matches.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tile(((ViewGroup) v).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Assumes the view under this id is a TextView; a missing id ends in a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gives the text LocalizationManager holds for a string id in this application; assertions
     * compare it with what the screens show.
     */
    private String local(int id) {
        return LocalizationManager.getLocalizedValue(RuntimeEnvironment.getApplication(), id);
    }

    /** Logs in as the cashier, taps the cashier tile and opens the shift through the shift login. */
    private ShiftFragment openShift() {
        // The server login comes first, before the menu activity is built.
        StandIn.login(RuntimeEnvironment.getApplication(), "cashier", "cashier123");
        // Both extras are true; setup() takes the menu activity through create, start and resume.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("mobile", true).putExtra("cashier", true)).setup().get();
        // The tile is only searched for once the device id is known.
        StandIn.waitFor("this device checked", () -> Utils.getDeviceId(menu) != null);
        String label = local(R.string.cashier_tile);
        StandIn.waitFor("the cashier tile", () -> tile(menu.getWindow().getDecorView(), label) != null);
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        tile(menu.getWindow().getDecorView(), label).performClick();
        // The tile click must leave a LoginDialog as the latest dialog, or this cast fails.
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.pwd)).setText("cashier123");
        login.findViewById(R.id.ok_button).performClick();
        // peek leaves the intent queued, so the next line still gets it.
        StandIn.waitFor("the shift", () -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent shift = shadowOf(menu).getNextStartedActivity();
        // The intent names the fragment to show; anything other than CASHIER_SHIFT fails here.
        assertEquals("CASHIER_SHIFT", shift.getStringExtra("fragment"));
        // Robolectric records started activities instead of launching them, so the shift activity
        // is built by hand from the captured intent; the controller is kept so teardown can pause
        // it.
        controller = Robolectric.buildActivity(CashierDashboardActivity.class, shift).setup();
        cashier = controller.get();
        StandIn.waitFor("the shift screen", () -> current() instanceof ShiftFragment);
        return (ShiftFragment) current();
    }

    /**
     * Null until a fragment has been added to R.id.content.
     */
    private Fragment current() {
        return cashier.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Looks the shift up by the id the app keeps for this device; tests that follow a payment poll
     * it with waitFor before asserting on its counters.
     */
    private JsonObject shift() {
        long id = Utils.getDeviceShiftId(cashier);
        return server.data().find("cashierShifts", "shiftId", id);
    }

    /** A code read by the built-in scan service. */
    private PaymentFragment scan(String code) {
        // Uses the action and "data" extra of the scan service whose binding startServer sets up.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", code));
        StandIn.waitFor("the payment screen", () -> current() instanceof PaymentFragment);
        PaymentFragment payment = (PaymentFragment) current();
        // Also waits for the first child step, so callers can go straight on to step().
        StandIn.waitFor("the ticket", () -> payment.findChild(R.id.child_frame) != null);
        return payment;
    }

    /**
     * Ready means the child has the asked type and already has its view; returning on type alone
     * could hand back a fragment whose getView() is still null.
     */
    private <T extends Fragment> T step(PaymentFragment payment, Class<T> type) {
        StandIn.waitFor(type.getSimpleName(), () -> type.isInstance(payment.findChild(R.id.child_frame))
                && ((Fragment) payment.findChild(R.id.child_frame)).getView() != null);
        return payment.findChild(R.id.child_frame);
    }

    /** Pays the ticket on the info step, by card or in cash. */
    private PaymentPaidFragment pay(PaymentFragment payment, boolean card) {
        // Clicks in order: ok on the info step, then the cash or card button on the selector, then
        // the selector's ok; each click waits for its step to be ready first.
        step(payment, PaymentInfoFragment.class).getView().findViewById(R.id.ok_button).performClick();
        View selector = step(payment, PaymentSelectorFragment.class).getView();
        selector.findViewById(card ? R.id.credit_card_button : R.id.cash_button).performClick();
        selector.findViewById(R.id.ok_button).performClick();
        return step(payment, PaymentPaidFragment.class);
    }

    private String printed() {
        StringBuilder b = new StringBuilder();
        // Null when nothing was printed on this port, which gives an empty string; jobs are joined
        // in list order and decoded as UTF-8, so callers test with contains.
        List<byte[]> jobs = StarIOPort.PRINTED_JOBS.get(PORT);
        if (jobs != null)
            for (byte[] job : jobs)
                b.append(new String(job, StandardCharsets.UTF_8));
        return b.toString();
    }

    /** A voucher code read by the serial scan engine (as its receive thread hands it on), then added. */
    private static void readVoucher(String code) {
        // The dialog showing before the read is kept so the wait below passes only when a
        // different one is shown.
        Dialog before = ShadowDialog.getLatestDialog();
        // Hands the dispatcher the bytes of the code with a CRLF ending, the same form the other
        // serial reads in this class use.
        BCScannerDispatcher.getInstance().dispatchServerMessageHandler((code + "\r\n").getBytes(StandardCharsets.UTF_8));
        StandIn.waitFor("the voucher dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // R.id.action on the new dialog adds the voucher.
        okOnLatestDialog(R.id.action);
        // The condition holds at once, so this call waits on nothing of its own; it is only a
        // settling point after the click.
        StandIn.waitFor("the answer", () -> true);
    }

    private static void okOnLatestDialog(int id) {
        // Assumes a dialog exists and contains the id; otherwise a NullPointerException ends the
        // test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    private static void click(View root, String text) {
        View v = withText(root, text);
        // A missing text fails with the text itself as the message.
        assertNotNull(text, v);
        // Climbs from the found view to its nearest ancestor with a click listener, since the text
        // is often a label inside a clickable row.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    private <T extends Fragment> T screen(Class<T> type) {
        // Also requires the fragment to be resumed, so one still being added or replaced is not
        // returned.
        StandIn.waitFor(type.getSimpleName(), () -> type.isInstance(current()) && current().isResumed());
        return type.cast(current());
    }

    private JsonObject transaction(String ticket) {
        // Transactions are found by ticket number; tickets made by the app are read from the
        // screen title first.
        return server.data().find("cashierTransactions", "ticketNumber", ticket);
    }

    /** Sets the day on the calendar step (moving the grid on a month if the day is in the next). */
    private static void pickDay(View calendarStep, Calendar day) {
        // The key is formatted the same way as the entries of CalendarAdapter.dayString;
        // lastIndexOf picks the later entry when one date string appears more than once.
        String key = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
        // Two rounds: the first click may move the grid on a month, so the second round reads the
        // grid and dayString again and clicks the day on the refreshed grid; when no move happens
        // the same day is simply clicked twice.
        for (int round = 0; round < 2; round++) {
            GridView grid = calendarStep.findViewById(R.id.gridview);
            int position = CalendarAdapter.dayString.lastIndexOf(key);
            // The child index is the adapter position minus the first visible position; when that
            // cell is not laid out, a cell is built from the adapter for the click.
            View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
            grid.performItemClick(cell != null ? cell : grid.getAdapter().getView(position, null, grid), position, position);
            StandIn.waitFor("the calendar", () -> true);
        }
    }

    /**
     * Values go in as plain text with no padding, so 01:00 is written as 1 and 0.
     */
    private static void pickTime(View calendarStep, int hours, int minutes) {
        ((EditText) calendarStep.findViewById(R.id.time_picker_hours)).setText(String.valueOf(hours));
        ((EditText) calendarStep.findViewById(R.id.time_picker_minutes)).setText(String.valueOf(minutes));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void aKeyboardWedgeScanOnTheShiftScreenOpensTheTicketPricedByTheServer() {
        openShift();
        // Each digit becomes one ACTION_DOWN event with no ACTION_UP: for '2', '2' - '0' = 2, so
        // KEYCODE_0 + 2 gives KEYCODE_2.
        for (char c : "100000000002".toCharArray())
            cashier.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0'), 0));
        // Moves the main looper clock on by 600 ms, running every task posted with a delay up to
        // that, before the payment screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.waitFor("the payment screen", () -> current() instanceof PaymentFragment);
        PaymentFragment payment = (PaymentFragment) current();
        View info = step(payment, PaymentInfoFragment.class).getView();
        assertEquals("100000000002", text(payment.getView(), R.id.title_details_id));
        assertEquals("2.50 EUR", text(info, R.id.info)); // 50 minutes: one started hour
        // Opening the ticket alone leaves a transaction on the server with status open.
        assertEquals("open", transaction("100000000002").get("status").getAsString());
    }

    @Test
    public void theCameraAndTheSerialScanEngineOpenTicketsFromTheShiftScreenToo() {
        // Camera feature and permission are set before openShift, so the shift screen is built
        // with the camera preview shown and the scanner container hidden, as the next assertions
        // check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShiftFragment shiftScreen = openShift();
        DecoratedBarcodeView camera = shiftScreen.getView().findViewById(R.id.zxing_barcode_scanner);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.GONE, shiftScreen.getView().findViewById(R.id.scanner_container).getVisibility());
        // No beep: the host JVM won't hand the sound file's descriptor to the stand-in media player.
        Object handler = ReflectionHelpers.getField(shiftScreen, "barcodeHandler");
        ((BeepManager) ReflectionHelpers.getField(handler, "beepManager")).setBeepEnabled(false);
        // A code decoded from the camera preview, as the decoder hands it to the preview's callback.
        BarcodeCallback decoded = ReflectionHelpers.getField(camera.getBarcodeView(), "callback");
        // Raw bytes and result points are null; only the text and format are given.
        decoded.barcodeResult(new BarcodeResult(new Result("100000000002", null, null, BarcodeFormat.CODE_128), null));
        PaymentFragment payment = screen(PaymentFragment.class);
        assertEquals("2.50 EUR", text(step(payment, PaymentInfoFragment.class).getView(), R.id.info));
        // Leaving the payment asks for confirmation; action_btn confirms and the shift screen
        // comes back.
        cashier.onBackPressed();
        okOnLatestDialog(R.id.action_btn);
        screen(ShiftFragment.class);

        // Second path, through the serial engine's dispatcher: seven started hours at 2.50 give 7
        // × 2.50 = 17.50.
        BCScannerDispatcher.getInstance().dispatchServerMessageHandler("100000000007\r\n".getBytes(StandardCharsets.UTF_8));
        payment = screen(PaymentFragment.class);
        assertEquals("17.50 EUR", text(step(payment, PaymentInfoFragment.class).getView(), R.id.info));
    }

    @Test
    public void paysAScannedTicketInCashAndPrintsTheReceipt() {
        openShift();
        PaymentFragment payment = scan("100000000001");
        View info = step(payment, PaymentInfoFragment.class).getView();
        assertEquals("7.50 EUR", text(info, R.id.info)); // three started hours at 2.50
        PaymentPaidFragment paid = pay(payment, false);
        // The cash count is awaited first; once it reads 1 the collected amount must be the full
        // 7.50.
        StandIn.waitFor("the payment", () -> shift().get("totalCashPaid").getAsInt() == 1);
        assertEquals(7.5, shift().get("cashAmountCollected").getAsDouble(), 0.001);
        assertEquals(local(R.string.payment_success), text(paid.getView(), R.id.paid_view));

        // The receipt dialog's action is confirmed, then the printed text must carry the cash
        // payment line.
        paid.getView().findViewById(R.id.print_receipt).performClick();
        okOnLatestDialog(R.id.action);
        StandIn.waitFor("the receipt", () -> printed().contains("Paid 7.50 EUR cash"));
    }

    @Test
    public void aShopDiscountLowersTheAmountAndCountsInTheShift() {
        openShift();
        PaymentFragment payment = scan("100000000007"); // seven hours: 17.50
        step(payment, PaymentInfoFragment.class).getView().findViewById(R.id.apply_discount_button).performClick();
        ApplyDiscountsFragment discounts = screen(ApplyDiscountsFragment.class);
        // Waits for both shops to load; position 1 is the second entry, the cinema.
        StandIn.waitFor("the shops", () -> ((ComboBox) discounts.getView().findViewById(R.id.shops_combobox)).getAdapter().getCount() == 2);
        ComboBox shops = discounts.getView().findViewById(R.id.shops_combobox);
        shops.getListView().performItemClick(null, 1, 1); // Cinema
        // The discount is chosen by its visible text; click climbs to the clickable row.
        click(discounts.getView(), "Half price");
        // right_btn confirms the discount and hands back to the payment screen.
        discounts.getView().findViewById(R.id.right_btn).performClick();

        payment = screen(PaymentFragment.class);
        View info = step(payment, PaymentInfoFragment.class).getView();
        // Half of 17.50 is 8.75; cash collected is 8.75 and totalAmountDiscounted is also 8.75,
        // the 17.50 − 8.75 taken off.
        assertEquals("8.75 EUR", text(info, R.id.info));
        assertEquals(1, shift().get("manualDiscountUsed").getAsInt());
        pay(payment, false);
        StandIn.waitFor("the payment", () -> shift().get("totalCashPaid").getAsInt() == 1);
        assertEquals(8.75, shift().get("cashAmountCollected").getAsDouble(), 0.001);
        assertEquals(8.75, shift().get("totalAmountDiscounted").getAsDouble(), 0.001);
    }

    @Test
    public void switchingToAShopWithoutDiscountsAppliesNone() {
        // Done before openShift, so the app sees shop 2 with an empty discount list from the
        // start.
        server.data().byId("shops", 2).add("discounts", new JsonArray()); // the cinema offers nothing today
        openShift();
        PaymentFragment payment = scan("100000000007"); // seven hours: 17.50
        step(payment, PaymentInfoFragment.class).getView().findViewById(R.id.apply_discount_button).performClick();
        ApplyDiscountsFragment discounts = screen(ApplyDiscountsFragment.class);
        StandIn.waitFor("the shops", () -> ((ComboBox) discounts.getView().findViewById(R.id.shops_combobox)).getAdapter().getCount() == 2);
        // The book shop comes with its first discount picked; the user switches to the cinema and confirms.
        ((ComboBox) discounts.getView().findViewById(R.id.shops_combobox)).getListView().performItemClick(null, 1, 1);
        // Confirmed with the cinema chosen and no cinema discount picked.
        discounts.getView().findViewById(R.id.right_btn).performClick();

        payment = screen(PaymentFragment.class);
        // The amount stays 17.50 and the counter 0, so the book shop's discount picked at first is
        // not carried over.
        assertEquals("17.50 EUR", text(step(payment, PaymentInfoFragment.class).getView(), R.id.info));
        assertEquals(0, shift().get("manualDiscountUsed").getAsInt());
    }

    @Test
    public void aScannedVoucherIsAppliedListedAndShown() {
        openShift();
        PaymentFragment payment = scan("100000000001");
        readVoucher("V-1000");
        StandIn.waitFor("the voucher", () -> shift().get("voucherUsed").getAsInt() == 1);
        View info = step(payment, PaymentInfoFragment.class).getView();
        // The vouchers line must start with payment_voucher_applied formatted with a count of 1.
        StandIn.waitFor("the count", () -> text(info, R.id.vouchers).startsWith(String.format(local(R.string.payment_voucher_applied), 1)));

        info.findViewById(R.id.vouchers).performClick();
        VouchersFragment list = screen(VouchersFragment.class);
        ListView rows = list.getView().findViewById(R.id.configuration_list);
        // populateItems makes the ListView build its rows, so the click on row 0 reaches the first
        // voucher.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        View details = screen(VoucherDetailsFragment.class).requireView();
        assertNotNull(withText(details, "V-1000"));
        assertNotNull(withText(details, "Hotel guests"));
        assertNotNull(withText(details, local(R.string.payment_voucher_discount)));
        // Two back presses: details to the list, then the list to the payment screen.
        cashier.onBackPressed();
        cashier.onBackPressed();
        payment = screen(PaymentFragment.class);
        // 7.50 less the voucher leaves 2.50.
        assertEquals("2.50 EUR", text(step(payment, PaymentInfoFragment.class).getView(), R.id.info));
    }

    @Test
    public void theShiftScreenPrintsTheLastReceipt() {
        openShift();
        PaymentFragment payment = scan("100000000001");
        // Paid by card, so the wait below is on the card counter.
        PaymentPaidFragment paid = pay(payment, true);
        StandIn.waitFor("the payment", () -> shift().get("totalCcPaid").getAsInt() == 1);
        paid.getView().findViewById(R.id.back_button).performClick();
        ShiftFragment shiftScreen = screen(ShiftFragment.class);
        // Cleared after the payment so printed() only holds what the print button produces.
        StarIOPort.PRINTED_JOBS.clear();
        shiftScreen.getView().findViewById(R.id.print_button).performClick();
        StandIn.waitFor("the receipt", () -> printed().contains("Ticket 100000000001"));
        assertTrue(printed().contains("Paid 7.50 EUR card"));
    }

    @Test
    public void aLostTicketIsPricedPaidAndPrintedWithTheTemplate() {
        ShiftFragment shiftScreen = openShift();
        shiftScreen.getView().findViewById(R.id.lost_ticket_button).performClick();
        PaymentFragment payment = screen(PaymentFragment.class);
        View info = step(payment, PaymentInfoFragment.class).getView();
        // A flat 30.00; the ticket number comes from the app and is read off the title.
        assertEquals("30.00 EUR", text(info, R.id.info));
        String number = text(payment.getView(), R.id.title_details_id);
        pay(payment, false);
        // No print click here: the lost ticket is printed as part of the payment.
        StandIn.waitFor("the lost ticket", () -> printed().contains("Central Garage"));
        String ticket = printed();
        assertTrue(ticket.contains("Stand-in Parking Group"));
        assertTrue(ticket.contains(number));
        assertTrue(ticket.contains("Lost ticket: ask the cashier"));
        // The printed bytes must hold the marker "[bitmap" as well as the template texts.
        assertTrue(ticket.contains("[bitmap"));
        assertEquals(1, shift().get("lostTicketIssued").getAsInt());
        // The card stored under the printed number ends with status "payed".
        assertEquals("payed", server.data().find("transientCards", "identifier", number).get("status").getAsString());
    }

    @Test
    public void aManualTicketTakesTheEntryTimeUserCategoryAndReason() {
        ShiftFragment shiftScreen = openShift();
        shiftScreen.getView().findViewById(R.id.manual_ticket_button).performClick();
        ManualTicketFragment manual = screen(ManualTicketFragment.class);
        StandIn.waitFor("the calendar", () -> manual.findChild(R.id.child_frame) != null);
        pickTime(manual.getView(), 0, 0); // today at midnight
        // ok on the calendar step moves the child frame on to the combo box step.
        manual.getView().findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the user categories", () -> manual.findChild(R.id.child_frame) instanceof ComboBoxFragment
                && ((Fragment) manual.findChild(R.id.child_frame)).getView() != null);
        View combo = ((Fragment) manual.findChild(R.id.child_frame)).getView();
        ((ComboBox) combo.findViewById(R.id.node_combobox)).getListView().performItemClick(null, 1, 1); // Resident
        // The reason field is taken as the last enabled EditText among the touchables; if there is
        // none it stays null and setText throws.
        EditText reason = null;
        for (View v : combo.getTouchables())
            if (v instanceof EditText && v.isEnabled())
                reason = (EditText) v;
        reason.setText("Barrier out of order");
        manual.getView().findViewById(R.id.ok_button).performClick();

        PaymentFragment payment = screen(PaymentFragment.class);
        View info = step(payment, PaymentInfoFragment.class).getView();
        String number = text(payment.getView(), R.id.title_details_id);
        JsonObject t = transaction(number);
        assertEquals(2, t.get("userCategoryId").getAsInt());
        // The expected price is built from the server's cost with two decimals in the default
        // locale, so the test does not fix a price that depends on when it runs.
        assertEquals(String.format(Locale.getDefault(), "%.2f EUR", t.get("cost").getAsDouble()), text(info, R.id.info));
        pay(payment, false);
        // A manual ticket is counted in entryTicketIssued once paid.
        StandIn.waitFor("the payment", () -> shift().get("entryTicketIssued").getAsInt() == 1);
        JsonObject payed = server.data().find("cashierPayments", "ticketNumber", number);
        // The typed reason is stored on the payment record for that ticket number.
        assertEquals("Barrier out of order", payed.get("reason").getAsString());
    }

    @Test
    public void aPrePaidTicketIsPaidUntilTheChosenTime() {
        ShiftFragment shiftScreen = openShift();
        shiftScreen.getView().findViewById(R.id.prepaid_ticket_button).performClick();
        PrePaidTicketFragment prePaid = screen(PrePaidTicketFragment.class);
        StandIn.waitFor("the calendar", () -> prePaid.findChild(R.id.child_frame) != null);
        // Tomorrow from the current clock; pickDay moves the grid when that falls in the next
        // month.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        View calendar = ((Fragment) prePaid.findChild(R.id.child_frame)).getView();
        pickDay(calendar, tomorrow);
        pickTime(calendar, 1, 0);
        prePaid.getView().findViewById(R.id.ok_button).performClick();
        // Confirming returns to the shift screen, and the next scan is paid up to the chosen time.
        screen(ShiftFragment.class);
        PaymentFragment payment = scan("100000000002");
        PaymentPaidFragment paid = pay(payment, true);
        StandIn.waitFor("the payment", () -> shift().get("prepayedTicket").getAsInt() == 1);
        // Rebuilds the chosen time exactly: tomorrow at 01:00:00.000.
        tomorrow.set(Calendar.HOUR_OF_DAY, 1);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // 15 × 60 000 = 900 000 ms; paidUntil is the chosen time plus this, so 01:00 is stored as
        // 01:15.
        long grace = 15 * 60_000;
        assertEquals(tomorrow.getTimeInMillis() + grace,
                server.data().find("transientCards", "identifier", "100000000002").get("paidUntil").getAsLong());
        // The message's last line shows the chosen time without the 15 minutes.
        assertTrue(text(paid.getView(), R.id.message).endsWith("\n" + PaymentPresenter.getFormattedDate(tomorrow.getTimeInMillis())));
        // Done: back to the shift screen out of pre-paid mode.
        paid.getView().findViewById(R.id.back_button).performClick();
        // The lost ticket button shown again means the shift screen is out of pre-paid mode.
        assertEquals(View.VISIBLE, screen(ShiftFragment.class).getView().findViewById(R.id.lost_ticket_button).getVisibility());
    }

    @Test
    public void paysByCardAfterShowingTheTicketDetails() {
        openShift();
        PaymentFragment payment = scan("100000000007");
        step(payment, PaymentInfoFragment.class);
        // The details button is found through the activity, not through the child step.
        cashier.findViewById(R.id.info_payment_btn).performClick();
        View details = screen(PaymentDetailsFragment.class).requireView();
        assertNotNull(withText(details, "100000000007"));
        // The duration is shown as the hour count followed by the localized hours label.
        assertNotNull(withText(details, "7 " + local(R.string.payment_hours)));
        assertNotNull(withText(details, "Central hourly"));
        // left_btn leaves the details and returns to the payment screen.
        details.findViewById(R.id.left_btn).performClick();

        payment = screen(PaymentFragment.class);
        PaymentPaidFragment paid = pay(payment, true);
        StandIn.waitFor("the payment", () -> shift().get("totalCcPaid").getAsInt() == 1);
        assertEquals(17.5, shift().get("ccAmountCollected").getAsDouble(), 0.001);
        // The card payment leaves the cash counter untouched.
        assertEquals(0, shift().get("totalCashPaid").getAsInt());
        // The paid message carries "15" with the localized minutes label.
        assertTrue(text(paid.getView(), R.id.message).contains("15 (" + local(R.string.payment_minutes) + ")"));
    }

    @Test
    @Config(instrumentedPackages = "com.jalvovan.handler")
    public void theCustomerDisplayWelcomesShowsTheAmountAndSaysGoodbye() {
        // Needs the built-in printer and display of a desktop model, read when the printer
        // handler's class loads: this test runs in a class loader of its own.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "T2mini");
        // With no port preference left, receipts are checked in StandInWoyouService.PRINTED
        // instead of PRINTED_JOBS.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("pref_key_port_name").commit();
        // Binds the woyou service action to a StandInWoyouService instance, whose LCD and PRINTED
        // lists the assertions read.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService"),
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.PrinterService"), new StandInWoyouService());
        // Both lists are static and cleared here so only this test's lines count.
        StandInWoyouService.LCD.clear();
        StandInWoyouService.PRINTED.clear();
        openShift();
        StandIn.waitFor("the welcome", () -> StandInWoyouService.LCD.contains(local(R.string.printer_welcome)));
        PaymentFragment payment = scan("100000000001");
        step(payment, PaymentInfoFragment.class);
        // Each display entry is the printer_to_pay label, a newline, then the amount.
        StandIn.waitFor("the amount", () -> StandInWoyouService.LCD.contains(local(R.string.printer_to_pay) + "\n7.50 EUR"));
        readVoucher("V-1000");
        // The voucher takes 7.50 down to 2.50, and the display follows.
        StandIn.waitFor("the amount less the voucher", () -> StandInWoyouService.LCD.contains(local(R.string.printer_to_pay) + "\n2.50 EUR"));
        PaymentPaidFragment paid = pay(payment, false);
        // The goodbye must be the last display entry, not just any entry.
        StandIn.waitFor("the goodbye", () -> StandInWoyouService.LCD.get(StandInWoyouService.LCD.size() - 1).equals(local(R.string.printer_goodbye)));
        paid.getView().findViewById(R.id.print_receipt).performClick();
        okOnLatestDialog(R.id.action);
        // PRINTED entries are joined before the receipt line is searched for.
        StandIn.waitFor("the receipt", () -> String.join("", StandInWoyouService.PRINTED).contains("Paid 2.50 EUR cash"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void cancellingAPaymentVoidsItsTransactionAndGivesTheVoucherBack() {
        openShift();
        PaymentFragment payment = scan("100000000001");
        readVoucher("V-1000");
        StandIn.waitFor("the voucher", () -> shift().get("voucherUsed").getAsInt() == 1);

        // Cancel, then confirm in the dialog with action_btn.
        step(payment, PaymentInfoFragment.class).getView().findViewById(R.id.cancel_button).performClick();
        okOnLatestDialog(R.id.action_btn);
        screen(ShiftFragment.class);
        // Cancelling voids the transaction, takes the voucher count back to 0 and marks the
        // voucher unused.
        assertEquals("void", transaction("100000000001").get("status").getAsString());
        assertEquals(0, shift().get("voucherUsed").getAsInt());
        assertEquals(false, server.data().find("vouchers", "voucherNumber", "V-1000").get("used").getAsBoolean());
    }

    @Test
    public void ticketsThatCannotBePaidShowWhy() {
        openShift();
        // A code the app does not accept as a ticket lands on the message step.
        PaymentFragment payment = scan("123");
        View message = step(payment, PaymentMessageFragment.class).getView();
        assertEquals(local(R.string.payment_wrong_code_ticket), text(message, R.id.message));
        // Back plus confirmation returns to the shift screen.
        cashier.onBackPressed();
        okOnLatestDialog(R.id.action_btn);
        screen(ShiftFragment.class);

        // Paid ten minutes ahead: nothing to pay, the time to exit is shown.
        payment = scan("100000000003");
        // The message shows "15" with the localized minutes label, and no transient payment is
        // counted.
        message = step(payment, PaymentMessageFragment.class).getView();
        assertTrue(text(message, R.id.message).contains("15 (" + local(R.string.payment_minutes) + ")"));
        assertEquals(0, shift().get("transientPaid").getAsInt());
        // A voucher read now finds no voucher panel on screen and is let go.
        BCScannerDispatcher.getInstance().dispatchServerMessageHandler("V-1000\r\n".getBytes(StandardCharsets.UTF_8));
        // The condition holds at once; this only gives the read a settling point before the
        // checks.
        StandIn.waitFor("the scan", () -> true);
        assertTrue(payment.findChild(R.id.child_frame) instanceof PaymentMessageFragment);
        assertEquals(0, shift().get("voucherUsed").getAsInt());
    }

    @Test
    public void aVoucherIsTakenOnceAndAUsedOneIsRefused() {
        openShift();
        PaymentFragment payment = scan("100000000007");
        // The same code is read twice in a row.
        for (String code : new String[]{"V-1000", "V-1000"})
            readVoucher(code);
        View message = step(payment, PaymentMessageFragment.class).getView();
        // After the second read the message step shows payment_voucher_added, yet the counter
        // stays 1: the repeat is not counted.
        assertEquals(local(R.string.payment_voucher_added), text(message, R.id.message));
        assertEquals(1, shift().get("voucherUsed").getAsInt());

        // Back from the message returns to the info step without a confirmation dialog.
        cashier.onBackPressed();
        step(payment, PaymentInfoFragment.class);
        readVoucher("V-9999"); // used on another ticket
        message = step(payment, PaymentMessageFragment.class).getView();
        assertEquals(local(R.string.payment_voucher_added), text(message, R.id.message));
        // The counter stays 1 after the third read.
        assertEquals(1, shift().get("voucherUsed").getAsInt());
    }

    @Test
    public void theLastReceiptNeedsAPaymentInTheShift() {
        ShiftFragment shiftScreen = openShift();
        // Print is pressed before any payment in this shift.
        shiftScreen.getView().findViewById(R.id.print_button).performClick();
        StandIn.waitFor("the message", () -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), local(R.string.printer_noReceiptAvailable)) != null);
        // An empty string means no job reached the port at all.
        assertEquals("", printed());
    }

    @Test
    public void aLostTicketIsNotPaidWithoutAPrinter() {
        // The port preference is removed before openShift, so the app has no receipt printer
        // configured.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("pref_key_port_name").commit();
        ShiftFragment shiftScreen = openShift();
        shiftScreen.getView().findViewById(R.id.lost_ticket_button).performClick();
        PaymentFragment payment = screen(PaymentFragment.class);
        View info = step(payment, PaymentInfoFragment.class).getView();
        // The lost ticket still reaches the info step with no printer.
        assertTrue(payment.findChild(R.id.child_frame) instanceof PaymentInfoFragment);
        info.findViewById(R.id.ok_button).performClick();
        // The selector's ok is pressed without choosing cash or card.
        step(payment, PaymentSelectorFragment.class).getView().findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the printer message", () -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                local(R.string.printer_error_notConnected)) != null);
        // The printer message appears and the ticket is not counted as paid.
        assertEquals(0, shift().get("transientPaid").getAsInt());
    }

    @Test
    public void aManualTicketStartsInThePastAndAPrePaidOneEndsInTheFuture() {
        ShiftFragment shiftScreen = openShift();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        shiftScreen.getView().findViewById(R.id.manual_ticket_button).performClick();
        ManualTicketFragment manual = screen(ManualTicketFragment.class);
        StandIn.waitFor("the calendar", () -> manual.findChild(R.id.child_frame) != null);
        // The manual ticket gets tomorrow as its day, a date after now.
        pickDay(((Fragment) manual.findChild(R.id.child_frame)).getView(), tomorrow);
        manual.getView().findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the message", () -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                local(R.string.calendar_error_selectDateBeforeCurrentTime)) != null);
        // The error dialog is dismissed, then back leaves the manual ticket screen.
        ShadowDialog.getLatestDialog().dismiss();
        cashier.onBackPressed();

        screen(ShiftFragment.class).getView().findViewById(R.id.prepaid_ticket_button).performClick();
        PrePaidTicketFragment prePaid = screen(PrePaidTicketFragment.class);
        StandIn.waitFor("the calendar", () -> prePaid.findChild(R.id.child_frame) != null);
        // The pre-paid ticket gets today at 00:00, a time already past.
        pickTime(((Fragment) prePaid.findChild(R.id.child_frame)).getView(), 0, 0);
        prePaid.getView().findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the message", () -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                local(R.string.calendar_error_selectDateAfterCurrentTime)) != null);
        // The error keeps the user on the pre-paid screen.
        assertTrue(current() instanceof PrePaidTicketFragment);
        // Neither refused entry created any transaction on the server.
        assertEquals(0, server.data().where("cashierTransactions", t -> true).size());
    }
}
