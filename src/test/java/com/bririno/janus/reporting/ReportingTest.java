package com.bririno.janus.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

/** Reports: create one and view its PDF (R1), stored reports (R2), behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    private MenuActivity start() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        // the user allowed the app to use the storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("mobile", true)).setup().get();
        StandIn.waitFor("the dashboard", () -> find(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.create_report")) != null);
        return menu;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown text view whose text (less a mandatory mark) starts with the given text. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().replace(" * ", "").startsWith(text) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** Clicks the view showing the text, or the nearest of its parents that takes clicks. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View content(MenuActivity menu) {
        return Utils.getCurrentFragment(menu).getView();
    }

    @Test
    public void createsAReportOfAGroupsTemplateAndShowsItsPdf() throws Exception {
        MenuActivity menu = start();
        click(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.create_report"));
        StandIn.waitFor("the report groups", () -> Utils.getCurrentFragment(menu) instanceof Reporting);
        ComboBox groups = content(menu).findViewById(R.id.selector);
        // the favourites come first, then the server's groups
        assertEquals(server.data().list("reportGroups").size() + 1, groups.getAdapter().getCount());
        groups.getPicker().performClick();
        shadowOf(groups.getListView()).performItemClick(1);
        StandIn.waitFor("the templates", () -> find(content(menu), "Daily occupancy") != null);
        click(content(menu), "Daily occupancy");
        StandIn.waitFor("the parameters", () -> Utils.getCurrentFragment(menu) instanceof GenerateReport);

        // dates from the picker (today), a parking and then one of its areas
        click(content(menu), "From");
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        click(content(menu), "To");
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        click(content(menu), "Central Garage");
        StandIn.waitFor("the parking's areas", () -> find(content(menu), "Level -1") != null);
        click(content(menu), "Level -1");

        content(menu).findViewById(R.id.generate_report_button).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.ok).performClick();
        StandIn.waitFor("the report", () -> Utils.getCurrentFragment(menu) instanceof ReportingShowPdf);

        String pdf = new String(Files.readAllBytes(new File(AsyncGenerateReport.PDF_REPORT).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.contains("Template: /reports/occupancy/daily_occupancy"));
        assertTrue(pdf, pdf.contains("Parking [PARKING]: Central Garage \\(10\\)"));
        assertTrue(pdf, pdf.contains("Area [AREA]: Level -1 \\(11\\)"));
        assertEquals(1, server.data().list("generatedReports").size());
        // the viewer stand-in renders nothing here: the app says so
        assertEquals("Invalid PDF file", ShadowToast.getTextOfLatestToast());
        assertEquals("Occupancy > Daily occupancy", ((TextView) content(menu).findViewById(R.id.bread_crump)).getText().toString());
    }

    private static ListView reportList(MenuActivity menu) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) content(menu).findViewById(R.id.pullListVeiw)).getRefreshableView();
    }

    /** The stored reports shown (the list's own adapter, without the pull-to-refresh rows). */
    private static com.bririno.janus.adapters.ReportListAdapter reports(MenuActivity menu) {
        return (com.bririno.janus.adapters.ReportListAdapter) ((android.widget.HeaderViewListAdapter) reportList(menu).getAdapter()).getWrappedAdapter();
    }

    private static void openReport(MenuActivity menu, String fileName) {
        ListView list = reportList(menu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.bririno.janus.model.Report && fileName.equals(((com.bririno.janus.model.Report) item).getFileName())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no stored report " + fileName);
    }

    private RepositoryFragment openStoredReports(MenuActivity menu) {
        click(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.repository"));
        StandIn.waitFor("the stored reports", () -> Utils.getCurrentFragment(menu) instanceof RepositoryFragment
                && reports(menu).getCount() > 0);
        return (RepositoryFragment) Utils.getCurrentFragment(menu);
    }

    @Test
    public void storedReportIsDownloadedViewedAndDeleted() throws Exception {
        MenuActivity menu = start();
        openStoredReports(menu);
        assertEquals(server.data().list("storedReports").size(), reports(menu).getCount());

        // the nightly "Daily occupancy" report
        openReport(menu, "daily_occupancy_1.pdf");
        Dialog details = ShadowDialog.getLatestDialog();
        assertNotNull(find(details.getWindow().getDecorView(), "daily_occupancy_1.pdf"));
        details.findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the report", () -> Utils.getCurrentFragment(menu) instanceof ReportingShowPdf);
        File saved = new File(menu.getFilesDir(), "Janus/stored/daily_occupancy_1.pdf");
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.contains("Template: /reports/occupancy/daily_occupancy"));
        assertTrue(menu.getSharedPreferences("Preferences", 0).getString("stored_reports", "").contains("daily_occupancy_1.pdf"));

        // from the viewer's details the local copy is deleted, and the list shows it remote again
        content(menu).findViewById(R.id.open_popup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        StandIn.waitFor("the list", () -> Utils.getCurrentFragment(menu) instanceof RepositoryFragment);
        assertTrue(!saved.exists());
        assertTrue(!menu.getSharedPreferences("Preferences", 0).getString("stored_reports", "").contains("daily_occupancy_1.pdf"));
    }
}
