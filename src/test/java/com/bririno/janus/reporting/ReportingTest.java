/*
 * Robolectric tests that drive the menu activity through report creation, stored reports,
 * favourites, filtering and sharing, then check the outcome in the server's data lists, written
 * files, shared preferences, dialogs and the current fragment. Most tests begin with start, which
 * fills the server field the assertions read, logs in and opens the licensed main screen.
 * Navigation goes through find and click: find matches a shown text view by text prefix, click
 * climbs to a parent with a click listener, and idle then runs the main looper's queued work
 * before the next step. The after-hook stops whichever server a test left in the field.
 */
package com.bririno.janus.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.AsyncGenerateReport;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.faac.jms.R;
import com.faac.jms.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

/** Reports: create one and view its PDF, stored reports, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    /**
     * Set by start or directly by a test, read through data() by the assertions, and stopped in
     * stopServer.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        // Stays null when a test fails before starting the server, so the hook must not
        // dereference it unconditionally.
        if (server != null)
            server.stop();
    }

    private MenuActivity start() throws Exception {
        // Kept in the field before anything else can fail, so stopServer still stops it if a later
        // step throws.
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        // the user allowed the app to use the storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only after login and the storage grant is the main screen opened, so it starts with both
        // in place.
        MenuActivity menu = StandIn.licensedMainScreen();
        // The button text comes from LocalizationManager rather than a literal, so the wait
        // follows whatever language the app has loaded.
        StandIn.waitFor("the dashboard", () -> find(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.create_report")) != null);
        return menu;
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so work a click posts has happened
        // before the test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown text view whose text (less a mandatory mark) starts with the given text. */
    static TextView find(View root, String text) {
        // Pre-order, depth-first check: removing " * " lets a mandatory row such as "From * "
        // still match "From", and isShown skips views that are hidden themselves or under a hidden
        // ancestor.
        if (root instanceof TextView && ((TextView) root).getText().toString().replace(" * ", "").startsWith(text) && root.isShown())
            return (TextView) root;
        // Children are searched in index order, so with two matches the earlier child in the tree
        // wins.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        // Null means no shown text view starts with the text; callers use this both to wait for a
        // view and to assert one is gone.
        return null;
    }

    /** Clicks the view showing the text, or the nearest of its parents that takes clicks. */
    static void click(View root, String text) {
        // The found view is often a label inside a row whose container holds the listener, hence
        // the climb below.
        View v = find(root, text);
        // Fails with the missing text in the message rather than with a null dereference in the
        // loop.
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        // Idles so the screen the click leads to is already in place when the caller continues.
        idle();
    }

    /**
     * Lookups go through the current fragment's root so a view with the same id on a screen
     * further back is not found.
     */
    private static View content(MenuActivity menu) {
        return Utils.getCurrentFragment(menu).getView();
    }

    /** The report creation screen with the templates of the group at the given place (0: favourites). */
    private static Reporting openGroup(MenuActivity menu, int group) {
        // The dashboard is only clicked from outside the report screen, so a test already there
        // can call this again to switch group.
        if (!(Utils.getCurrentFragment(menu) instanceof Reporting)) {
            click(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.create_report"));
            StandIn.waitFor("the report groups", () -> Utils.getCurrentFragment(menu) instanceof Reporting);
        }
        // The group selector is a ComboBox; opening its picker makes its ListView hold rows that
        // can be clicked.
        ComboBox groups = content(menu).findViewById(R.id.selector);
        groups.getPicker().performClick();
        ListView list = groups.getListView();
        // Scrolls the wanted row into the laid-out range; a ListView only has child views for
        // visible rows.
        list.setSelection(group);
        idle();
        // Adapter position minus first visible position gives the child index, e.g. group 2 with
        // row 0 first visible is child 2; the position and its id are passed as a real tap would.
        list.performItemClick(list.getChildAt(group - list.getFirstVisiblePosition()), group, list.getItemIdAtPosition(group));
        idle();
        // Still the Reporting fragment, now listing the chosen group's templates.
        return (Reporting) Utils.getCurrentFragment(menu);
    }

    /**
     * The template list loads after the group is chosen, so its row is waited for before being
     * clicked.
     */
    private static GenerateReport openTemplate(MenuActivity menu, int group, String template) {
        openGroup(menu, group);
        StandIn.waitFor("the templates", () -> find(content(menu), template) != null);
        click(content(menu), template);
        // Clicking a template replaces the screen with GenerateReport, the parameters form the
        // caller fills in.
        StandIn.waitFor("the parameters", () -> Utils.getCurrentFragment(menu) instanceof GenerateReport);
        return (GenerateReport) Utils.getCurrentFragment(menu);
    }

    /** Picks the value the picker dialog of a date / time parameter proposes. */
    private static Dialog pick(MenuActivity menu, String parameter) {
        // Clicking the parameter's row opens its picker dialog, which becomes the latest dialog.
        click(content(menu), parameter);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The action button accepts the value the picker proposes without touching the calendar or
        // clock.
        picker.findViewById(R.id.action).performClick();
        // Returned so a test can check which of the date and time pickers the dialog shows.
        return picker;
    }

    /**
     * Native graphics mode makes draw() produce real pixels, which the pixel count at the end
     * reads.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the page drawn
    public void createsAReportOfAGroupsTemplateAndShowsItsPdf() throws Exception {
        MenuActivity menu = start();
        click(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.create_report"));
        StandIn.waitFor("the report groups", () -> Utils.getCurrentFragment(menu) instanceof Reporting);
        ComboBox groups = content(menu).findViewById(R.id.selector);
        // the favourites come first, then the server's groups
        assertEquals(server.data().list("reportGroups").size() + 1, groups.getAdapter().getCount());
        groups.getPicker().performClick();
        // Position 1 is the first of the server's groups, the one holding "Daily occupancy".
        shadowOf(groups.getListView()).performItemClick(1);
        StandIn.waitFor("the templates", () -> find(content(menu), "Daily occupancy") != null);
        click(content(menu), "Daily occupancy");
        StandIn.waitFor("the parameters", () -> Utils.getCurrentFragment(menu) instanceof GenerateReport);

        // dates from the picker (today), a parking and then one of its areas
        click(content(menu), "From");
        // The date parameters take the picker's proposed value, as pick does.
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        click(content(menu), "To");
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        click(content(menu), "Central Garage");
        // The areas depend on the chosen parking, so they appear only after "Central Garage" is
        // selected.
        StandIn.waitFor("the parking's areas", () -> find(content(menu), "Level -1") != null);
        click(content(menu), "Level -1");

        content(menu).findViewById(R.id.generate_report_button).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The ok button of the choice dialog generates now, leading to the viewer; the background
        // test presses cancel instead.
        choice.findViewById(R.id.ok).performClick();
        StandIn.waitFor("the report", () -> Utils.getCurrentFragment(menu) instanceof ReportingShowPdf);

        // ISO-8859-1 maps each byte to one char, so the PDF's raw bytes can be searched as text.
        String pdf = new String(Files.readAllBytes(new File(AsyncGenerateReport.PDF_REPORT).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.contains("Template: /reports/occupancy/daily_occupancy"));
        // In PDF string syntax parentheses inside text are escaped with a backslash, so the Java
        // literal matches a "\(" and "\)" pair in the file.
        assertTrue(pdf, pdf.contains("Parking [PARKING]: Central Garage \\(10\\)"));
        assertTrue(pdf, pdf.contains("Area [AREA]: Level -1 \\(11\\)"));
        // Exactly one entry shows a single request reached the server for this one generation.
        assertEquals(1, server.data().list("generatedReports").size());
        // the viewer shows the page: white paper with the report's dark text on the grey
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // StandIn.all returns the PagesView instances in the screen; the first one is drawn into a
        // bitmap of its own size.
        View pages = StandIn.all(content(menu), cx.hell.android.lib.pagesview.PagesView.class).get(0);
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        pages.draw(new android.graphics.Canvas(shown));
        // Only the red channel is counted: 255 counts as white paper, below 128 as dark text, and
        // anything between counts as neither.
        int white = 0, dark = 0;
        for (int y = 0; y < shown.getHeight(); y++)
            for (int x = 0; x < shown.getWidth(); x++) {
                int red = android.graphics.Color.red(shown.getPixel(x, y));
                white += red == 255 ? 1 : 0;
                dark += red < 128 ? 1 : 0;
            }
        // More white than dark shows a page is drawn, and at least one dark pixel shows text on
        // it; a blank view fails the second test.
        assertTrue(white + " white, " + dark + " dark", white > dark && dark > 0);
        // The breadcrumb joins the group name and the template name with " > ".
        assertEquals("Occupancy > Daily occupancy", ((TextView) content(menu).findViewById(R.id.bread_crump)).getText().toString());
    }

    @Test
    public void reportScreenSurvivesGoingToTheBackground() throws Exception {
        MenuActivity menu = start();
        click(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.create_report"));
        StandIn.waitFor("the report groups", () -> Utils.getCurrentFragment(menu) instanceof Reporting);
        // the user presses Home: the app saves the screen's state without crashing, and the screen stays
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(menu, new Bundle());
        assertTrue(Utils.getCurrentFragment(menu) instanceof Reporting);
        assertNotNull(content(menu).findViewById(R.id.selector));
    }

    private static ListView reportList(MenuActivity menu) {
        // The pull-to-refresh widget wraps a plain ListView, whose adapter and item clicks the
        // helpers below use.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) content(menu).findViewById(R.id.pullListVeiw)).getRefreshableView();
    }

    /** The stored reports shown (the list's own adapter, without the pull-to-refresh rows). */
    private static com.bririno.janus.adapters.ReportListAdapter reports(MenuActivity menu) {
        // The inner ListView wraps its adapter in a HeaderViewListAdapter; unwrapping gives counts
        // without the pull-to-refresh rows.
        return (com.bririno.janus.adapters.ReportListAdapter) ((android.widget.HeaderViewListAdapter) reportList(menu).getAdapter()).getWrappedAdapter();
    }

    private static void openReport(MenuActivity menu, String fileName) {
        ListView list = reportList(menu);
        // The loop walks the wrapped adapter, header rows included, so index i is the position
        // performItemClick expects.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Report items are compared by file name; header rows fail the instanceof check.
            if (item instanceof com.bririno.janus.model.Report && fileName.equals(((com.bririno.janus.model.Report) item).getFileName())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        // Reached only if no row holds the file, which ends the test with its name.
        throw new AssertionError("no stored report " + fileName);
    }

    private RepositoryFragment openStoredReports(MenuActivity menu) {
        click(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.repository"));
        // The fragment appears before its list is loaded, so the wait also needs at least one
        // report; a count read earlier would be 0.
        StandIn.waitFor("the stored reports", () -> Utils.getCurrentFragment(menu) instanceof RepositoryFragment
                && reports(menu).getCount() > 0);
        return (RepositoryFragment) Utils.getCurrentFragment(menu);
    }

    @Test
    public void storedReportIsDownloadedViewedAndDeleted() throws Exception {
        MenuActivity menu = start();
        openStoredReports(menu);
        // Each stored report on the server is one row when the list first loads.
        assertEquals(server.data().list("storedReports").size(), reports(menu).getCount());

        // the nightly "Daily occupancy" report
        openReport(menu, "daily_occupancy_1.pdf");
        // Clicking a remote report opens a details dialog naming its file before anything is
        // downloaded.
        Dialog details = ShadowDialog.getLatestDialog();
        assertNotNull(find(details.getWindow().getDecorView(), "daily_occupancy_1.pdf"));
        // Confirming downloads the file and opens it in the viewer.
        details.findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the report", () -> Utils.getCurrentFragment(menu) instanceof ReportingShowPdf);
        // The download lands in the app's files directory under Janus/stored, named as on the
        // server.
        File saved = new File(menu.getFilesDir(), "Janus/stored/daily_occupancy_1.pdf");
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.contains("Template: /reports/occupancy/daily_occupancy"));
        // The "stored_reports" preference records which files are kept locally.
        assertTrue(menu.getSharedPreferences("Preferences", 0).getString("stored_reports", "").contains("daily_occupancy_1.pdf"));

        // from the viewer's details the local copy is deleted, and the list shows it remote again
        content(menu).findViewById(R.id.open_popup).performClick();
        // Confirming the viewer's details dialog deletes the local copy and returns to the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the list", () -> Utils.getCurrentFragment(menu) instanceof RepositoryFragment);
        assertTrue(!saved.exists());
        // Deletion removes both the file and its name from the preference.
        assertTrue(!menu.getSharedPreferences("Preferences", 0).getString("stored_reports", "").contains("daily_occupancy_1.pdf"));
    }

    @Test
    public void reportIsRequestedInTheBackground() throws Exception {
        MenuActivity menu = start();
        // Taken before the request, both to wait for exactly one more entry and to index the new
        // one.
        int stored = server.data().list("storedReports").size();
        // Group 2 is the second server group, where "Revenue by device" is listed.
        openTemplate(menu, 2, "Revenue by device");
        // a date and time parameter: its picker has the calendar and the time
        Dialog picker = pick(menu, "From");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.date_picker).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.time_picker).getVisibility());
        pick(menu, "To");
        click(content(menu), "Cash");

        content(menu).findViewById(R.id.generate_report_button).performClick();
        // Cancel in the choice dialog sends the request to run in the background instead of
        // opening the viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        StandIn.waitFor("the request", () -> server.data().list("storedReports").size() == stored + 1);
        // The new entry is appended, so it sits at the old count.
        com.google.gson.JsonObject report = server.data().list("storedReports").get(stored).getAsJsonObject();
        assertEquals("Revenue by device", report.get("reportName").getAsString());
        com.google.gson.JsonObject parameters = report.getAsJsonObject("parameters");
        assertEquals("cash", parameters.get("PAYMENT_TYPE").getAsString());
        // The date goes to the server as digits only.
        assertTrue(parameters.get("DATE_FROM").getAsString().matches("\\d+"));
        String done = LocalizationManager.getLocalizedValue(menu, "generic.done");
        // The reply is shown in a dialog holding the localized "done" text.
        StandIn.waitFor("the answer", () -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), done) != null);
    }

    @Test
    public void missingMandatoryValueStopsTheReport() throws Exception {
        MenuActivity menu = start();
        // Group 1 is the first server group, where "Daily occupancy" is listed.
        openTemplate(menu, 1, "Daily occupancy");
        // a date parameter: its picker has no time
        assertEquals(View.GONE, pick(menu, "From").findViewById(R.id.time_picker).getVisibility());
        // "To" is left empty, so a mandatory value is missing when generation is asked for.
        click(content(menu), "Central Garage");
        content(menu).findViewById(R.id.generate_report_button).performClick();
        String warning = LocalizationManager.getLocalizedValue(menu, "reporting.popup_complete_all_fields");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), warning));
        // Idles so any request the click might post would have run before the server's list is
        // checked.
        idle();
        assertEquals(0, server.data().list("generatedReports").size());
    }

    @Test
    public void templatesAreSearchedAndStarredAsFavourites() throws Exception {
        MenuActivity menu = start();
        openGroup(menu, 1);
        StandIn.waitFor("the templates", () -> find(content(menu), "Daily occupancy") != null);
        ((TextView) content(menu).findViewById(R.id.reporting_search)).setText("peak");
        idle();
        assertNotNull(find(content(menu), "Peak hours"));
        assertEquals(null, find(content(menu), "Daily occupancy"));

        // the star of "Peak hours" puts it in the user's favourites on the server and in the first group
        View template = (View) find(content(menu), "Peak hours").getParent();
        template.findViewById(R.id.notFavoriteIcon).performClick();
        // The filled star replacing the empty one is the sign the server accepted the favourite.
        StandIn.waitFor("the favourite", () -> template.findViewById(R.id.favoriteIcon).isShown());
        assertTrue(server.data().list("favourites").toString().contains("/reports/occupancy/peak_hours"));
        ((TextView) content(menu).findViewById(R.id.reporting_search)).setText("");
        openGroup(menu, 0);
        StandIn.waitFor("the favourites", () -> find(content(menu), "Peak hours") != null
                && find(content(menu), "Daily occupancy") == null);

        // with the server gone the favourites can't be read: the user is told and none are listed
        server.stop();
        // Reopening the favourites forces a new read, which fails with the server stopped.
        openGroup(menu, 0);
        String error = LocalizationManager.getLocalizedValue(menu, "generic.error");
        StandIn.waitFor("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), error) != null);
        assertEquals(null, find(content(menu), "Peak hours"));
    }

    @Test
    public void noReportWhenStorageIsRefusedOrTheServerFails() throws Exception {
        // Unlike start, no storage permission is granted here, so generating makes the app ask for
        // it.
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        MenuActivity menu = StandIn.licensedMainScreen();
        openTemplate(menu, 1, "Peak hours");
        pick(menu, "Day");

        // the app asks for the storage and the user refuses
        content(menu).findViewById(R.id.generate_report_button).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.ok).performClick();
        idle();
        // The permission request runs through a fragment found by this tag; its result is
        // delivered below by hand.
        android.support.v4.app.Fragment request = menu.getSupportFragmentManager().findFragmentByTag("com.bririno.permissionmanager.request");
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request names both storage permissions in this order.
        assertEquals(java.util.Arrays.asList(storage), java.util.Arrays.asList(shadowOf(menu).getLastRequestedPermission().requestedPermissions));
        // 4321 is passed as the request code with both permissions denied, as the system would
        // report a refusal.
        request.onRequestPermissionsResult(4321, storage, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();
        // A refusal closes the choice dialog and shows the denied message instead.
        assertTrue(!choice.isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, R.string.permission_deniedMessage)));
        assertEquals(0, server.data().list("generatedReports").size());

        // allowed, but the server is gone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        server.stop();
        content(menu).findViewById(R.id.generate_report_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        String error = LocalizationManager.getLocalizedValue(menu, "reporting.error_creating_report");
        StandIn.waitFor("the error", () -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), error) != null);
        // A failed generation leaves the user on the parameters screen.
        assertTrue(Utils.getCurrentFragment(menu) instanceof GenerateReport);
    }

    /** A finger pulling the list up from its end. */
    public static void pullUp(View view) {
        // The finger starts at the middle of the width and three quarters of the height, e.g. 1500
        // on a 2000 px tall view, and moves 300 px up to 1200.
        float x = view.getWidth() / 2f, y = view.getHeight() * 3 / 4f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down, move and up at 0, 50 and 100 ms make one continuous drag.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y - 300, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")  // a screen the whole first page fits on
    public void storedReportsArePagedAndFiltered() throws Exception {
        MenuActivity menu = start();
        com.google.gson.JsonArray stored = storeDailyOccupancies();
        openStoredReports(menu);
        // The 25 added copies make the server hold more than one page, and only the first 20 rows
        // load.
        assertEquals(20, reports(menu).getCount());

        // pulling at the end of the list brings the next page
        pullUp(content(menu).findViewById(R.id.pullListVeiw));
        // After the pull every report on the server is listed.
        StandIn.waitFor("the next page", () -> reports(menu).getCount() == stored.size());

        // the filters panel asks the server for one report name
        filterByReportName(menu, "Revenue");
        StandIn.waitFor("the filtered list", () -> reports(menu).getCount() == 1);
        assertEquals("Revenue by device", ((com.bririno.janus.model.Report) reports(menu).getItem(0)).getReportName());
    }

    @Test
    public void theFiltersFindAReportOnAPageNotLoadedYet() throws Exception {
        MenuActivity menu = start();
        storeDailyOccupancies();
        openStoredReports(menu);
        // the oldest report is on the second page: only the server's filtering finds it
        filterByReportName(menu, "Revenue by");
        StandIn.waitFor("the filtered list", () -> reports(menu).getCount() == 1);
        assertEquals("Revenue by device", ((com.bririno.janus.model.Report) reports(menu).getItem(0)).getReportName());
    }

    /** Stores 25 more copies of the first report, which are newer than the revenue report. */
    private com.google.gson.JsonArray storeDailyOccupancies() {
        // The copies are added to the array returned by server.data().list, the one the server
        // answers from in this test.
        com.google.gson.JsonArray stored = server.data().list("storedReports");
        for (int i = 1; i <= 25; i++) {
            // deepCopy keeps the edits below off the first report itself.
            com.google.gson.JsonObject r = stored.get(0).getAsJsonObject().deepCopy();
            // Ids and names run from 101 to 125, e.g. daily_occupancy_101.pdf, so no copy repeats
            // another's file name.
            r.addProperty("id", 100 + i);
            r.addProperty("fileName", "daily_occupancy_" + (100 + i) + ".pdf");
            r.addProperty("url", "/stored/daily_occupancy_" + (100 + i) + ".pdf");
            stored.add(r);
        }
        return stored;
    }

    private static void filterByReportName(MenuActivity menu, String name) {
        content(menu).findViewById(R.id.btn_search).performClick();
        // Idles so the filter panel is shown and laid out before its fields are collected.
        idle();
        View form = content(menu).findViewById(R.id.form_panel);
        java.util.List<android.widget.EditText> fields = new java.util.ArrayList<>();
        // Fields are collected in tree order, so index 1 is the second text field of the form.
        collect(form, android.widget.EditText.class, fields);
        fields.get(1).setText(name);
        // The panel's ok button applies the filter.
        form.findViewById(R.id.ok_cancel_ok).performClick();
    }

    static <T extends View> void collect(View root, Class<T> type, java.util.List<T> into) {
        // The root itself is checked before its children, giving a pre-order list.
        if (type.isInstance(root))
            into.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                collect(((ViewGroup) root).getChildAt(i), type, into);
    }

    @Test
    public void downloadedReportIsSharedAndListedAsLocal() throws Exception {
        MenuActivity menu = start();
        openStoredReports(menu);
        openReport(menu, "revenue_by_device_1.pdf");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the report", () -> Utils.getCurrentFragment(menu) instanceof ReportingShowPdf);

        // The share button starts a chooser wrapping an ACTION_SEND intent.
        content(menu).findViewById(R.id.open_third_part).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The stream URI's path points at the file being shared, read here to prove it is the
        // report.
        File shared = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.ISO_8859_1).contains("Template: /reports/revenue/revenue_by_device"));

        // Going back from the viewer returns to the stored reports list.
        menu.getSupportFragmentManager().popBackStack();
        StandIn.waitFor("the list", () -> Utils.getCurrentFragment(menu) instanceof RepositoryFragment);
        // The local button limits the list to downloaded reports, so only the one just opened is
        // left.
        content(menu).findViewById(R.id.local_report_button).performClick();
        idle();
        assertEquals(1, reports(menu).getCount());
        // a local report opens straight away
        openReport(menu, "revenue_by_device_1.pdf");
        StandIn.waitFor("the report", () -> Utils.getCurrentFragment(menu) instanceof ReportingShowPdf);
    }
}
