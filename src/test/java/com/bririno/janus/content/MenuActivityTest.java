/*
 * Builds MenuActivity the way the login chain does: the server is started through StandIn, the
 * operator logged in, and the activity built with the mobile extra. The test passes once the
 * dashboard fragment is current and the title has some text. The server is stopped after the test
 * whatever its outcome.
 */
package com.bririno.janus.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bririno.janus.Utils;
import com.faac.jms.R;
import com.faac.jms.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The main screen, started as the login chain starts it. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    @Test
    public void opensWithTheDashboard() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("mobile", true)).setup().get();
        StandIn.waitFor("the dashboard", () -> Utils.getCurrentFragment(menu) instanceof Dashboard2);
        // Only a non-empty title is checked, not any particular name.
        assertTrue(((TextView) menu.findViewById(R.id.title)).getText().length() > 0);
    }
}
