/*
 * Robolectric tests that drive SIP intercom calls through the app's main screen, against a server
 * started with StandIn. start() resets the static SIP manager and any of its waiting threads,
 * starts the server, logs in, builds MenuActivity, and creates the LinphoneService it asked for.
 * It then waits for the manager to release its waiting thread and for the parking tree to load.
 * Tests turn SIP on through the right menu, place or simulate calls on LinphoneManager's core, and
 * find the call popup with popupWith. stop() runs after each test: it logs out of SIP, destroys
 * the service, clears the static manager and stops the server, so the next test starts clean.
 */
package com.bririno.janus.monitoring;

import static com.faac.jms.StandIn.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.ActivityVideoFullscreen;
import com.bririno.janus.ChronometerCustom;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.sip.LinphoneService;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.R;
import com.faac.jms.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.server.StandInServer;

/** Intercom calls over SIP (job I1), behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class IntercomsTest {

    /**
     * Started in start() and stopped in stop(); it stays null if a test failed before the server
     * came up.
     */
    private StandInServer server;
    private ActivityController<MenuActivity> menuController;
    /**
     * Built from the intent MenuActivity passed to startService; stop() only tears SIP down when
     * it is non-null.
     */
    private ServiceController<LinphoneService> sipService;

    @After
    public void stop() throws Exception {
        if (sipService != null) {
            // logs out of SIP as the app's logout does, then the system ends the service
            MenuActivity.stopSIP();
            // Runs the main-thread work posted by stopSIP while the service still exists, before
            // destroy() ends it.
            shadowOf(Looper.getMainLooper()).idle();
            sipService.destroy();
        }
        // The next test is a new run of the app: no SIP manager kept from this one.
        Field sipManager = MenuActivity.class.getDeclaredField("sipManager");
        sipManager.setAccessible(true);
        // The field is static, so a null target is accepted and the value written is null.
        sipManager.set(null, null);
        if (server != null)
            server.stop();
    }

    /** Logs in, opens the main screen with the monitoring tiles and runs the SIP service it starts. */
    private MenuActivity start() throws Exception {
        // A consumer that does nothing leaves the server's data as StandIn seeds it.
        return start(data -> { });
    }

    /**
     * beforeLogin runs after the server starts but before login, so a change it makes to the
     * server data (for example the pbx settings) is what the login and the SIP setup read.
     */
    private MenuActivity start(java.util.function.Consumer<standin.server.Data> beforeLogin) throws Exception {
        // a new run of the app: no SIP manager kept from an earlier test's screens, nor their
        // threads still waiting for a service (they would take its events once it is up)
        Field sipManager = MenuActivity.class.getDeclaredField("sipManager");
        sipManager.setAccessible(true);
        sipManager.set(null, null);
        // The waiting threads are found by class name among all live threads; each is interrupted,
        // then given up to one second to end.
        for (Thread waiting : Thread.getAllStackTraces().keySet())
            if (waiting.getClass().getName().endsWith("SipManager$ServiceWaitThread")) {
                waiting.interrupt();
                waiting.join(1000);
            }
        server = StandIn.start(RuntimeEnvironment.getApplication());
        beforeLogin.accept(server.data());
        StandIn.login(RuntimeEnvironment.getApplication(), "operator", "operator123");
        menuController = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("mobile", true)).setup();
        MenuActivity menu = menuController.get();
        // Robolectric records the service start but does not run it, so the test reads the intent
        // the activity sent and checks that it names LinphoneService.
        Intent started = shadowOf(menu).getNextStartedService();
        assertEquals(LinphoneService.class.getName(), started.getComponent().getClassName());
        // Building the service from the activity's own intent gives it the same extras the app
        // sent.
        sipService = Robolectric.buildService(LinphoneService.class, started).create();
        // the SIP manager waits on a thread of its own for the service, then takes its events
        // (it lets go of its thread once the service is up)
        Field thread = com.bririno.janus.sip.SipManager.class.getDeclaredField("mThread");
        thread.setAccessible(true);
        // The manager is read after setup(), so it is the one this run's MenuActivity created, not
        // one from an earlier test.
        Object manager = sipManager.get(null);
        // Polls until mThread is null, which marks the service as taken over by the manager.
        StandIn.waitFor("the SIP manager", () -> {
            try {
                return thread.get(manager) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Runs the main-thread tasks the manager posted once it took the service, before the tree
        // is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.waitFor("the parking tree", () -> !menu.getAllNodes().isEmpty());
        return menu;
    }

    /**
     * Clicks the SIP entry of the secondary sliding menu and returns the dialog that click showed,
     * read from ShadowDialog as the latest one.
     */
    private static Dialog sipDialogFromTheMenu(MenuActivity menu) {
        menu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.sip_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** SIP on from the right menu, as the user turns it on after login. */
    private static void sipOn(MenuActivity menu) {
        // Registration completes asynchronously, so the click is followed by polling until the
        // manager reports RegistrationOk.
        sipDialogFromTheMenu(menu).findViewById(R.id.ok).performClick();
        StandIn.waitFor("the registration",
                () -> MenuActivity.getSipManager().getRegistrationState() == LinphoneCore.RegistrationState.RegistrationOk);
    }

    /**
     * The view id selects the popup state waited for: for example the answer layout for a ringing
     * call or the call time for an outgoing one. The latest dialog must be showing and that view
     * shown.
     */
    private static Dialog popupWith(int id) {
        StandIn.waitFor("the call popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null
                && ShadowDialog.getLatestDialog().findViewById(id).isShown());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The string resource's full name is the key LocalizationManager looks up; the text found is
     * formatted with the user, so sip_missed_call with "2103" gives the missed-call line for that
     * caller.
     */
    private static String sipText(Context context, int string, String user) {
        return String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(string)), user);
    }

    /**
     * Depth-first, in pre-order: the root itself is returned if it matches, otherwise the first
     * match among its children in order; null when nothing matches.
     */
    private static <T extends View> T findType(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = findType(((ViewGroup) root).getChildAt(i), type);
                if (v != null)
                    return v;
            }
        return null;
    }

    @Test
    public void callsAnIntercomOfTheServer() throws Exception {
        // An outgoing call to the first intercom listed: the popup opens with the timer at zero
        // and no answer button.
        MenuActivity menu = start();
        sipOn(menu);
        // the account registered is the one pbx/config gave the operator at login
        assertEquals("sip:1002@pbx.standin.local:5060", LinphoneManager.getLc().getDefaultProxyConfig().getIdentity());

        // The label is found by its localized text; its parent is the tile that takes the click.
        View label = withText(menu.getWindow().getDecorView(), LocalizationManager.getLocalizedValue(menu, "dashboard.intercoms"));
        ((View) label.getParent()).performClick();
        StandIn.waitFor("the intercoms", () -> Utils.getCurrentFragment(menu) instanceof IntercomsFragment);
        ListView list = findType(Utils.getCurrentFragment(menu).getView(), ListView.class);
        // The list shows exactly as many intercoms as the server's sipDevices collection holds.
        assertEquals(server.data().list("sipDevices").size(), list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Lets the item click reach the fragment before the call button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) Utils.getCurrentFragment(menu).getView().findViewById(R.id.call_button).getParent()).performClick();

        Dialog popup = popupWith(R.id.sip_call_time);
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        assertEquals("2101", call.getRemoteAddress().getUserName());
        // The call has only been started, so it is still OutgoingInit and the timer reads 00:00.
        assertEquals(LinphoneCall.State.OutgoingInit, call.getState());
        assertEquals("2101", text(popup, R.id.call_remote_address));
        assertEquals("00:00", text(popup, R.id.sip_call_time));
        assertFalse(popup.findViewById(R.id.sip_answer_call_layout).isShown());
    }

    @Test
    public void incomingCallIsAnsweredSentToTheBackgroundAndHungUp() throws Exception {
        MenuActivity menu = start();
        sipOn(menu);
        // The simulated call object is kept so its state can be checked after the popup is
        // answered.
        LinphoneCall call = LinphoneManager.getLc().simulateIncomingCall("sip:2102@pbx.standin.local");

        Dialog popup = popupWith(R.id.sip_answer_call_layout);
        assertEquals("2102", text(popup, R.id.call_remote_address));
        popup.findViewById(R.id.sip_answer_call_layout).performClick();
        // Answering moves the call to StreamsRunning at once, without waiting.
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        assertTrue(popup.findViewById(R.id.sip_updating_call_layout).isShown());
        assertFalse(popup.findViewById(R.id.sip_answer_call_layout).isShown());

        // after a while the popup goes to the background: a banner with the caller and the timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        popup.findViewById(R.id.sip_go_background_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertTrue(menu.findViewById(R.id.call_badge).isShown());
        ViewGroup contextualMenu = menu.menuView.findViewById(R.id.contextual_menu_content);
        // The banner is the last child added to the contextual menu content.
        View banner = contextualMenu.getChildAt(contextualMenu.getChildCount() - 1);
        assertNotNull(withText(banner, "2102"));
        assertEquals("01:05", findType(banner, ChronometerCustom.class).getText().toString());

        // the banner brings the call back (streaming call mode), where it is hung up
        banner.performClick();
        popup = popupWith(R.id.sip_updating_call_layout);
        assertFalse(menu.findViewById(R.id.call_badge).isShown());
        // Hanging up first shows a confirmation, the refuse layout; button_ok then ends the call,
        // which drops the call count to zero.
        popup.findViewById(R.id.sip_hangup_call_layout).performClick();
        assertTrue(popup.findViewById(R.id.sip_refuse_call_layout).isShown());
        popup.findViewById(R.id.button_ok).performClick();
        assertEquals(0, LinphoneManager.getLc().getCallsNb());
        assertEquals(sipText(menu, R.string.sip_call_ended, "2102"), text(popup, R.id.refuse_call_label));
        // After the call ends, the timer keeps its last value and stays at 01:05.
        assertEquals("01:05", text(popup, R.id.sip_call_time));
        popup.findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void unansweredCallEndsAsMissedOnScreenOrThroughANotification() throws Exception {
        MenuActivity menu = start();
        sipOn(menu);
        LinphoneCall call = LinphoneManager.getLc().simulateIncomingCall("sip:2103@pbx.standin.local");
        Dialog popup = popupWith(R.id.sip_answer_call_layout);
        // Ending the call before it is answered makes the popup report a missed call.
        LinphoneManager.getLc().terminateCall(call);
        assertEquals(sipText(menu, R.string.sip_missed_call, "2103"), text(popup, R.id.refuse_call_label));
        popup.findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // away from the app the call rings and ends in notifications; the missed one opens the popup
        menuController.pause().stop();
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        call = LinphoneManager.getLc().simulateIncomingCall("sip:2103@pbx.standin.local");
        // Both the ringing and the missed notification use id 2, so the missed one replaces the
        // incoming one.
        assertEquals(sipText(menu, R.string.sip_incoming_call, "2103"),
                shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        LinphoneManager.getLc().terminateCall(call);
        Notification missed = shadowOf(notifications).getNotification(2);
        assertEquals(sipText(menu, R.string.sip_missed_call, "2103"), missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the notification's content PendingIntent is delivered to the
        // activity, which is then restarted and resumed.
        menuController.newIntent(shadowOf(missed.contentIntent).getSavedIntent()).restart().resume();
        popup = popupWith(R.id.refuse_call_label);
        assertEquals(sipText(menu, R.string.sip_missed_call, "2103"), text(popup, R.id.refuse_call_label));
    }

    @Test
    public void sipTurnsOffAndOnFromTheMenuButNotDuringACall() throws Exception {
        MenuActivity menu = start();
        sipOn(menu);

        Dialog dialog = sipDialogFromTheMenu(menu);
        dialog.findViewById(R.id.ok).performClick();
        // A second OK on the SIP dialog while registered turns SIP off: registration is cleared
        // and no proxy config is left.
        assertEquals(LinphoneCore.RegistrationState.RegistrationCleared, MenuActivity.getSipManager().getRegistrationState());
        assertEquals(0, LinphoneManager.getLc().getProxyConfigList().length);
        assertFalse(dialog.isShowing());

        sipOn(menu);
        LinphoneManager.getLc().simulateIncomingCall("sip:2102@pbx.standin.local");
        popupWith(R.id.sip_answer_call_layout).findViewById(R.id.sip_answer_call_layout).performClick();
        dialog = sipDialogFromTheMenu(menu);
        // During an answered call the dialog hides OK, so only cancel is offered and registration
        // stays RegistrationOk.
        assertFalse(dialog.findViewById(R.id.ok).isShown());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LinphoneCore.RegistrationState.RegistrationOk, MenuActivity.getSipManager().getRegistrationState());
    }

    @Test
    public void sipDisabledOnTheServerCannotBeTurnedOn() throws Exception {
        // Setting janus.pbx.enabled to false in the pbx data before login hides OK and leaves no
        // proxy config.
        MenuActivity menu = start(data -> data.obj("pbx").addProperty("janus.pbx.enabled", "false"));
        Dialog dialog = sipDialogFromTheMenu(menu);
        assertFalse(dialog.findViewById(R.id.ok).isShown());
        assertEquals(0, LinphoneManager.getLc().getProxyConfigList().length);
    }

    @Test
    public void incomingCallOverTheFullscreenVideoKeepsItsStreamingCallMode() throws Exception {
        MenuActivity menu = start();
        sipOn(menu);
        // The fullscreen video activity is built on top of the menu, so the incoming popup belongs
        // to it.
        ActivityController<ActivityVideoFullscreen> video = Robolectric.buildActivity(ActivityVideoFullscreen.class,
                new Intent().putExtra("com.bririno.janus.videostream.video_name", "Entry 1")).setup();
        LinphoneCall call = LinphoneManager.getLc().simulateIncomingCall("sip:2101@pbx.standin.local");
        Dialog popup = popupWith(R.id.sip_answer_call_layout);
        assertTrue(popup.getOwnerActivity() instanceof ActivityVideoFullscreen);
        popup.findViewById(R.id.sip_answer_call_layout).performClick();
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        assertTrue(popup.findViewById(R.id.sip_updating_call_layout).isShown());
        // rebuilt (the screen turned), the popup comes back in the streaming call mode
        video.recreate();
        Dialog rebuilt = popupWith(R.id.sip_updating_call_layout);
        // The rebuilt popup is a new dialog, owned by the recreated activity.
        assertTrue(rebuilt != popup && rebuilt.getOwnerActivity() == video.get());
        assertFalse(rebuilt.findViewById(R.id.sip_answer_call_layout).isShown());
        // The video controller is local to this test, so the test ends its activity itself.
        video.pause().stop().destroy();
    }
}
