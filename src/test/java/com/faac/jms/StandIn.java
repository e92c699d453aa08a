package com.faac.jms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The stand-in server for a test, with the app pointed at it as the settings screen leaves it. */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the server on a free loopback port and stores its host and port in the app's prefs. */
    public static StandInServer start(Context context) throws Exception {
        // The scan engine's dispatcher outlives each test: a cashier screen an earlier test left
        // resumed would still take this test's scans.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.talvolia.scanner.dispatcher.BCScannerDispatcher.class, "sInstance", null);
        StandInServer server = StandInServer.start(0);
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("com.bririno.janus.serverUrl", "127.0.0.1")
                .putString("com.bririno.janus.serverPort", String.valueOf(server.port()))
                .putBoolean("com.bririno.janus.firstLaunch", false)
                .commit();
        return server;
    }

    /** Logs in through the app's login chain and waits for the session, as the login screen does. */
    public static void login(Context context, String username, String password) {
        com.bririno.janus.login.LoginActivity login = org.robolectric.Robolectric
                .buildActivity(com.bririno.janus.login.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.username)).setText(username);
        ((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        int[] dashboards = {0}; // both branches of the login chain open the dashboard
        waitFor("the dashboard, twice", () -> {
            for (android.content.Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().endsWith(".MenuActivity"))
                    dashboards[0]++;
            return dashboards[0] == 2;
        });
    }

    /**
     * The main screen as it opens after a licensed login, with the extras AsyncGetUser sets (the
     * stand-in licence always refuses, so tests of what lies behind it start here).
     */
    public static com.bririno.janus.content.MenuActivity licensedMainScreen() {
        return org.robolectric.Robolectric.buildActivity(com.bririno.janus.content.MenuActivity.class,
                new android.content.Intent().putExtra("mobile", true)).setup().get();
    }

    /** Logs in as the operator and opens the licensed main screen at its dashboard. */
    public static com.bririno.janus.content.MenuActivity operatorDashboard(Context context) {
        login(context, "operator", "operator123");
        com.bririno.janus.content.MenuActivity menu = licensedMainScreen();
        waitFor("the dashboard", () -> com.bririno.janus.Utils.getCurrentFragment(menu)
                instanceof com.bririno.janus.content.Dashboard2);
        return menu;
    }

    /**
     * Lets the login chain finish (it opens the dashboard twice) and forgets the activities started
     * so far, so that a test sees only what comes next.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end)
            waitFor("idle", () -> true);
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Runs the main looper until the condition holds; fails after a minute. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view under root showing exactly text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The views of a type under root, in tree order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The next cashier screen the dashboard started, passing over any other screen; null if none. */
    public static android.content.Intent startedCashierScreen(com.bririno.janus.content.MenuActivity menu) {
        android.content.Intent next;
        while ((next = shadowOf(menu).getNextStartedActivity()) != null)
            if (com.bririno.cashier.view.CashierDashboardActivity.class.getName().equals(next.getComponent().getClassName()))
                return next;
        return null;
    }

    public static android.content.Intent waitForCashierScreen(com.bririno.janus.content.MenuActivity menu) {
        android.content.Intent[] next = new android.content.Intent[1];
        waitFor("the cashier screen to start", () -> (next[0] = startedCashierScreen(menu)) != null);
        return next[0];
    }

    /** Builds the cashier screen an intent starts and waits for its first fragment. */
    public static com.bririno.cashier.view.CashierDashboardActivity cashierScreen(android.content.Intent intent) {
        com.bririno.cashier.view.CashierDashboardActivity cashier = org.robolectric.Robolectric
                .buildActivity(com.bririno.cashier.view.CashierDashboardActivity.class, intent).setup().get();
        waitFor("the cashier screen", () -> cashier.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        return cashier;
    }

    /** Taps the dashboard tile labelled by the localization key; returns the screen it opens. */
    public static <F> F openTile(com.bririno.janus.content.MenuActivity menu, String labelKey, Class<F> screen) {
        String text = com.bririno.janus.LocalizationManager.getLocalizedValue(menu, labelKey);
        for (TextView label : all(menu.getWindow().getDecorView(), TextView.class))
            if (text.equals(label.getText().toString()) && ((View) label.getParent()).hasOnClickListeners()) {
                ((View) label.getParent()).performClick();
                break;
            }
        waitFor(labelKey, () -> screen.isInstance(com.bririno.janus.Utils.getCurrentFragment(menu)));
        return screen.cast(com.bririno.janus.Utils.getCurrentFragment(menu));
    }

    /** Picks an option of a select of the filter form through its own panel. */
    public static void choose(View form, String header, String option) {
        for (com.bririno.janus.form.SelectCustomNewPanel select : all(form, com.bririno.janus.form.SelectCustomNewPanel.class))
            if (withText(select, header) != null) {
                select.getChildAt(0).performClick();
                View panel = select.getPanel();
                for (com.bririno.janus.form.GenericListItemView item : all(panel, com.bririno.janus.form.GenericListItemView.class))
                    if (option.equals(item.getItem().getLabel()))
                        item.performClick();
                panel.findViewById(R.id.ok_cancel_ok).performClick();
                return;
            }
        throw new AssertionError("no select " + header);
    }
}
