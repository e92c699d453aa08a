package com.bririno.janus.dialog;

import static com.faac.jms.StandIn.all;
import static com.faac.jms.StandIn.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.Utils;
import com.bririno.janus.content.Dashboard2;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.JournalOperation;
import com.bririno.janus.monitoring.LPRFragment;
import com.faac.jms.R;
import com.faac.jms.StandIn;
import com.google.gson.JsonElement;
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

/** Journal entries, ticket history, LPR search, plate correction and lost tickets (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class JournalTicketsTest {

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

    // ---------------------------------------------------------------- helpers

    private <F> F openTile(String labelKey, Class<F> screen) {
        return StandIn.openTile(menu, labelKey, screen);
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

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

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
        StandIn.waitFor("the plate reads", () -> !items(list).isEmpty());
        return lpr;
    }

    // ---------------------------------------------------------------- T3 LPR search

    @Test
    public void lprListsThePlateReadsAndFiltersThemByPlate() {
        LPRFragment lpr = openLpr();
        ListView list = rows(lpr.getView());
        assertEquals(plateReads(""), items(list).size());

        menu.findViewById(R.id.btn_search).performClick();
        View form = lpr.getView().findViewById(R.id.form_panel);
        all(form, EditText.class).get(0).setText("EF456");
        form.findViewById(R.id.ok_cancel_ok).performClick();

        StandIn.waitFor("the filtered reads", () -> items(list).size() == plateReads("EF456"));
        assertEquals("EF456GH", ((JournalOperation) items(list).get(0)).plate);
    }

    // ---------------------------------------------------------------- T1 journal entry

    @Test
    public void aPlateReadOpensItsJournalEntry() {
        LPRFragment lpr = openLpr();
        ListView list = rows(lpr.getView());
        int row = 0;
        while (!"EF456GH".equals(((JournalOperation) items(list).get(row)).plate))
            row++;
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof JournalDialog);
        View rowsText = dialog.findViewById(R.id.info_text);
        StandIn.waitFor("the entry's details", () -> withText(rowsText, "EF456GH") != null);
        assertNotNull(withText(rowsText, "Central Garage"));
        assertNotNull(withText(rowsText, "LPR entry"));
        android.support.v4.view.ViewPager plates = dialog.findViewById(R.id.plate_view_pager);
        StandIn.waitFor("the plate image", () -> plates.getAdapter() != null && plates.getAdapter().getCount() == 1);
    }
}
