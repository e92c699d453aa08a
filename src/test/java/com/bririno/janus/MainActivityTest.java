/*
 * Checks where the launcher activity sends the user. Each test builds MainActivity through its
 * full Robolectric lifecycle and reads the class name of the next activity it started. With empty
 * shared preferences that is SettingsActivity. Once the "Preferences" file holds a server URL and
 * a false first-launch flag, it is LoginActivity.
 */
package com.bririno.janus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bririno.janus.login.LoginActivity;
import com.bririno.janus.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes a fresh install to the server settings and a configured one to login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only the first pending started intent is read, so MainActivity must start its target during
     * setup. If nothing was started, getNextStartedActivity gives null and the chained
     * getComponent call throws.
     */
    private String started() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensTheServerSettings() {
        assertEquals(SettingsActivity.class.getName(), started());
    }

    @Test
    public void storedServerOpensLogin() {
        // commit writes synchronously, so both values are in place before the activity built in
        // started() reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("com.bririno.janus.serverUrl", "127.0.0.1").putBoolean("com.bririno.janus.firstLaunch", false).commit();
        assertEquals(LoginActivity.class.getName(), started());
    }
}
