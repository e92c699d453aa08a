/*
 * Runs the app's SIP service on top of the Linphone library service. onCreate starts the core
 * through LinphoneManager.createAndStart, then publishes the static instance, so callers should
 * check isReady before calling instance(). Registration and call-state callbacks are always
 * broadcast as ACTION_SIP_STATUS_CHANGED. Call events are then handed to an optional Listener, or
 * shown as system notifications when no listener is set. Notification ids are fixed: 1 for status,
 * 2 for in-call, incoming and ended calls, 3 for messages, and 4 for custom notifications. A Wi-Fi
 * lock is held from StreamsRunning until the last call ends.
 */
package com.bririno.janus.sip;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.example.linphonecompactlibrary.KeepAliveHandler;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.example.linphonecompactlibrary.LinphonePreferences;
import com.example.linphonecompactlibrary.LinphoneSimpleListener;
import com.faac.jms.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactoryImpl;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Version;

import timber.log.Timber;

/**
 * Acts as its own Linphone listener, so the core created in onCreate calls back into the
 * on...Changed methods below.
 */
public final class LinphoneService extends com.example.linphonecompactlibrary.LinphoneService implements LinphoneSimpleListener.LinphoneServiceListener {

    /**
     * Sent with no extras on every registration and call state change, so receivers must read the
     * current state from the core themselves.
     */
    public static final String ACTION_SIP_STATUS_CHANGED = "com.bririno.janus.sip.ACTION_SIP_STATUS_CHANGED";
    /**
     * Parameter signatures passed to getMethod to look up setForeground(boolean),
     * startForeground(int, Notification) and stopForeground(boolean).
     */
    private static final Class<?>[] mSetFgSign = new Class[]{boolean.class};
    private static final Class<?>[] mStartFgSign = new Class[]{int.class, Notification.class};
    private static final Class<?>[] mStopFgSign = new Class[]{boolean.class};
    private static final String START_LINPHONE_LOGS = " ==== Phone information dump ====";
    /**
     * Assigned in onCreate only after the core is started, and cleared in onDestroy.
     */
    private static LinphoneService instance;
    private final Handler mHandler = new Handler();
    private final boolean mTestDelayElapsed = true;
    /**
     * Activity opened by every notification this service builds.
     */
    private final Class incomingReceivedActivity = MenuActivity.class;
    /**
     * When null, incoming and ended calls are reported through notification id 2 instead of
     * through listener callbacks.
     */
    private Listener callListener;
    private NotificationManager mNM;
    private WifiManager.WifiLock mWifiLock;
    private WifiManager mWifiManager;
    /**
     * Last state shown, so setIncallIcon can skip repeated requests for the same state.
     */
    private IncallIconState mCurrentIncallIconState = IncallIconState.IDLE;
    private Method mSetForeground;
    /**
     * Argument arrays are filled in place before each reflective call and reused across calls.
     */
    private final Object[] mSetForegroundArgs = new Object[1];
    private Method mStartForeground;
    private final Object[] mStartForegroundArgs = new Object[2];
    private Method mStopForeground;
    private final Object[] mStopForegroundArgs = new Object[1];
    private Context currentContext;

    /**
     * Reports false before onCreate has started the core and again once onDestroy has begun.
     */
    public static boolean isReady() {
        return instance != null;
    }

    /**
     * Throws instead of returning null, so callers that can run before creation must check isReady
     * first.
     */
    public static LinphoneService instance() {
        if (isReady()) {
            return instance;
        }
        throw new RuntimeException("LinphoneService not instantiated yet");
    }

    @Override
    public int getMessageNotifCount() {
        // Counter is inherited from the base service and is advanced by
        // displayMessageNotification.
        return mMsgNotifCount;
    }

    @Override
    public void resetMessageNotifCount() {
        // The next message after a reset restarts the count at 1, because mMsgNotif is still
        // non-null and the count is incremented from 0.
        mMsgNotifCount = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationTitle = getString(R.string.app_name);
        Timber.i(START_LINPHONE_LOGS);
        dumpDeviceInformation();
        dumpInstalledLinphoneInformation();
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Shared content intent for the status notification and the in-call notification.
        mNotifContentIntent = PendingIntent.getActivity(this, 0, new Intent(this, incomingReceivedActivity), PendingIntent.FLAG_UPDATE_CURRENT);
        currentContext = this;
        // This service is passed in as the context, the service and the listener.
        LinphoneManager.createAndStart(this, this, this);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi lock is created only on API 12 and above, and every later use of mWifiLock
        // repeats the same version check.
        if (Version.sdkAboveOrEqual(Build.VERSION_CODES.HONEYCOMB_MR1)) {
            startWifiLock();
        }
        // Set after createAndStart, so any caller that gets the instance finds a started core.
        instance = this; // instance is ready once linphone manager has been created

        // Below API 5 only setForeground is looked up, and otherwise startForeground and
        // stopForeground are. A failed lookup only logs and leaves the field null, and the compat
        // methods then skip it.
        if (Version.sdkStrictlyBelow(Build.VERSION_CODES.ECLAIR)) {
            try {
                mSetForeground = getClass().getMethod("setForeground", LinphoneService.mSetFgSign);
            } catch (NoSuchMethodException e) {
                Timber.e("Couldn't find foreground method");
            }
        } else {
            try {
                mStartForeground = getClass().getMethod("startForeground", LinphoneService.mStartFgSign);
                mStopForeground = getClass().getMethod("stopForeground", LinphoneService.mStopFgSign);
            } catch (NoSuchMethodException e) {
                Timber.e("Couldn't find startGoreground or stopForeground");
            }
        }

        // The keep-alive broadcast to KeepAliveHandler repeats every 600000 ms, which is 10
        // minutes. The first one fires 10 minutes from now on the elapsed-realtime clock and wakes
        // the device.
        mkeepAlivePendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, KeepAliveHandler.class), PendingIntent.FLAG_ONE_SHOT);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600000L, 600000L, mkeepAlivePendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so components reach the service through instance() instead.
        return null;
    }

    /**
     * The lock is not reference counted, so repeated acquire() calls on each StreamsRunning are
     * all undone by a single release().
     */
    private void startWifiLock() {
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, getPackageName() + "-wifi-call-lock");
        mWifiLock.setReferenceCounted(false);
    }

    /**
     * Synchronized so that concurrent refreshes cannot interleave the state check and the
     * notification update. The new state is recorded before the call-count check, so with no calls
     * the state changes but nothing is posted.
     */
    private synchronized void setIncallIcon(IncallIconState state) {
        if (state == mCurrentIncallIconState) return;
        mCurrentIncallIconState = state;

        // IDLE removes notification 2. INCALL, PAUSE and VIDEO all post the same notification,
        // built from the display name of the first call.
        switch (state) {
            case IDLE:
                mNM.cancel(2);
                break;
            case INCALL:
            case PAUSE:
            case VIDEO:
                final LinphoneAddress address;
                if (LinphoneManager.getLc().getCallsNb() == 0) {
                    return;
                }
                LinphoneCall call = LinphoneManager.getLc().getCalls()[0];
                String username = call.getRemoteAddress().getUserName();
                String domain = call.getRemoteAddress().getDomain();
                String name = call.getRemoteAddress().getDisplayName();
                address = LinphoneCoreFactoryImpl.instance().createLinphoneAddress(username, domain, null);
                address.setDisplayName(name);

                Notification.Builder builder =
                        new Notification.Builder(this)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(name))
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setAutoCancel(true)
                                .setContentIntent(mNotifContentIntent);
                mIncallNotif = builder.build();
                notifyWrapper(2, mIncallNotif);
                break;
            default:
                throw new IllegalArgumentException("Unknown state " + state);
        }
    }

    @Override
    public void refreshIncallIcon(LinphoneCall currentCall) {
        LinphoneCore lc = LinphoneManager.getLc();
        if (currentCall != null) {
            if (currentCall.getCurrentParamsCopy().getVideoEnabled() && currentCall.cameraEnabled()) {
                setIncallIcon(IncallIconState.VIDEO);
            } else {
                setIncallIcon(IncallIconState.INCALL);
            }
        } else if (lc.getCallsNb() == 0) {
            setIncallIcon(IncallIconState.IDLE);
        } else if (lc.isInConference()) {
            setIncallIcon(IncallIconState.INCALL);
        } else {
            setIncallIcon(IncallIconState.PAUSE);
        }
    }

    @Override
    public void addNotification(Intent onClickIntent, int smallIconResourceID, String contentTitle, String contentText) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder =
                new Notification.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(contentTitle))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(contentText)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        mCustomNotif = builder.build();
        // Sound, vibration and lights are OR-ed into the defaults after the build, which adds to
        // whatever the builder had set.
        mCustomNotif.defaults |= Notification.DEFAULT_SOUND;
        mCustomNotif.defaults |= Notification.DEFAULT_VIBRATE;
        mCustomNotif.defaults |= Notification.DEFAULT_LIGHTS;
        notifyWrapper(4, mCustomNotif);
    }

    @Override
    public void removeCustomNotification() {
        mNM.cancel(4);
        resetIntentLaunchedOnNotificationClick();
    }

    @Override
    public void displayMessageNotification(String fromSipUri, String fromName, String message) {

        Intent notifIntent = new Intent(this, incomingReceivedActivity);
        notifIntent.putExtra("GoToChat", true);
        notifIntent.putExtra("ChatContactSipUri", fromSipUri);
        PendingIntent notifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Shows the display name when known, otherwise the raw SIP URI.
        String msg = (fromName != null ? fromName : fromSipUri);

        // The count restarts at 1 only while no message notification was ever built, and otherwise
        // increments. For example, three messages with no reset show a count of 3.
        if (mMsgNotif == null) {
            mMsgNotifCount = 1;
        } else {
            mMsgNotifCount++;
        }

        Notification.Builder builder =
                new Notification.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(msg))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(notifContentIntent);
        // Posted under id 3, so each new message replaces the previous message notification.
        mMsgNotif = builder.build();
        notifyWrapper(3, mMsgNotif);
    }

    @Override
    public void removeMessageNotification() {
        mNM.cancel(3);
        resetIntentLaunchedOnNotificationClick();
    }

    /**
     * Failures are logged as warnings rather than rethrown, so foreground changes fail silently
     * apart from the log. The exception text is used as the log tag.
     */
    private void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Timber.tag(e.toString()).w("Unable to invoke method");
        }
    }

    @Override
    protected void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = id;
            mStartForegroundArgs[1] = notification;

            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
        notifyWrapper(id, notification);
    }

    @Override
    protected void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        // Fall back on the old API. Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        mNM.cancel(id);
        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    @Override
    protected void dumpDeviceInformation() {
        StringBuilder sb = new StringBuilder();
        sb.append("DEVICE=").append(Build.DEVICE).append("\n");
        sb.append("MODEL=").append(Build.MODEL).append("\n");
        sb.append("SDK=").append(Build.VERSION.SDK_INT);
        Timber.i(sb.toString());
    }

    @Override
    protected void dumpInstalledLinphoneInformation() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Timber.i(nnfe);
        }
        if (info != null) {
            Timber.i("Linphone version is " + info.versionName + " (" + info.versionCode + ")");
        } else {
            Timber.i("Linphone version is unknown");
        }
    }


    @Override
    protected synchronized void sendNotification(int id, int messageId) {
        Timber.i("send notification!");
        String notificationText = getString(messageId);

        // The null check on the core lets this run before the core exists, with the text then left
        // unformatted.
        if (notificationText != null && notificationText.contains("%s") && LinphoneManager.getLc() != null) {
            LinphoneProxyConfig cfg = LinphoneManager.getLc().getDefaultProxyConfig();
            String sipUri = "";
            if (cfg != null) {
                sipUri = cfg.getIdentity();
            }
            notificationText = String.format(notificationText, sipUri);
        }
        Notification.Builder builder =
                new Notification.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(notificationText))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(notificationText)
                        .setAutoCancel(true)
                        .setContentIntent(mNotifContentIntent);
        mNotif = builder.build();
        notifyWrapper(1, mNotif);
    }

    @Override
    protected synchronized void notifyWrapper(int id, Notification notification) {
        if (notification != null) {
            mNM.notify(id, notification);
        } else {
            Timber.i("Service not ready, discarding notification");
        }
    }

    @Override
    public synchronized void onDestroy() {
        Timber.i("destroy service");
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state, String message) {
        sendBroadcast(new Intent(ACTION_SIP_STATUS_CHANGED));

        Timber.i("com.bririno.janus.sip.SipManager registration state: %s", state);

        // Already registered
        if (state == LinphoneCore.RegistrationState.RegistrationOk &&
                LinphoneManager.getLc().getDefaultProxyConfig() != null &&
                LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
            Timber.i("registration ok");
        }

        // Treats both Failed and Cleared as failures, and only while the default proxy is absent
        // or not registered.
        if ((state == LinphoneCore.RegistrationState.RegistrationFailed ||
                state == LinphoneCore.RegistrationState.RegistrationCleared) &&
                (LinphoneManager.getLc().getDefaultProxyConfig() == null ||
                        !LinphoneManager.getLc().getDefaultProxyConfig().isRegistered())) {
            Timber.i("registration failed: %s", message);
        }

        if (state == LinphoneCore.RegistrationState.RegistrationNone) {
            Timber.i("registration none");
        }

        if (callListener != null) {
            callListener.onRegistrationStateChanged(state);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onIncomingReceived() {
        Timber.i("incoming call!!!!");
    }

    @Override
    public void onCallStateChanged(final LinphoneCall call, LinphoneCall.State state, final String message) {
        // The broadcast goes out even when the service is not yet ready, before the guard below.
        sendBroadcast(new Intent(ACTION_SIP_STATUS_CHANGED));
        Timber.i("call state: %s", state.toString());
        Timber.i("call listener: %s", callListener);

        if (instance == null) {
            Timber.i("Service not ready, discarding call state change to ");
            return;
        }

        // An outgoing call starts with isIncoming false, and an incoming call starts with true.
        if (state == LinphoneCall.State.OutgoingInit) {
            if (callListener != null) {
                callListener.startCall(call, state, false);
            }
        } else if (state == LinphoneCall.State.IncomingReceived) {
            if (callListener != null) {
                callListener.startCall(call, state, true);
            } else {
                // The localized text is looked up by the string resource's full name and formatted
                // with the caller's user name.
                String newMessage = String.format(
                        LocalizationManager.getLocalizedValue(
                                this,
                                getResources().getResourceName(R.string.sip_incoming_call)
                        ), call.getRemoteAddress().getUserName()
                );
                Intent notifIntent = new Intent(currentContext, incomingReceivedActivity);
                // This extra tells the activity that the tap came from an incoming call, and the
                // ended-call branch sets missed_call instead.
                notifIntent.putExtra("com.bririno.janus.sip", "com.bririno.janus.sip.incoming_call");

                PendingIntent notifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder builder =
                        new Notification.Builder(this)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(newMessage))
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setContentIntent(notifContentIntent);
                mIncallNotif = builder.build();
                notifyWrapper(2, mIncallNotif);
            }
        } else if (state == LinphoneCall.State.Connected) {
            if (callListener != null) {
                callListener.connectCall(call, state);
            }
        } else if (state == LinphoneCall.State.CallUpdatedByRemote) {
            // If the correspondent proposes video while audio call
            boolean remoteVideo = call.getRemoteParams().getVideoEnabled();
            boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();
            boolean autoAcceptCameraPolicy = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
            if (remoteVideo && !localVideo && !autoAcceptCameraPolicy && !LinphoneManager.getLc().isInConference()) {
                try {
                    LinphoneManager.getLc().deferCallUpdate(call); // Defer call update until the user accepts it
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        } else if (state == LinphoneCall.State.StreamsRunning) {
            // Holds Wi-Fi at high performance for as long as media streams run.
            if (Version.sdkAboveOrEqual(Build.VERSION_CODES.HONEYCOMB_MR1)) {
                mWifiLock.acquire();
            }
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            if (callListener != null) {
                callListener.callEnded(call, state);
            } else {
                String newMessage;
                // Checks the call's own current state, not the callback's state argument. Error
                // selects the call-ended text, and anything else selects the missed-call text.
                if (call.getState().equals(LinphoneCall.State.Error)) {
                    newMessage = String.format(
                            LocalizationManager.getLocalizedValue(
                                    this,
                                    getResources().getResourceName(R.string.sip_call_ended)
                            ), call.getRemoteAddress().getUserName()
                    );
                } else {
                    newMessage = String.format(
                            LocalizationManager.getLocalizedValue(
                                    this,
                                    getResources().getResourceName(R.string.sip_missed_call)
                            ), call.getRemoteAddress().getUserName()
                    );
                }
                Intent notifIntent = new Intent(currentContext, incomingReceivedActivity);
                notifIntent.putExtra("com.bririno.janus.sip", "com.bririno.janus.sip.missed_call");

                PendingIntent notifContentIntent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder builder =
                        new Notification.Builder(this)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(newMessage))
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setContentIntent(notifContentIntent);
                mIncallNotif = builder.build();
                notifyWrapper(2, mIncallNotif);
            }
        }

        // Releases the lock only when no calls remain. For example, ending one of two calls keeps
        // the lock held.
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            WifiManager.WifiLock lock = null;
            if (Version.sdkAboveOrEqual(Build.VERSION_CODES.HONEYCOMB_MR1)) {
                lock = mWifiLock;
            }
            if (LinphoneManager.getLc().getCallsNb() < 1) {
                if (Version.sdkAboveOrEqual(Build.VERSION_CODES.HONEYCOMB_MR1)) {
                    lock.release();
                }
            }
        }
    }


    @Override
    public void onGlobalStateChanged(LinphoneCore.GlobalState state, final String message) {
        // Do nothing
    }


    /**
     * Replaces any previous listener. Passing null switches call events back to notifications.
     */
    public void setCallListener(Listener listener) {
        this.callListener = listener;
    }

    @Override
    public void onDisplayStatus(final String message) {
        // Do nothing
    }

    /**
     * Receives registration and call lifecycle events forwarded from the service callbacks.
     */
    public interface Listener {

        void onRegistrationStateChanged(LinphoneCore.RegistrationState state);

        void startCall(LinphoneCall call, LinphoneCall.State state, final boolean isIncoming);

        void connectCall(LinphoneCall call, LinphoneCall.State state);

        void callEnded(LinphoneCall call, LinphoneCall.State state);
    }

    /**
     * States that drive the in-call notification in setIncallIcon. INCALL, PAUSE and VIDEO
     * currently post identical content.
     */
    private enum IncallIconState {
        INCALL, PAUSE, VIDEO, IDLE
    }
}
