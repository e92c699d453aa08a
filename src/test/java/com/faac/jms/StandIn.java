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

    /** Taps the dashboard tile labelled by the localization key; returns the screen it opens. */
    public static <F> F openTile(com.bririno.janus.content.MenuActivity menu, String labelKey, Class<F> screen) {
        View label = withText(menu.getWindow().getDecorView(), com.bririno.janus.LocalizationManager.getLocalizedValue(menu, labelKey));
        ((View) label.getParent()).performClick();
        waitFor(labelKey, () -> screen.isInstance(com.bririno.janus.Utils.getCurrentFragment(menu)));
        return screen.cast(com.bririno.janus.Utils.getCurrentFragment(menu));
    }
}
