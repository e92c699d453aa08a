/*
 * Drives login, server setup and session handling end to end under Robolectric, mostly against a
 * local server started by each test. Tests fill in the settings, login or server screens, click,
 * and then check three things: the "Preferences" shared preferences, the next activity the screen
 * started, and the text of the latest dialog. Managed configuration tests set application
 * restrictions before the screen is built, because the screen reads them as it opens. stopServer
 * runs after each test and skips the tests that start no server.
 */
package com.bririno.janus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.login.LoginActivity;
import com.bririno.janus.model.Culture;
import com.bririno.janus.settings.SettingsActivity;
import com.faac.jms.R;
import com.faac.jms.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Server setup, login and the session, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Compared with the class name of the started component, which is where the login flow leads
     * on success.
     */
    private static final String MENU_ACTIVITY = "com.bririno.janus.content.MenuActivity";

    private StandInServer server;
    /**
     * The preferences file in which the app keeps the server, user, token and language keys
     * checked here.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String started(Activity activity) {
        // Peek leaves the intent in the queue, so later calls see the same next activity.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String latestDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog or the view is missing, so wait conditions can call
        // contains before the dialog appears.
        return dialog == null || dialog.findViewById(id) == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private LoginActivity login(String username, String password) {
        // A fresh login screen each time; the login itself runs asynchronously after the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void firstRunTestsAndSavesTheServerThenOpensLogin() throws Exception {
        // Started on its own, with no seeded login, since only the settings screen is tested; its
        // port is what the form is filled with.
        server = StandInServer.start(0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        type(settings, R.id.server_janus_url, "127.0.0.1");
        type(settings, R.id.server_janus_port, String.valueOf(server.port()));
        settings.findViewById(R.id.next_button).performClick();

        StandIn.waitFor("login", () -> LoginActivity.class.getName().equals(started(settings)));
        assertEquals("127.0.0.1", prefs.getString("com.bririno.janus.serverUrl", ""));
        assertEquals(String.valueOf(server.port()), prefs.getString("com.bririno.janus.serverPort", ""));
        // Saving the server also ends the first launch.
        assertFalse(prefs.getBoolean("com.bririno.janus.firstLaunch", true));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        login("operator", "wrong");
        StandIn.waitFor("the error", () -> latestDialogText(R.id.message).contains("Invalid username or password"));
        // A failed login leaves the stored token empty.
        assertTrue(Utils.getToken(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void goodLoginRunsTheChainToTheDashboardWithoutLicence() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        LoginActivity login = login("operator", "operator123");
        StandIn.waitFor("the dashboard", () -> MENU_ACTIVITY.equals(started(login)));
        Intent dashboard = shadowOf(login).peekNextStartedActivity();
        // Without a licence, the dashboard starts with mobile false and no cashier extra.
        assertFalse(dashboard.getBooleanExtra("mobile", true));
        assertFalse(dashboard.hasExtra("cashier"));
        // The token stored on the device is the key of the only session on the server.
        assertEquals(server.data().sessions().keySet().iterator().next(), Utils.getToken(login));
        // the app goes with the stand-in's server version: the main screen asks for no update
        StandIn.licensedMainScreen();
        // The version mismatch text is looked up by resource name and must not be the dialog
        // shown.
        assertNotEquals(LocalizationManager.getLocalizedValue(login, login.getResources().getResourceName(R.string.version_mismatch)), StandIn.dialogMessage());
    }

    @Test
    public void passwordWithAnUmlautLogsIn() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        // The password is changed on the server, so the login only succeeds if the non-ASCII
        // letter gets through to the server unchanged.
        server.data().user("operator").addProperty("password", "pässwort123");
        // the operator types a password with a non-ASCII letter: the dashboard opens
        LoginActivity login = login("operator", "pässwort123");
        StandIn.waitFor("the dashboard", () -> MENU_ACTIVITY.equals(started(login)));
    }

    @Test
    public void secondLoginAsksAndForcesTheSession() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        LoginActivity first = login("operator", "operator123");
        StandIn.waitFor("the first session", () -> MENU_ACTIVITY.equals(started(first)));
        // Lets pending work finish, so the stored token is final before it is read.
        StandIn.settle();
        String firstToken = Utils.getToken(first);
        prefs.edit().remove("com.bririno.janus.user").commit(); // the session is held elsewhere

        LoginActivity second = login("operator", "operator123");
        // The force-login question is recognised by its dialog_close_button.
        StandIn.waitFor("the force-login question", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close_button) != null);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.ok).isShown()); // only the buttons it labels
        // The close button is the one that forces the new session, and forcing removes the first
        // token from the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close_button).performClick();
        StandIn.waitFor("the forced session", () -> MENU_ACTIVITY.equals(started(second)));
        assertFalse(server.data().sessions().containsKey(firstToken));
    }

    @Test
    public void storedSessionResumesOnStart() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        LoginActivity first = login("operator", "operator123");
        StandIn.waitFor("a session", () -> MENU_ACTIVITY.equals(started(first)));
        // Lets the session be stored before a new login screen is built.
        StandIn.settle();

        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen with a stored session goes straight to the dashboard without any
        // typing.
        StandIn.waitFor("the resumed dashboard", () -> MENU_ACTIVITY.equals(started(restarted)));
    }

    @Test
    public void chosenLanguageLoadsTheLoginTexts() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.language_button).performClick();
        StandIn.waitFor("the languages", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.select_language_listview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.select_language_listview);
        // Looks for the index of the culture with id 2 in the dialog's list.
        int german = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Culture) list.getAdapter().getItem(i)).id == 2)
                german = i;
        list.performItemClick(null, german, german);
        dialog.findViewById(R.id.ok_button).performClick();
        // The expected label is read from the server's German login texts, so the test follows the
        // seed data.
        String expected = server.data().obj("localization").getAsJsonObject("de").getAsJsonObject("login").get("login_login").getAsString();
        StandIn.waitFor("the German texts", () -> expected.equals(((TextView) login.findViewById(R.id.login_button)).getText().toString()));
        // The chosen culture id is saved as a long.
        assertEquals(2, prefs.getLong("com.bririno.janus.login.culture_id", 0));
    }

    /**
     * Opens the server dialog on a new login screen, fills in the address and port, sets secure
     * when asked, and confirms twice, the second time to accept the change of server.
     */
    private static LoginActivity serverDialogSaves(StandInServer server, boolean secure) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.server_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.server_janus_url)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.server_janus_port)).setText(String.valueOf(server.port()));
        if (secure)
            dialog.findViewById(R.id.secure).performClick();
        dialog.findViewById(R.id.ok).performClick();
        dialog.findViewById(R.id.ok).performClick(); // confirms the change of server
        return login;
    }

    @Test
    public void serverDialogSavesAnHttpServerAndRefusesHttpsThatDoesNotAnswer() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        // A different address is stored first, so a refused save shows up as this value remaining.
        prefs.edit().putString("com.bririno.janus.serverUrl", "127.0.0.2").commit();
        LoginActivity https = serverDialogSaves(server, true);
        // With secure set, the dialog tries HTTPS against a server answering plain HTTP, gets no
        // answer and keeps the old address.
        StandIn.waitFor("the unreachable message", () -> latestDialogText(R.id.message).contains("cannot be reached"));
        assertEquals("127.0.0.2", prefs.getString("com.bririno.janus.serverUrl", ""));

        LoginActivity http = serverDialogSaves(server, false);
        StandIn.waitFor("login again", () -> LoginActivity.class.getName().equals(started(http)));
        // Over HTTP the server answers, the address is saved, and login starts again.
        assertEquals("127.0.0.1", prefs.getString("com.bririno.janus.serverUrl", ""));
    }

    @Test
    public void managedConfigurationSetsTheServerAndUserThenReopensLogin() throws Exception {
        // No server runs in this test; the restrictions alone are applied and checked.
        Bundle restrictions = new Bundle();
        restrictions.putString("host", "127.0.0.1");
        restrictions.putString("port", "8443");
        restrictions.putBoolean("useSecureConnection", true);
        restrictions.putString("userName", "operator");
        RestrictionsManager manager = (RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(manager).setApplicationRestrictions(restrictions);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("https://127.0.0.1", prefs.getString("com.bririno.janus.serverUrl", ""));
        assertEquals("8443", prefs.getString("com.bririno.janus.serverPort", ""));
        assertEquals("operator", prefs.getString("com.bririno.janus.username", ""));
        Intent reopened = shadowOf(login).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), reopened.getComponent().getClassName());
        // Login is started again with a non-empty SESSION_EXPIRED message.
        assertFalse(reopened.getStringExtra(LoginActivity.SESSION_EXPIRED).isEmpty());
    }

    @Test
    public void managedConfigurationOnAFreshInstallOpensLoginWithTheServerSet() {
        Bundle restrictions = new Bundle();
        restrictions.putString("host", "localhost");
        restrictions.putString("port", "8080");
        restrictions.putString("userName", "viewer");
        RestrictionsManager manager = (RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(manager).setApplicationRestrictions(restrictions);

        // MainActivity's first intent on a fresh install goes to settings, and it is passed on as
        // that screen's intent.
        Intent first = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, first).setup().get();
        assertEquals(LoginActivity.class.getName(), started(settings));
        assertEquals("http://localhost", prefs.getString("com.bririno.janus.serverUrl", ""));
        assertEquals("8080", prefs.getString("com.bririno.janus.serverPort", ""));
        // Managed settings end the first launch just as a manual save does.
        assertFalse(prefs.getBoolean("com.bririno.janus.firstLaunch", true));
    }

    /**
     * Starts the server, logs in and opens the licensed main screen.
     */
    private MenuActivity loggedIn() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        return StandIn.licensedMainScreen();
    }

    @Test
    public void http401ReturnsToLoginWithTheMessage() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        String germanMessage = server.data().obj("localization").getAsJsonObject("de").getAsJsonObject("app")
                .get("generic.message.session_expired").getAsString(); // the operator's language
        // Waits until the operator's German texts are loaded, so the expected message is the one
        // the app will show.
        StandIn.waitFor("the user's texts", () -> germanMessage.equals(
                LocalizationManager.getLocalizedValue(RuntimeEnvironment.getApplication(), "generic.message.session_expired")));
        // Every session ends on the server, so the main screen's next call fails with 401.
        server.data().expireAll();
        MenuActivity menu = StandIn.licensedMainScreen();
        StandIn.waitFor("login", () -> LoginActivity.class.getName().equals(started(menu)));
        // Several calls can each fail and restart login, so all started intents are drained and
        // any one of them may carry the message.
        java.util.List<String> messages = new java.util.ArrayList<>(); // each failing call may end the session again
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; )
            messages.add(i.getStringExtra(LoginActivity.SESSION_EXPIRED));
        assertTrue(messages.toString(), messages.contains(germanMessage));
    }

    @Test
    public void expiredTokenAsksThenLogsOut() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        // The expiry is set one second in the past, so the main screen shows the session expired
        // dialog.
        prefs.edit().putLong("com.bririno.janus.tokenExpiration", System.currentTimeMillis() - 1000).commit();
        MenuActivity menu = StandIn.licensedMainScreen();
        assertEquals(LocalizationManager.getLocalizedValue(menu, "generic.message.session_expired"), latestDialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).performClick();
        StandIn.waitFor("login", () -> LoginActivity.class.getName().equals(started(menu)));
    }

    @Test
    public void certificateErrorOffersTheServerSettings() {
        // SECURITY_EXCEPTION true makes the login screen open with a certificate message.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.SECURITY_EXCEPTION, true)).setup().get();
        assertTrue(latestDialogText(R.id.message).contains("certificate"));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).performClick();
        // Closing that message opens the server dialog, which has the server_janus_url field.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.server_janus_url) != null);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        MenuActivity menu = loggedIn();
        String token = Utils.getToken(menu);
        menu.findViewById(R.id.logout_menu).performClick();
        StandIn.waitFor("login", () -> LoginActivity.class.getName().equals(started(menu)));
        // Logging out removes the session on the server and clears the token stored on the device.
        assertFalse(server.data().sessions().containsKey(token));
        assertTrue(Utils.getToken(menu).isEmpty());
    }
}
