/*
 * Drives the settings screen of a logged-in operator under Robolectric, against a StandInServer
 * started for each test and stopped after it. Each test opens a panel through openPanel, which
 * clicks the settings entry of the right sliding menu, waits for SettingsFragment and clicks one
 * row of its list. The helpers then find form items by key among the shown views, type into them,
 * press buttons and confirm the latest dialog. Assertions compare what the form shows with the
 * operator's data on the server. backToDashboard lets a test open a second panel from the
 * dashboard.
 */
package com.bririno.janus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.Dashboard2;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormItem;
import com.bririno.janus.form.GenericListItemView;
import com.bririno.janus.form.SelectCustomNewPanel;
import com.bririno.janus.form.SwitchCustom;
import com.bririno.janus.model.SipProperties;
import com.bririno.janus.sip.SipManager;
import com.faac.jms.R;
import com.faac.jms.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The settings screen: account, SIP settings and app and server info. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Row positions in the settings list; openPanel passes each one as both the adapter position
     * and the item id.
     */
    private static final int ACCOUNT = 0;
    private static final int SIP = 1;
    private static final int INFO = 2;

    private StandInServer server;
    private MenuActivity menu;

    @Before
    public void openMainScreen() throws Exception {
        // StandIn.start writes the server's host and port into the app's prefs, so it has to run
        // before operatorDashboard logs in.
        server = StandIn.start(RuntimeEnvironment.getApplication());
        menu = StandIn.operatorDashboard(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // Runs after every test, failed or not, so no server outlives its test.
        server.stop();
    }

    /**
     * Depth-first, in tree order, collects views of the type that pass isShown, which needs the
     * view and all its ancestors visible, so items of hidden panels are left out; out is filled
     * and returned so callers can take get(0) as the first match.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.isShown())
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** Opens the settings from the right menu, then the panel of that row. */
    private SettingsFragment openPanel(int row) {
        // The settings entry is clicked straight in the secondary menu, without sliding the menu
        // open first.
        menu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.settings_menu).performClick();
        StandIn.waitFor("the settings", () -> Utils.getCurrentFragment(menu) instanceof SettingsFragment);
        SettingsFragment settings = (SettingsFragment) Utils.getCurrentFragment(menu);
        // Takes the first shown ListView; an empty result throws IndexOutOfBoundsException here.
        ListView list = find(settings.getView(), ListView.class, new ArrayList<>()).get(0);
        // performItemClick needs a row view, so one is built from the adapter for that position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // the account panel adds its language once the cultures arrive
        StandIn.waitFor("the panel", () -> row != ACCOUNT || item(settings, "settings.account_settings.account.select_language") != null);
        return settings;
    }

    /**
     * First shown FormItem whose key matches, or null; an item on a hidden panel also gives null.
     */
    private static FormItem item(SettingsFragment settings, String key) {
        for (FormItem item : find(settings.getView(), FormItem.class, new ArrayList<>()))
            if (item.getKey().equals(key))
                return item;
        return null;
    }

    private static String shown(SettingsFragment settings, String key) {
        FormItem item = item(settings, key);
        // Text fields report the live EditText text, so typing shows before any save; other items
        // report getValue, and an unknown key ends in a NullPointerException.
        return item instanceof EditTextCustom ? ((EditTextCustom) item).getEditText().getText().toString() : item.getValue();
    }

    /**
     * Sets the text directly, without key events; a key that is not a text field throws
     * ClassCastException.
     */
    private static void type(SettingsFragment settings, String key, String text) {
        ((EditTextCustom) item(settings, key)).getEditText().setText(text);
    }

    /**
     * First shown view with that id in tree order; if several panels share an id, the outermost
     * shown one wins.
     */
    private static View button(SettingsFragment settings, int id) {
        for (View v : find(settings.getView(), View.class, new ArrayList<>()))
            if (v.getId() == id)
                return v;
        throw new AssertionError("no button");
    }

    private static void confirm() {
        // Taps yes on the dialog Robolectric recorded last, so it must follow the action that
        // opened the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_confirmation_yes).performClick();
    }

    private void backToDashboard() {
        // Back may take several steps, such as panel then list; a waitFor whose condition is
        // always true just idles the main looper once, so each transaction lands before the next
        // check.
        while (!(Utils.getCurrentFragment(menu) instanceof Dashboard2)) {
            menu.onBackPressed();
            StandIn.waitFor("back", () -> true);
        }
    }

    @Test
    public void accountEditIsSavedAndShownAgain() throws Exception {
        SettingsFragment settings = openPanel(ACCOUNT);
        assertEquals("Otto", shown(settings, "settings.account_settings.account.first_name"));
        type(settings, "settings.account_settings.account.first_name", "Ottokar");
        type(settings, "settings.account_settings.account.email", "ottokar@standin.example");
        button(settings, R.id.ok_cancel_ok).performClick();
        confirm();
        // The test takes valueChanged turning false as the sign that the save reply has come back,
        // before it reads the server.
        StandIn.waitFor("the saved account", () -> !item(settings, "settings.account_settings.account.first_name").valueChanged());
        assertEquals("Ottokar", server.data().user("operator").get("firstName").getAsString());
        assertEquals("ottokar@standin.example", server.data().user("operator").get("email").getAsString());
        // The header of the right menu shows the new first name without a reload.
        assertEquals("Ottokar", ((TextView) menu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.account_user)).getText().toString());

        backToDashboard();
        // A fresh open of the panel shows the saved values.
        SettingsFragment again = openPanel(ACCOUNT);
        assertEquals("Ottokar", shown(again, "settings.account_settings.account.first_name"));
        assertEquals("ottokar@standin.example", shown(again, "settings.account_settings.account.email"));
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() throws Exception {
        SettingsFragment settings = openPanel(ACCOUNT);
        EditTextCustom lastName = (EditTextCustom) item(settings, "settings.account_settings.account.last_name");
        lastName.getEditText().setText("Other");
        // setText alone marks the form as changed; nothing is saved.
        assertTrue(settings.containsChangedValues());

        // the alarms button of the status bar asks before leaving
        menu.findViewById(R.id.alarms_layout).performClick();
        // Dismissing this dialog, rather than confirming it, keeps the settings screen current.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.dismiss();
        assertTrue(Utils.getCurrentFragment(menu) instanceof SettingsFragment);

        // so does Back; confirming drops the change and leaves the panel
        menu.onBackPressed();
        Dialog back = ShadowDialog.getLatestDialog();
        // back != asked shows that Back opened a dialog of its own.
        assertTrue(back != asked && back.isShowing());
        confirm();
        // Confirming restores the loaded value and clears the change flag; the fragment stays,
        // showing its list again.
        assertEquals("Operator", lastName.getEditText().getText().toString());
        assertFalse(settings.containsChangedValues());
        assertTrue(Utils.getCurrentFragment(menu) instanceof SettingsFragment);
        assertTrue(find(settings.getView(), ListView.class, new ArrayList<>()).get(0).isShown());
        // The server keeps the old name because nothing was sent.
        assertEquals("Operator", server.data().user("operator").get("lastName").getAsString());
    }

    @Test
    public void sipAndInfoPanelsShowTheStoredSettings() throws Exception {
        // The same prefs file that StandIn.start writes into.
        SharedPreferences prefs = menu.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SettingsFragment settings = openPanel(SIP);
        // the credentials the server gave at login, as the SIP manager reads them
        SipProperties sip = SipManager.getProperties(menu);
        assertEquals("pbx.standin.local", sip.sipDomain);
        assertEquals(sip.sipDomain, shown(settings, "sip_sip.domain"));
        assertEquals("1002", shown(settings, "sip_sip.username"));
        // Username, password and port are checked against what the login left in the prefs.
        assertEquals(prefs.getString("sip.username", ""), shown(settings, "sip_sip.username"));
        assertEquals(prefs.getString("sip.password", ""), shown(settings, "sip_sip.password"));
        assertEquals(prefs.getString("sip.port", ""), shown(settings, "sip_sip.port"));

        backToDashboard();
        settings = openPanel(INFO);
        // app version and version code, then the server's version, host, port and https
        List<FormItem> info = find(settings.getView(), FormItem.class, new ArrayList<>());
        // The info items are read by position: index 0 is the version name, index 2 the server
        // version; index 1 is not checked.
        assertEquals(menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionName, info.get(0).getValue());
        assertEquals(prefs.getString("com.bririno.janus.server_version", null), info.get(2).getValue());
        assertEquals("1.2.5", info.get(2).getValue());
        assertEquals("127.0.0.1", shown(settings, "settings.info_settings_info_server_host"));
        assertEquals(String.valueOf(server.port()), shown(settings, "settings.info_settings_info_server_port"));
        assertFalse(((SwitchCustom) item(settings, "settings.info_settings_info_server_secure")).isChecked());
    }

    @Test
    public void languageChangeAsksForTheRestartAndIsSaved() throws Exception {
        SettingsFragment settings = openPanel(ACCOUNT);
        SelectCustomNewPanel language = (SelectCustomNewPanel) item(settings, "settings.account_settings.account.select_language");
        assertEquals("2", language.getValue());
        // The first child of the select opens its option panel; the loop then clicks every shown
        // row with that label.
        language.getChildAt(0).performClick();
        for (GenericListItemView row : find(settings.getView(), GenericListItemView.class, new ArrayList<>()))
            if (row.getItem().getLabel().equals("Italiano (Italia)"))
                row.performClick();
        // The first OK in tree order, with its confirmation, settles the choice in the select; the
        // select stays shown, so the account form is still open.
        button(settings, R.id.ok_cancel_ok).performClick();
        confirm();
        assertEquals("3", language.getValue());
        assertTrue(language.isShown());

        // The second OK saves the account form; its dialog message is the restart warning built
        // from two localized strings.
        button(settings, R.id.ok_cancel_ok).performClick();
        String restart = String.format(LocalizationManager.getLocalizedValue(menu, R.string.settings_popup_save_change_language),
                LocalizationManager.getLocalizedValue(menu, R.string.settings_account));
        assertEquals(restart, ((TextView) ShadowDialog.getLatestDialog().findViewById(com.jalvovan.R.id.message)).getText().toString());
        // on the reply the app restarts by ending the process: the request runs to its end on a
        // thread of its own, and its reply is left unhandled on the main looper
        List<Thread> requests = new ArrayList<>();
        // Each AsyncTask body runs on a new thread instead of the paused looper, and requests
        // keeps the threads so the test can join them.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            requests.add(thread);
            thread.start();
        });
        confirm();
        for (Thread thread : requests)
            thread.join(10_000);
        assertEquals(3, server.data().user("operator").get("cultureId").getAsLong());
    }
}
