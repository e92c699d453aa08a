/*
 * Drives the cashier screens end to end under Robolectric against a local server that is started
 * for each test: the printer search, the printing of shift reports and receipts, and the serial
 * scan engine. Every test logs in through the dashboard helper, opens a cashier screen from a
 * tile, and then checks what came out. The outputs are the PRINTED_JOBS map keyed by port name,
 * the PRINTED list of the built-in printer service, or a toast when no printer answers. setUp
 * empties both outputs and fixes the device serial before any screen opens, and tearDown closes
 * the scanner client, resets the built-in printer flag and stops the server, so static state does
 * not carry from one test into the next.
 */
package com.bririno.cashier.view.printer;

import static com.faac.jms.StandIn.dialogMessage;
import static com.faac.jms.StandIn.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.cashier.view.CashierDashboardActivity;
import com.bririno.cashier.view.payment.PaymentFragment;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvovan.handler.PrinterDataHandler;
import com.starmicronics.stario.StarIOPort;
import com.talvolia.scanner.client.BCScannerClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import sun.misc.Unsafe;
import woyou.aidlservice.jiuiv5.StandInWoyouService;

/**
 * Printers (their search, and the printing of shift reports and receipts) and the serial scan
 * engine, from the cashier tiles behind the licence check. This handheld (serial HC-0001) is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * The Robolectric application, used as the context for preferences, shadows and localized
     * texts by every helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can add records through server.data() and so tearDown can stop it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(app);
        // Set before any screen opens, so the device identity the app reads is fixed for the whole
        // test.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "HC-0001");
        // Binding to this scanner action fails under Robolectric, so the app cannot connect to
        // that scanner service.
        shadowOf(app).declareActionUnbindable("com.sunmi.scanner.IScanInterface");
        // Both output collections are static and outlive a test; without clearing them, the
        // isEmpty and contains checks would see jobs from earlier tests.
        StarIOPort.PRINTED_JOBS.clear();
        StandInWoyouService.PRINTED.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Only the serial scanner test opens the client, so it is closed only when it is open.
        if (BCScannerClient.getInstance().isOpen())
            BCScannerClient.getInstance().closeClient();
        // IS_V1 is static, so it stays set after the built-in printer test unless it is put back
        // here.
        builtInPrinterModel(false);
        server.stop();
    }

    /** The search lists the Bluetooth printers; the one picked is saved and test-printed. */
    @Test
    public void searchesSelectsAndTestsAPrinter() {
        // The printer tile opens the printer search screen.
        CashierDashboardActivity cashier = tile(dashboard("cashier", "cashier123"), R.string.printer);
        ListView printers = cashier.findViewById(R.id.common_list_view);
        // The search lists two printers, and the second one, at index 1, is the one the test uses.
        StandIn.waitFor("the printers", () -> printers.getChildCount() == 2);
        assertEquals("STAR-STANDIN-2", ((TextView) printers.getChildAt(1).findViewById(R.id.model_name)).getText().toString());

        // Tapping a row opens a confirmation dialog, and its action button saves the choice as
        // "BT:" followed by the model name.
        printers.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        assertEquals("BT:STAR-STANDIN-2", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_key_port_name", null));
        // The check mark shows only once the saved port matches the row, so the test waits for it
        // rather than asserting it at once.
        StandIn.waitFor("the check mark", () -> printers.getChildAt(1).findViewById(R.id.checked_icon).getVisibility() == View.VISIBLE);

        // button_1 starts the test print, which is confirmed through the next dialog.
        cashier.findViewById(R.id.button_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        StandIn.waitFor("the printer", () -> text(R.string.printer_successful).equals(dialogMessage()));
        // Called only after the success dialog, by which time the port has at least one job.
        assertTrue(printed("BT:STAR-STANDIN-2").contains(text(R.string.test_printer)));
    }

    /** On a model with a built-in printer, the shift report goes to the built-in printer service. */
    @Test
    public void theBuiltInPrinterPrintsTheShiftReportOnItsModels() throws Exception {
        // The flag has to be on before the shift screen opens, because the handler reads it when
        // choosing the printer.
        builtInPrinterModel(true);
        // The action and package must match exactly what the app binds to; Robolectric then hands
        // back the given service object on bind.
        Intent service = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.WoyouService"), new StandInWoyouService());
        CashierDashboardActivity cashier = closedShiftOfTheHistory();

        print(cashier);
        // The service records each printed string separately, so they are joined to match the
        // report as a whole.
        String paper = String.join("", StandInWoyouService.PRINTED);
        // (?s) lets . cross newlines. The pattern needs the shift id label followed by spaces and
        // 1, a whole line of EUR, spaces and 70.5, and the cash payment count 4, all from the
        // seed's closed shift 1.
        assertTrue(paper, paper.matches("(?s).*" + text(R.string.receipt_shiftId) + " +1\n.*\nEUR +70\\.5\n.*"
                + text(R.string.receipt_nrOfCashPayments) + " +4\n.*"));
        // The report goes only to the built-in service, with no job on any Bluetooth port.
        assertTrue(StarIOPort.PRINTED_JOBS.isEmpty());
        assertEquals(text(R.string.printer_successful), dialogMessage());
    }

    /** Without a printer the report is shown on screen and the user is told no printer is there. */
    @Test
    public void withoutAPrinterTheReportIsShownInstead() {
        CashierDashboardActivity cashier = closedShiftOfTheHistory();

        print(cashier);
        // With no printer, the report text is shown in a toast whose view is a TextView.
        String shown = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        assertTrue(shown, shown.matches("(?s).*" + text(R.string.receipt_shiftId) + " +1\n.*EUR +70\\.5\n.*"));
        // Besides the toast, the dialog tells the user that no printer is connected.
        assertEquals(text(R.string.printer_error_notConnected), dialogMessage());
        assertTrue(StarIOPort.PRINTED_JOBS.isEmpty());
    }

    /** Through the handler, the shift's last receipt, as the server keeps it, is printed. */
    @Test
    public void theLastReceiptIsPrinted() {
        // The port is saved before the shift screen opens, so printing goes straight to it and no
        // search is offered.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_port_name", "BT:STAR-STANDIN-1").commit();
        CashierDashboardActivity cashier = shiftScreen();
        // The payment must carry the device's current shift id to count as that shift's receipt.
        long shiftId = Utils.getDeviceShiftId(app);
        // The \\n in Java becomes \n in the JSON, which the parser turns into a real newline in
        // the receipt.
        server.data().list("cashierPayments").add(JsonParser.parseString("{\"transactionId\":9100,\"shiftId\":" + shiftId
                + ",\"deviceId\":105,\"status\":\"applied\",\"timestamp\":" + System.currentTimeMillis()
                + ",\"receipt\":\"Ticket 100000000001\\nPaid 4.50 EUR cash\"}"));

        cashier.findViewById(R.id.print_button).performClick();
        // The job arrives asynchronously, so the test waits for the port key before reading its
        // bytes.
        StandIn.waitFor("the receipt", () -> StarIOPort.PRINTED_JOBS.containsKey("BT:STAR-STANDIN-1"));
        // The receipt is printed followed by a newline.
        assertTrue(printed("BT:STAR-STANDIN-1").contains("Ticket 100000000001\nPaid 4.50 EUR cash\n"));
    }

    /** From the shift screen, a print with no printer saved leads to the printer search; back, it prints on the one chosen. */
    @Test
    public void aPrintWithoutAPrinterLeadsToThePrinterSearch() {
        CashierDashboardActivity cashier = shiftScreen();
        long shiftId = Utils.getDeviceShiftId(app);
        // The only payment of the shift, so it is the last receipt even with timestamp 1.
        server.data().list("cashierPayments").add(JsonParser.parseString("{\"transactionId\":9100,\"shiftId\":" + shiftId
                + ",\"deviceId\":105,\"status\":\"applied\",\"timestamp\":1,\"receipt\":\"Ticket 100000000001\"}"));

        // With no port saved, printing asks whether to configure a printer instead of printing.
        cashier.findViewById(R.id.print_button).performClick();
        StandIn.waitFor("the question", () -> text(R.string.configured_printer).equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        // Confirming the question swaps the content fragment for the printer search.
        StandIn.waitFor("the printer search", () -> cashier.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchPrinterFragment);
        ListView printers = cashier.findViewById(R.id.common_list_view);
        StandIn.waitFor("the printers", () -> printers.getChildCount() == 2);

        printers.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        // Back returns to the shift screen, whose views are built again, so the test waits for
        // print_button to exist before clicking it.
        cashier.onBackPressed();
        StandIn.waitFor("the shift screen", () -> cashier.findViewById(R.id.print_button) != null);
        cashier.findViewById(R.id.print_button).performClick();
        // The chosen port is the second listed printer, so the receipt must arrive there.
        StandIn.waitFor("the receipt", () -> StarIOPort.PRINTED_JOBS.containsKey("BT:STAR-STANDIN-2"));
        assertTrue(printed("BT:STAR-STANDIN-2").contains("Ticket 100000000001"));
    }

    /** By the serial scan engine, bytes from the serial port become a ticket to pay. */
    @Test
    public void serialScannerBytesBecomeAScannedTicket() throws Exception {
        // Set before shiftScreen so the shift screen sees this model when it opens.
        ShadowBuild.setModel("Ranger");
        CashierDashboardActivity cashier = shiftScreen();
        // What BCScannerClientService.onCreate does, on a file standing for /dev/ttyMT2.
        File port = File.createTempFile("ttyMT2", null);
        // The temporary file stands in for the serial device that the client reads.
        port.deleteOnExit();
        BCScannerClient.getInstance().init(app, port.getPath(), 9600, 0);
        // The test goes on only once openClient reports 0.
        assertEquals(0, BCScannerClient.getInstance().openClient());

        cashier.findViewById(R.id.scanner_button).performClick();
        // Starting a scan sends the BARCODE_START broadcast.
        assertTrue(broadcasts().contains("talvolia.android.intent.action.BARCODE_START"));
        // The ticket number is written as ASCII bytes ended by CR LF, which the client reads as
        // one scan.
        Files.write(port.toPath(), "100000000001\r\n".getBytes(StandardCharsets.US_ASCII));
        StandIn.waitFor("the payment", () -> cashier.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PaymentFragment);
        // The payment screen receives the number without the CR LF as its "result" argument.
        assertEquals("100000000001", cashier.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getString("result"));
        // Once the scan is read, BARCODE_STOP is broadcast.
        assertTrue(broadcasts().contains("talvolia.android.intent.action.BARCODE_STOP"));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The built-in printer is chosen by model, which the handler reads once per run (a final
     * field): this stands for such a model, or for none.
     */
    private static void builtInPrinterModel(boolean on) throws Exception {
        // "robolectric" is Robolectric's default model, so false puts the model back as it was.
        ShadowBuild.setModel(on ? "V2_PRO" : "robolectric");
        // theUnsafe is read by reflection, because Unsafe.getUnsafe refuses callers that are not
        // on the boot class path.
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        Field isV1 = PrinterDataHandler.class.getDeclaredField("IS_V1");
        // IS_V1 is static final, which Field.set cannot change; writing through the static field
        // base and offset sets it directly.
        unsafe.putBoolean(unsafe.staticFieldBase(isV1), unsafe.staticFieldOffset(isV1), on);
    }

    /**
     * Logs in on the server, starts the dashboard with the mobile and cashier extras, and waits
     * for the device id, so the tiles are usable when it returns.
     */
    private MenuActivity dashboard(String user, String password) {
        StandIn.login(app, user, password);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("mobile", true).putExtra("cashier", true)).setup().get();
        StandIn.waitFor("the device check", () -> Utils.getDeviceId(app) != null);
        return menu;
    }

    /**
     * Finds the view showing the localized label and returns its parent, which is the clickable
     * tile.
     */
    private View tileView(MenuActivity menu, int label) {
        return (View) withText(menu.getWindow().getDecorView(), text(label)).getParent();
    }

    /**
     * Clicks the tile and returns the cashier activity that the dashboard started.
     */
    private CashierDashboardActivity tile(MenuActivity menu, int label) {
        tileView(menu, label).performClick();
        return StandIn.cashierScreen(StandIn.startedCashierScreen(menu));
    }

    /** A shift opened by the cashier from the cashier tile. */
    private CashierDashboardActivity shiftScreen() {
        MenuActivity menu = dashboard("cashier", "cashier123");
        tileView(menu, R.string.cashier_tile).performClick();
        // The cashier tile asks for the password before it opens the shift.
        password("cashier123");
        CashierDashboardActivity cashier = StandIn.cashierScreen(StandIn.waitForCashierScreen(menu));
        // scanner_button exists only once the shift screen is built.
        StandIn.waitFor("the shift screen", () -> cashier.findViewById(R.id.scanner_button) != null);
        return cashier;
    }

    /** The seed's closed shift 1, opened from a super cashier's shift history. */
    private CashierDashboardActivity closedShiftOfTheHistory() {
        CashierDashboardActivity cashier = tile(dashboard("admin", "admin123"), R.string.cashier_shifts_tile);
        // The super cashier is asked for the password twice: once at the tile and again at the
        // shifts button.
        password("admin123");
        cashier.findViewById(R.id.supercashier_shifts_btn).performClick();
        password("admin123");
        PullToRefreshListView all = cashier.findViewById(R.id.supercashier_shifts);
        // The list is filled asynchronously, and it has no adapter until then.
        StandIn.waitFor("all shifts", () -> all.getAdapter() != null);
        // Clicks position 1 of the inner list, then waits for the shift's info_container.
        all.getRefreshableView().performItemClick(null, 1, 1);
        StandIn.waitFor("the shift", () -> cashier.findViewById(R.id.info_container) != null);
        return cashier;
    }

    /**
     * Types into the most recent dialog and confirms it, so it must run right after the password
     * dialog opens.
     */
    private static void password(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd)).setText(password);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    /**
     * Printing sits behind generic_delete_btn. Its warning is confirmed, and then the helper waits
     * until a different dialog, the printer result, is showing.
     */
    private static void print(CashierDashboardActivity cashier) {
        cashier.findViewById(R.id.generic_delete_btn).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.action).performClick();
        StandIn.waitFor("the printer", () -> ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Decodes every job for the port as UTF-8 and joins them in order; callers first make sure the
     * port has jobs.
     */
    private static String printed(String port) {
        StringBuilder s = new StringBuilder();
        for (byte[] job : StarIOPort.PRINTED_JOBS.get(port))
            s.append(new String(job, StandardCharsets.UTF_8));
        return s.toString();
    }

    /**
     * Lists the action of every broadcast sent so far, in order.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            actions.add(intent.getAction());
        return actions;
    }

    /**
     * Looked up through LocalizationManager, so assertions match the texts of whatever language is
     * loaded.
     */
    private String text(int id) {
        return LocalizationManager.getLocalizedValue(app, id);
    }
}
