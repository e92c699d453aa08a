/*
 * Connects the app's current activity to a Linphone SIP service. The constructor starts the
 * service, and a background thread polls until the service reports ready. Then a call listener is
 * installed, and the account stored in shared preferences is registered if both the stored SIP
 * properties and the autoconnect preference allow it. Call events go to system notifications when
 * neither MenuActivity nor ActivityVideoFullscreen is visible, and otherwise to one
 * SipDialogFragment held in a field and reused while it is showing. Registration changes recolour
 * the SIP menu icon and are cached for registrationError. setActivity can swap the held activity,
 * and UI work is posted through runOnUiThread on whichever activity is current then.
 */
package com.bririno.janus.sip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.bririno.janus.ActivityVideoFullscreen;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.SipProperties;
import com.bririno.janus.model.User;
import com.example.linphonecompactlibrary.CallManager;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.example.linphonecompactlibrary.LinphonePreferences;
import com.example.linphonecompactlibrary.LinphoneUtils;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.Version;

import timber.log.Timber;

public class SipManager implements Serializable {

    private static final String DOMAIN = "sip.linphone.org";

    private static final String USERNAME = "sipuser";

    private static final String PASSWORD = "YOUR_SIP_PASSWORD";
    private static final boolean FORCE_TEST_SIP_CONFIGURATION = false;

    /**
     * Tag used for every dialog fragment this class adds, so each added fragment is registered
     * under the same name.
     */
    private static final String SIP_DIALOG_FRAGMENT = "sip_dialog_fragment";

    /**
     * One id is shared by the incoming-call and missed-call notifications, so a later notification
     * replaces the earlier one instead of stacking.
     */
    private static final int INCALL_NOTIF_ID = 2;

    // the thread responsible for testing if Service is ready
    private ServiceWaitThread mThread;
    /**
     * Created in init on the constructing thread with no explicit looper, so that thread must have
     * a Looper; ServiceWaitThread posts onServiceReady through it so the callback runs back on
     * that thread.
     */
    private Handler mHandler;
    private NotificationManager mNotificationManager;

    private FragmentActivity activity;
    public static final String TAG = "SipManager";
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private ParkingTreeNode node;

    /**
     * Only built when the activity is a MenuActivity; it stays null otherwise, which is why each
     * use checks for null.
     */
    private SipBackgroundView backgroundView;
    /**
     * At most one dialog fragment is tracked; every open method either reuses it while showing or
     * replaces it with a new one, and removeDialogFragment clears it.
     */
    private SipDialogFragment sipDialogFragment;

    /**
     * Last state applied to the menu icon; it stays null until the first state is handled while a
     * MenuActivity is held.
     */
    private LinphoneCore.RegistrationState registrationState;

    /**
     * Prefers the in-memory properties on the User singleton; only if those are null and the key
     * exists is the JSON array under "sip_json" parsed. It returns null when neither source has
     * data, and the parsed result is not stored back on User.
     */
    public static SipProperties getProperties(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SipProperties properties = User.getInstance().getSipProperties();
        if (properties == null && prefs.contains("sip_json")) {
            Gson gson = new Gson();
            properties = SipProperties.getSipProperties(gson.fromJson(prefs.getString("sip_json", ""),
                    SipProperties.SipProperty[].class));
        }
        return properties;
    }

    /**
     * init runs first, so the service start and the wait thread begin before the background view
     * exists; the listener only forwards taps to openCallDialog.
     */
    public SipManager(FragmentActivity activity) {
        this.activity = activity;
        init();

        SipBackgroundView.Listener listener = new SipBackgroundView.Listener() {
            @Override
            public void openSipPopup() {
                openCallDialog();
            }
        };

        if (activity instanceof MenuActivity) {
            backgroundView = new SipBackgroundView((MenuActivity) activity, listener);
        }
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            connect();
        } else {
            disconnect();
        }
    }

    /**
     * Guarded so that calling this before the manager exists does nothing; it removes only the
     * account at index 0, after logging how many proxy configs are present.
     */
    private void disconnect() {
        if (LinphoneManager.isInstanciated() && LinphoneManager.getLc() != null) {
            Timber.i("Disconnecting sip account: %s", LinphoneManager.getLc().getProxyConfigList().length);
            LinphonePreferences.instance().deleteAccount(0);
        }
    }

    /**
     * The account is removed while the core still exists; then the core and the service are
     * stopped.
     */
    public void stop() {
        disconnect();
        stopService();
    }

    /**
     * If startService throws, the exception is treated as an already running manager, and neither
     * the handler nor the wait thread is created on that path.
     */
    private void init() {
        mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(activity, LinphoneService.class);
            activity.startService(intent);

            mHandler = new Handler();
            mThread = new ServiceWaitThread();
            mThread.start();
        } catch (RuntimeException e) {
            Timber.i("linphoneManager already initialized");
        }
    }


    /**
     * Removes account 0 and then builds a new account from the current preferences, so edited
     * credentials, port or transport take effect.
     */
    public void reconnect() {
        disconnect();
        connect();
    }


    /**
     * Calls LinphoneManager.getLc() without a guard, so the manager must already be instantiated;
     * missing preference keys yield empty strings, not null.
     */
    private void connect() {
        Timber.i("Registering sip account: %s", LinphoneManager.getLc().getProxyConfigList().length);

        LinphonePreferences lPrefs = LinphonePreferences.instance();

        SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        String username = prefs.getString("sip.username", "");
        String pwd = prefs.getString("sip.password", "");

        String domain = prefs.getString("sip.domain", "");
        String port = prefs.getString("sip.port", "");
        // Defaults to "true"; Boolean.parseBoolean accepts only a case-insensitive "true", so any
        // other stored text such as "yes" selects UDP.
        String tcpEnable = prefs.getString("SIP_TCP", "true");

        // Example: domain "host" with port "5060" becomes "host:5060"; an empty port leaves the
        // domain as stored.
        if (!port.isEmpty()) {
            domain += ":" + port;
        }

        Timber.d("sip account domain: %s", domain);


        LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc()) //
                .setUsername(username) //
                .setDomain(domain) //
                .setPassword(pwd);

        LinphoneAddress.TransportType type = Boolean.parseBoolean(tcpEnable)
                ? LinphoneAddress.TransportType.LinphoneTransportTcp
                : LinphoneAddress.TransportType.LinphoneTransportUdp;
        Timber.d("tcp enabled : %s", type.toString());
        builder.setTransport(type);

        builder.setOutboundProxyEnabled(false);
        // ICE and push settings are global preferences, not per account, and are set before the
        // account is saved.
        lPrefs.setIceEnabled(true);
        lPrefs.setPushNotificationEnabled(false);
        try {
            // On failure, only a MenuActivity gets visible feedback (red icon plus alert badge);
            // with any other activity the exception is dropped without logging.
            builder.saveNewAccount();
        } catch (LinphoneCoreException e) {
            if (activity instanceof MenuActivity) {
                MenuActivity activityMenu = (MenuActivity) activity;
                Timber.e(e, "error");

                ImageView sipIcon = (ImageView) activityMenu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.sip_menu).findViewById(R.id.menu_icon);
                sipIcon.setImageResource(R.drawable.btn_call_red);
                activityMenu.showAlertBadge();
            }
        }
    }

    /**
     * Runs through mHandler once the service is ready. The call listener is installed before the
     * autoconnect check, so call events are delivered even when no account is registered here. The
     * autoconnect flag defaults to false, so a missing preference means no connection.
     */
    private void onServiceReady() {
        LinphoneService.instance().setCallListener(getCallListener());

        SipProperties properties = getProperties(activity);

        SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        boolean isSipEnabled = prefs.getBoolean("com.bririno.janus.isSIPAutoconnectionEnabled", false);
        Timber.i("enable sip: %s", isSipEnabled);
        if (properties != null && properties.sipEnabled && isSipEnabled) {
            connect();
        }
    }

    /**
     * Each call returns a new anonymous listener that reads this manager's fields when events
     * arrive, so after setActivity it uses the new activity. The log line reflects visibility only
     * at the time it is built.
     */
    private LinphoneService.Listener getCallListener() {
        Timber.i("get call listener " + " application visible: " + MenuActivity.isApplicationVisible()
                + " activity fullscreen visible: " + ActivityVideoFullscreen.isActivityVisible());
        return new LinphoneService.Listener() {
            @Override
            public void startCall(final LinphoneCall call, LinphoneCall.State state, boolean isIncoming) {
                // Visibility is checked when the event arrives; a notification is posted only when
                // both screens are hidden, otherwise the dialog path is taken.
                if (!MenuActivity.isApplicationVisible() && !ActivityVideoFullscreen.isActivityVisible()) {
                    Timber.i("show notification");
                    Class cls = MenuActivity.class;
                    // Tapping the notification reopens whichever of the two activity classes this
                    // manager currently holds.
                    if (activity instanceof ActivityVideoFullscreen) {
                        cls = ActivityVideoFullscreen.class;
                    }
                    Intent notifIntent = new Intent(activity, cls);
                    notifIntent.putExtra("com.bririno.janus.sip", "com.bririno.janus.sip.incoming_call");
                    // NEW_TASK with CLEAR_TASK is added only for MenuActivity, so it starts in a
                    // fresh task with the old one cleared.
                    if (activity instanceof MenuActivity) {
                        notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }

                    // Request code 0 with FLAG_UPDATE_CURRENT: PendingIntent matching ignores
                    // extras, so intents for the same activity class share one PendingIntent, and
                    // the latest extras overwrite the earlier ones.
                    PendingIntent pendingNotifIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The text is looked up by resource name through LocalizationManager, and the
                    // caller's username is the single format argument.
                    String missedCallMessage = String.format(LocalizationManager.getLocalizedValue(activity, activity.getResources()
                            .getResourceName(R.string.sip_incoming_call)), call.getRemoteAddress().getUserName());

                    Notification notification = new Notification.Builder(activity)
                            .setContentTitle(activity.getString(R.string.app_name))
                            .setStyle(new Notification.BigTextStyle().bigText(missedCallMessage))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentText(missedCallMessage)
                            .setAutoCancel(true)
                            .setContentIntent(pendingNotifIntent)
                            .build();
                    notifyWrapper(INCALL_NOTIF_ID, notification);
                } else {
                    Timber.i("open call popup");
                    openCallPopup(call, isIncoming);
                }
            }

            @Override
            public void callEnded(final LinphoneCall call, final LinphoneCall.State state) {
                // When a screen is visible a dialog is shown instead of a notification; here the
                // error flag comes from the state passed in, while the notification path below
                // reads call.getState().
                if (MenuActivity.isApplicationVisible() || ActivityVideoFullscreen.isActivityVisible()) {
                    Timber.i("ended call: %s", call);
                    openMissedCallPopup(call, state.equals(LinphoneCall.State.Error));
                    return;
                }

                Class cls = MenuActivity.class;
                if (activity instanceof ActivityVideoFullscreen) {
                    cls = ActivityVideoFullscreen.class;
                }

                Intent notifIntent = new Intent(activity, cls);
                notifIntent.putExtra("com.bririno.janus.sip", "com.bririno.janus.sip.missed_call");
                notifIntent.putExtra("com.bririno.janus.sip.missed_call.address", call.getRemoteAddress().getUserName());
                if (activity instanceof MenuActivity) {
                    notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                PendingIntent pendingNotifIntent = PendingIntent.getActivity(activity, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Chooses the resource name: missed-call text by default, call-error text when the
                // call ended in State.Error.
                boolean occurredError = call.getState().equals(LinphoneCall.State.Error);
                String message = activity.getResources().getResourceName(R.string.sip_missed_call);
                if (occurredError) {
                    message = activity.getResources().getResourceName(R.string.sip_call_error);
                }
                String missedCallMessage = String.format(LocalizationManager.getLocalizedValue(activity, message),
                        call.getRemoteAddress().getUserName());
                Notification notification = new Notification.Builder(activity)
                        .setContentTitle(activity.getString(R.string.app_name))
                        .setStyle(new Notification.BigTextStyle().bigText(missedCallMessage))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(missedCallMessage)
                        .setAutoCancel(true)
                        .setContentIntent(pendingNotifIntent)
                        .build();
                notifyWrapper(INCALL_NOTIF_ID, notification);
            }

            @Override
            public void onRegistrationStateChanged(final LinphoneCore.RegistrationState registrationState) {
                // Skips states equal to the cached one; because the cache is only updated while a
                // MenuActivity is held, every change passes through for other activities.
                if (registrationState != SipManager.this.registrationState) {
                    setSipRegistrationState(registrationState);
                }
            }

            @Override
            public void connectCall(final LinphoneCall call, LinphoneCall.State state) {
                // Only forwards to a fragment that already exists; no dialog is created when a
                // call connects.
                if (sipDialogFragment != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sipDialogFragment.callConnected(call);
                        }
                    });
                }
            }
        };
    }

    /**
     * May be called from any thread; the work is posted to the UI thread. With SIP disabled or no
     * properties the icon is white whatever the state; otherwise RegistrationOk gives green,
     * RegistrationProgress gives yellow, and any other state gives red.
     */
    public void setSipRegistrationState(final LinphoneCore.RegistrationState registrationState) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (activity instanceof MenuActivity) {
                    MenuActivity activityMenu = (MenuActivity) activity;
                    ImageView sipIcon = (ImageView) activityMenu.getSlidingMenu().getSecondaryMenu().findViewById(R.id.sip_menu).findViewById(R.id.menu_icon);
                    SipProperties properties = getProperties(activityMenu);
                    if (properties != null && properties.sipEnabled) {
                        if (registrationState ==  LinphoneCore.RegistrationState.RegistrationOk) {
                            sipIcon.setImageResource(R.drawable.btn_call_green);
                        } else if (registrationState ==  LinphoneCore.RegistrationState.RegistrationProgress) {
                            sipIcon.setImageResource(R.drawable.btn_call_yellow);
                        } else {
                            sipIcon.setImageResource(R.drawable.btn_call_red);
                        }
                    } else {
                        sipIcon.setImageResource(R.drawable.btn_call_white);
                    }
                    // The state is stored only in the MenuActivity branch, so with other
                    // activities registrationState is left unchanged.
                    SipManager.this.registrationState = registrationState;
                    activityMenu.showAlertBadge();
                }
            }
        });
    }

    /**
     * Used for a call that ended while a screen was visible. The background popup is hidden only
     * when the call had a nonzero duration. A dialog that is already showing is switched to the
     * end-of-call view; otherwise a new fragment is created with missed-call and error flags and
     * bound to the ended call.
     */
    private void openMissedCallPopup(final LinphoneCall call, final boolean occurredError) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideMenu();
                if (backgroundView != null && call.getDuration() > 0) {
                    backgroundView.hideBackgroundPopup(false);
                }

                Timber.i("sip dialog fragment: " + sipDialogFragment + "sipDialogFragment visible: "
                        + (sipDialogFragment != null && sipDialogFragment.isVisible()));
                if (sipDialogFragment != null && sipDialogFragment.isDialogShowing()) {
                    Timber.i("sip dialog visible, show missed call");
                    sipDialogFragment.showTerminateCallDialog(call, occurredError);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("com.bririno.janus.sip.SipDialogFragment.showMissedCallWarning", true);
                bundle.putBoolean("com.bririno.janus.sip.SipDialogFragment.showCallError", occurredError);

                sipDialogFragment = new SipDialogFragment();
                sipDialogFragment.setArguments(bundle);
                sipDialogFragment.setCurrentCall(call);

                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, at the cost of the fragment not being restored from that state.
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(sipDialogFragment, SIP_DIALOG_FRAGMENT);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Takes only a username, so no LinphoneCall is needed. Unlike the private overload, it hides
     * the background popup unconditionally, and a newly created fragment gets no current call.
     */
    public void openMissedCallPopup(final String addressUsername) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideMenu();
                Timber.i("show missed call dialog");
                if (backgroundView != null) {
                    backgroundView.hideBackgroundPopup(false);
                }

                if (sipDialogFragment != null && sipDialogFragment.isDialogShowing()) {
                    Timber.i("show missed call dialog, dialog fragment != null");
                    sipDialogFragment.showMissedCall(addressUsername);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("com.bririno.janus.sip.SipDialogFragment.showMissedCall", true);
                bundle.putString("com.bririno.janus.sip.SipDialogFragment.addressUsername", addressUsername);

                sipDialogFragment = new SipDialogFragment();
                sipDialogFragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(sipDialogFragment, SIP_DIALOG_FRAGMENT);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * While a dialog is showing, it switches to the new call only when the core holds at most one
     * call; with two or more calls the showing dialog is left unchanged. Otherwise a new fragment
     * is created with the incoming flag and a listener that forwards background requests to
     * backgroundView when it exists.
     */
    public void openCallPopup(final LinphoneCall currentCall, final boolean isIncoming) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideMenu();

                if (sipDialogFragment != null) {
                    Timber.i("dialog showing: %s", sipDialogFragment.isDialogShowing());
                }

                if (sipDialogFragment != null && sipDialogFragment.isDialogShowing()) {
                    if (LinphoneManager.getLc().getCallsNb() <= 1) {
                        sipDialogFragment.setCurrentCall(currentCall);
                        sipDialogFragment.showCallDialog(currentCall);
                    }
                } else {
                    Listener listener = new Listener() {
                        @Override
                        public void backgroundPopup() {
                            if (backgroundView == null) {
                                return;
                            }
                            backgroundView.backgroundPopup();
                        }
                    };
                    sipDialogFragment = new SipDialogFragment();
                    sipDialogFragment.setIncoming(isIncoming);
                    sipDialogFragment.setCallListener(listener, currentCall);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(sipDialogFragment, SIP_DIALOG_FRAGMENT);

                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
    }

    private void openCallDialog() {
        // The current call is read on the calling thread before posting, so the dialog gets the
        // call as it was when the popup was opened.
        final LinphoneCall currentCall = LinphoneManager.getLc().getCurrentCall();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideMenu();

                if (sipDialogFragment != null) {
                    Timber.i("dialog showing: %s", sipDialogFragment.isDialogShowing());
                }

                // Same reuse rule as openCallPopup, but an already showing dialog opens its
                // in-call view instead of the call view.
                if (sipDialogFragment != null && sipDialogFragment.isDialogShowing()) {
                    if (LinphoneManager.getLc().getCallsNb() <= 1) {
                        sipDialogFragment.setCurrentCall(currentCall);
                        sipDialogFragment.openInCallDialog(currentCall);
                    }
                } else {
                    Listener listener = new Listener() {
                        @Override
                        public void backgroundPopup() {
                            if (backgroundView == null) {
                                return;
                            }
                            backgroundView.backgroundPopup();
                        }
                    };

                    sipDialogFragment = new SipDialogFragment();
                    sipDialogFragment.setCallListener(listener, currentCall);

                    Bundle bundle = new Bundle();
                    // Marks a fragment opened for the ongoing call from the background popup, as
                    // opposed to one created for an incoming or missed call.
                    bundle.putBoolean("com.bririno.janus.sip.SipDialogFragment.streamingCall", true);
                    sipDialogFragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(sipDialogFragment, SIP_DIALOG_FRAGMENT);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * synchronized serializes notify calls that may come from service listener threads; a null
     * notification is logged and dropped.
     */
    private synchronized void notifyWrapper(int id, Notification notification) {
        if (notification != null) {
            mNotificationManager.notify(id, notification);
        } else {
            Timber.i("Service not ready, discarding notification");
        }
    }

    /**
     * Does nothing if the manager was never instantiated; the core is stopped first, then the
     * service reference is fetched and the service stopped if present.
     */
    private void stopService() {
        if (LinphoneManager.isInstanciated()) {
            LinphoneManager.getInstance().stop();

            com.example.linphonecompactlibrary.LinphoneService service = LinphoneManager.getInstance().getLinphoneService();
            if (service != null) {
                service.stopSelf();
            }
        }
    }

    // the Thread checking the Service state
    private class ServiceWaitThread extends Thread {
        /**
         * Polls readiness every 30 ms. An interrupt is turned into a RuntimeException, which ends
         * the thread without posting onServiceReady. mThread is cleared right after posting,
         * before the posted callback has necessarily run.
         */
        public void run() {
            Timber.i("start thread");
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Timber.i("linphone ready, register device");
                    onServiceReady();
                }
            });
            mThread = null;
        }
    }

    public interface Listener {
        void backgroundPopup();
    }

    /**
     * A null state counts as an error, so before any registration callback this returns true; only
     * RegistrationOk and RegistrationProgress return false.
     */
    public boolean registrationError() {
        return registrationState == null
                || registrationState.equals(LinphoneCore.RegistrationState.RegistrationFailed)
                || registrationState.equals(LinphoneCore.RegistrationState.RegistrationCleared)
                || registrationState.equals(LinphoneCore.RegistrationState.RegistrationNone);
    }

    /**
     * Points all later UI work, notifications and listener callbacks at the new activity. It sends
     * the start intent again and, for a MenuActivity, reattaches the background view and shows its
     * popup again if it was backgrounded. It does not restart the wait thread or reinstall the
     * call listener.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
        mNotificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(this.activity, LinphoneService.class);
            this.activity.startService(intent);
            if (activity instanceof MenuActivity) {
                backgroundView.setActivity((MenuActivity) activity);
                if (backgroundView.isPopupBackground()) {
                    backgroundView.backgroundPopup();
                }
            }
        } catch (RuntimeException e) {
            Timber.i("linphoneManager already initialized");
        }
    }

    public LinphoneCore.RegistrationState getRegistrationState() {
        return registrationState;
    }

    /**
     * Returns early, leaving the field untouched, when there is no fragment or the activity is
     * destroyed; otherwise it removes the fragment and clears the field so the next open creates a
     * new one.
     */
    public void removeDialogFragment() {
        if (sipDialogFragment == null || activity.isDestroyed()) {
            return;
        }

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(sipDialogFragment);
        fragmentTransaction.commitAllowingStateLoss();
        sipDialogFragment = null;
    }

    /**
     * Collapses the secondary sliding menu before a dialog is shown; toggle is only called when
     * that menu is known to be open, so a closed menu stays closed.
     */
    private void hideMenu() {
        if (activity != null && activity instanceof MenuActivity) {
            SlidingMenu slidingMenu = ((MenuActivity) activity).getSlidingMenu();
            if (slidingMenu.isSecondaryMenuShowing()) {
                slidingMenu.toggle();
            }
        }
    }

    /**
     * A URL the core cannot interpret makes this return silently. Video is requested only when the
     * device is video capable and both video preferences are on. Bandwidth is judged from the
     * service's application context, so LinphoneService.instance() must be non-null. An
     * unreachable network is only logged.
     */
    public void newOutgoingCall(String addressDisplay, String urilabel) {
        LinphoneAddress address;
        try {
            address = LinphoneManager.getLc().interpretUrl(addressDisplay);
        } catch (LinphoneCoreException e) {

            return;
        }

        address.setDisplayName(urilabel);

        boolean isLowBandwidthConnection = !LinphoneUtils.isHightBandwidthConnection(LinphoneService.instance().getApplicationContext());
        if (LinphoneManager.getLc().isNetworkReachable()) {
            try {
                if (Version.isVideoCapable()) {
                    boolean prefVideoEnable = LinphonePreferences.instance().isVideoEnabled();
                    boolean prefInitiateWithVideo = LinphonePreferences.instance().shouldInitiateVideoCall();
                    CallManager.getInstance().inviteAddress(address, prefVideoEnable && prefInitiateWithVideo, isLowBandwidthConnection);
                } else {
                    CallManager.getInstance().inviteAddress(address, false, isLowBandwidthConnection);
                }
            } catch (LinphoneCoreException e) {
                Timber.e(e);
            }
        } else {
            Timber.e("Error:  error_network_unreachable");
        }
    }

    public ParkingTreeNode getNode() {
        return node;
    }

    public void setNode(ParkingTreeNode node) {
        this.node = node;
    }
}
