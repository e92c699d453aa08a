/*
 * Runs the main screen after login: a sliding side menu, a pull-down status pane that switches
 * between user notifications and performed actions, and a content area that starts with a
 * dashboard fragment. A fresh start loads the virtual parking trees and, once they arrive, builds
 * a WebView that runs a bundled page holding the server socket. Recreation instead restores trees,
 * alarm-counter maps, counts and fragment names from the saved Bundle. Socket states, node
 * updates, service errors and SIP intents arrive through receivers and onNewIntent and update menu
 * labels, counters and trees. Static fields hold the latest instance, notifications, connection
 * state and SIP manager.
 */
package com.bririno.janus.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.services.shift.response.CashierShiftCloseDetailsResponse;
import com.bririno.cashier.view.LoginDialog;
import com.bririno.janus.CenteredRadioImageButton;
import com.bririno.janus.GeneralFragment;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.SegmentedRadioGroup;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionPerformedAction;
import com.bririno.janus.actions.ActionPerformedCode;
import com.bririno.janus.actions.NotificationAction;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.adapters.ActionPerformedAdapter;
import com.bririno.janus.adapters.NotificationsAdapter;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.dialog.DialogConfirmation;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.httputils.HttpUtils;
import com.bririno.janus.login.AppRestrictionsHandler;
import com.bririno.janus.model.ActionPerformed;
import com.bririno.janus.model.AlarmType;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.NodeAlarmCounter;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.User;
import com.bririno.janus.model.UserNotification;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.Monitoring;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.bririno.janus.pushnotification.GcmBroadcastReceiver;
import com.bririno.janus.pushnotification.PushNotification;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.settings.SettingsFragment;
import com.bririno.janus.sip.SIPTurnOnOffDialog;
import com.bririno.janus.sip.SipManager;
import com.bririno.janus.toastnotification.ToastNotification;
import com.bririno.janus.toastnotification.ToastNotificationMessage;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.slidinglayer.SlidingLayer;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import socket.AndroidBridge;
import socket.SocketBroadcastReceiver;
import socket.WebSocketAndroid;

import timber.log.Timber;

/**
 * The activity is also the checked-change listener of the status pane's segmented group, so
 * picking a tab there runs onCheckedChanged.
 */
public class MenuActivity extends FragmentSlideActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Action the socket receiver is registered for in onCreate; broadcasts sent with this action
     * reach SocketBroadcastReceiver while this activity is alive.
     */
    public static final String CUSTOM_ACTION = "com.bririno.janus.SOCKET_ACTION";
    public static final String TAG = "menu_activity";
    /**
     * MOBILE and CASHIER are Intent extra keys read from the launching Intent in create() and
     * copied under the same names into the dashboard's argument Bundle.
     */
    public static final String MOBILE = "mobile";
    public static final String CASHIER = "cashier";

    /**
     * Shared by every instance and read through getNotifications(); the pane's adapter, the empty
     * label and the mark-all button all work from this one list, so changes here appear after the
     * next adapter refresh.
     */
    public static final List<UserNotification> notifications = new ArrayList<UserNotification>();
    /**
     * Fragments attached to this instance, appended in onAttachFragment and pruned in
     * removeFragment.
     */
    public final List<Fragment> fragList = new ArrayList<Fragment>();
    /**
     * Class names of the same fragments; this is what onSaveInstanceState stores and what
     * reloadContent puts back, since the Fragment objects themselves are not saved here.
     */
    public ArrayList<String> fragListString = new ArrayList<String>();
    /**
     * Set to this in onCreate and not cleared in this class, so it points to the most recently
     * created instance.
     */
    public static MenuActivity menuActivity;
    /**
     * Reset to false on every fresh start in onCreate.
     */
    public static boolean sendToastNotification = false;
    /**
     * Set false at the start of every changeButtonConnection call and true only for the
     * "subscribed" state; the empty-list labels use it to choose between "no items" and "not yet
     * synced".
     */
    public static boolean isWebsocketConnected = false;
    /**
     * Last connection state string passed to changeButtonConnection; being static, a recreated
     * activity redraws the connection row from it in setStatusBar, and showAlertBadge reads it
     * too.
     */
    public static String activityState = "";
    public static SlidingMenu slidingMenu;

    /**
     * Looked up in onCreate and exposed through static getters; showToastNotification hands
     * notificationLayout to each new ToastNotification.
     */
    private static RelativeLayout mainLayout;
    private static RelativeLayout notificationLayout;

    /**
     * Created and registered in onCreate with CUSTOM_ACTION, unregistered in onDestroy.
     */
    private SocketBroadcastReceiver socketReceiver;
    private final GcmBroadcastReceiver boradcastReceiver = new GcmBroadcastReceiver();

    /**
     * Rebuilt by setWebView each time it runs; the previous instance is destroyed first, and
     * onDestroy blanks and destroys the last one.
     */
    private WebView webView;

    /**
     * Controls the event button; read in onCreate after a possible restore and saved with the
     * instance state.
     */
    private boolean eventVisibility;

    private PushNotification pushNotification;

    /**
     * Virtual parking trees this activity counts alarms and looks up nodes in; filled by the
     * loader callback on a fresh start or from the Bundle on recreation. While it is empty, every
     * counting and lookup method returns zero or an empty list.
     */
    private ArrayList<VirtualParkingTree> vpt = new ArrayList<VirtualParkingTree>();

    private ActionPerformedAdapter performedActionListAdapter;
    private NotificationsAdapter notificationListAdapter;
    /**
     * Owns the performed-action list the adapter shows and the count drawn on the menu badge.
     */
    private ActionPerformedCode actionPerformedCode;

    private static final float TABLET_LANDSCAPE_WIDTH = 0.4f;
    private static final float TABLET_PORTRAIT_WIDTH = 0.5714286f;
    private static final float SMARTPHONE_PORTRAIT_WIDTH = 0.9285714f;

    /**
     * Every broadcast first wipes stored and retrieved reports. A non-empty session-expired
     * message then sends the user to login carrying that message; otherwise a security-exception
     * flag shows an info dialog whose OK opens the SSL-exception login. With neither extra, only
     * the report deletion happens.
     */
    private final BroadcastReceiver serviceErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // delete all stored reports and all retrieved reports
            Utils.deleteAllRetrievedReports(MenuActivity.this);
            Utils.deleteAllStoredReports(MenuActivity.this);

            // Read here to test for content; the same extra is read again below and passed on
            // unchanged.
            String sessionExpiredMessage = intent
                    .getStringExtra("com.bririno.menuactivity.broadcastReceiver.sessionExpired");

            SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            if (sessionExpiredMessage != null && !sessionExpiredMessage.isEmpty()) {
                Utils.openLoginActivity(MenuActivity.this, sharedPreferences,
                        intent.getStringExtra("com.bririno.menuactivity.broadcastReceiver.sessionExpired"));
            } else if (intent.getBooleanExtra("com.bririno.meuactivity.broadcastReceiver.securityException", false)) {
                final GenericDialog dialog = ManageDialog.openDialog(
                        LocalizationManager.getLocalizedValue(MenuActivity.this, "generic.info"),
                        LocalizationManager.getLocalizedValue(MenuActivity.this, "settings.security.error"),
                        MenuActivity.this);
                dialog.setOkButton(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openLoginActivitySSLException(MenuActivity.this, sharedPreferences);
                        dialog.dismiss();
                    }
                });
            }
        }

    };

    public void setEventVisibility(boolean eventVisibility) {
        this.eventVisibility = eventVisibility;
    }

    public static String getState() {
        return activityState;
    }

    public static void setState(String state) {
        activityState = state;
    }

    /**
     * Last value passed to setNotificationButton; saved and restored so the counter survives
     * recreation.
     */
    private int notificationCount;

    /**
     * Bundle keys shared by onSaveInstanceState and reloadContent; changing one side without the
     * other loses that value on recreation.
     */
    private static final String ALARMS_COUNTERS__NODE_HASHMAP = "alarms_counter_node_hashmap";
    private static final String ALARMS_COUNTERS__DEVICE_HASHMAP = "alarms_counter_device_hashmap";
    private static final String PANEL_OPENED = "isSlidingPanelOpened";
    private static final String NOTIFICATION_COUNT = "notificationCount";
    private static final String EVENT_VISIBILITY = "eventVisibility";

    /**
     * Alarm counters keyed by a node's getAlarmCounterKey(); setAlarmsCounter reads the node map
     * for roots without a device and the device map for roots that have one.
     */
    private HashMap<String, NodeAlarmCounter> alarmCountersNodeMap = new HashMap<String, NodeAlarmCounter>();
    private HashMap<String, NodeAlarmCounter> alarmCountersDeviceMap = new HashMap<String, NodeAlarmCounter>();

    /**
     * Scratch flag for the recursive alarm check: isNewAlarm sets it to true and checkNewAlarm may
     * clear it anywhere in the tree. It is static, so it is shared across instances.
     */
    private static boolean newAlarm = true;
    /**
     * Set true in onResume and false in onPause and onStop; isApplicationVisible exposes it to
     * other classes.
     */
    private static boolean applicationVisible = true;

    public static boolean isApplicationVisible() {
        return applicationVisible;
    }

    public static RelativeLayout getNotificationLayout() {
        return notificationLayout;
    }

    public static RelativeLayout getMainLayout() {
        return mainLayout;
    }

    public static User getUser_2() {
        return User.getInstance();
    }

    public static List<UserNotification> getNotifications() {
        return notifications;
    }

    /**
     * Names under which the two bridge objects are exposed to JavaScript in the WebView page;
     * onDestroy removes them by the same names.
     */
    private static final String WEBSOCKET_ANDROID = "WebSocketAndroid";
    private static final String ANDROID_BRIDGE_INTERFACE = "AndroidBridge";

    /**
     * Makes the session-expired dialog appear at most once per activity instance, however many
     * touches or resumes call checkTokenValidity.
     */
    private boolean dialogNotYetShown = true;

    /**
     * Static and created only when null in onCreate, so one SipManager outlives recreated
     * activities; onResume and reloadContent rebind it to the current instance with setActivity.
     */
    private static SipManager sipManager;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The sender must include the "Bundle" extra; getString is called on it without a
            // check. The "device" entry is JSON that Gson turns into a ParkingTreeNode.
            Bundle bundle = intent.getBundleExtra("Bundle");
            ParkingTreeNode updatedDevice = new Gson().fromJson(bundle.getString("device"), ParkingTreeNode.class);

            // The parsed node is applied to the loader's three tree sets; the activity's own vpt
            // list is not touched here, and updateNode does that for callers that use it.
            Utils.updateNode(VirtualParkingsLoader.INSTANCE.getVpt(), updatedDevice);
            Utils.updateNode(VirtualParkingsLoader.INSTANCE.getVptForOccupancView(), updatedDevice);
            Utils.updateNode(VirtualParkingsLoader.INSTANCE.getVptForParkingsView(), updatedDevice);
        }
    };

    /**
     * Arrow image whose decoded height sets the status pane's non-swipeable strip in setStatusBar.
     */
    private static final int arrowResource = R.drawable.arrow_close_notification;

    /**
     * Static so it can be called without an instance; does nothing until onCreate has created the
     * manager.
     */
    public static void stopSIP() {
        if (sipManager != null) {
            Timber.i("Disconnecting SIP.");
            sipManager.stop();
        }
    }

    public static SipManager getSipManager() {
        return sipManager;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating the manager only when absent keeps one SIP session across recreations; it must
        // exist before setMenuItems, which calls into it without a null check.
        if (sipManager == null) {
            sipManager = new SipManager(this);
        }

        // The returned receiver is kept so onDestroy can unregister it.
        broadcastReceiverAppRestrictionsChanged = AppRestrictionsHandler.INSTANCE.registerForConfigurationChanges(this);

        Timber.i("create activity");
        menuActivity = this;

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.status_bar);

        mainLayout = (RelativeLayout) findViewById(R.id.menu_activity_layout);
        notificationLayout = (RelativeLayout) findViewById(R.id.toast_notification);

        actionPerformedCode = new ActionPerformedCode(this);

        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        setMenuButtons();

        // With a saved state, trees, counters and flags come from the Bundle. Otherwise counters
        // start at zero, the tree load starts, push registration is attempted and the dashboard
        // fragment is added. The dashboard is added only on a fresh start because the
        // FragmentManager restores existing fragments itself on recreation.
        if (savedInstanceState != null) {
            reloadContent(savedInstanceState);
        } else {
            sendToastNotification = false;
            notificationCount = 0;
            loadVirtualParkings();

            checkPlayServices();

            // create the dashboard
            create();

            // check if the versions match
            if (Utils.versionMismatch(this)) {
                // Shown only when Utils.versionMismatch reports one; startup continues either way.
                ManageDialog.openDialog(
                        LocalizationManager.getLocalizedValue(this,
                                getResources().getResourceName(R.string.version_mismatch)), this);
            }
        }
        // Placed after the restore branch so a recreated activity uses the restored
        // eventVisibility.
        findViewById(R.id.event_button).setVisibility(eventVisibility ? View.VISIBLE : View.GONE);

        // handle click when loading differently
        disableClick();

        // create a filter
        socketReceiver = new SocketBroadcastReceiver(this);
        // Each registration here has a matching unregisterReceiver call in onDestroy.
        registerReceiver(socketReceiver, new IntentFilter(CUSTOM_ACTION));

        registerReceiver(boradcastReceiver, new IntentFilter());

        registerReceiver(serviceErrorReceiver, new IntentFilter(
                "com.bririno.menuactivity.broadcastReciver.serviceErrorReceiver"));

        // Not exported from Android 13, as the other receivers of this action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED is used from API 33;
            // older versions take the two-argument form.
            registerReceiver(updateReceiver, new IntentFilter("broadcastReceiver.updateNodeReceiver"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, new IntentFilter("broadcastReceiver.updateNodeReceiver"));
        }

        // Runs after the SIP manager exists, because the SIP row's state is pushed through
        // sipManager inside it.
        setMenuItems(sharedPreferences);

        // setStatusBar reads notificationCount and activityState, so it comes after reloadContent
        // has restored them.
        setStatusBar();
        setNotificationListView();
        setPerformedActionListView();

        // get the sliding menu
        slidingMenu = getSlidingMenu();

        // Reads vpt, so the count reflects whichever trees are present at this point.
        setAlarmsCounter();

        SegmentedRadioGroup notificationRadioButton = (SegmentedRadioGroup) findViewById(R.id.notification_buttons);
        notificationRadioButton.setOnCheckedChangeListener(this);

        // Handles SIP extras on the Intent that started the activity, the same way as later
        // Intents delivered to an existing instance.
        onNewIntent(getIntent());
    }

    /**
     * Asks the loader singleton for the trees. On success it keeps them in vpt, rebuilds the
     * WebView, then asks the loader to filter its trees; the filter and error callbacks take no
     * action.
     */
    private void loadVirtualParkings() {
        VirtualParkingsLoader.INSTANCE.loadVirtualParkings(new VirtualParkingsLoader.OnVirtualParkingsLoadListerner() {
            @Override
            public void onVirtualParkingsLodingError() {

            }

            @Override
            public void onVirtualParkingsSuccessfullyLoaded(ArrayList<VirtualParkingTree> result) {

                // Assigns the reference rather than copying, so vpt and the loader's result are
                // the same list object.
                vpt = result;

                // The WebView is built only after the trees are stored.
                setWebView();

                VirtualParkingsLoader.INSTANCE.filterVirtualParkings(
                        new VirtualParkingsLoader.OnVirtualParkingsFilterListerner() {
                            @Override
                            public void onVirtualParkingsFilterError() {

                            }

                            @Override
                            public void onVirtualParkingsSuccessfullyFiltered() {

                            }
                        });
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {

        // Only Intents carrying the SIP extra are handled; anything else passes through untouched.
        if (intent.getStringExtra("com.bririno.janus.sip") != null) {
            String action = intent.getStringExtra("com.bririno.janus.sip");

            if (action.equalsIgnoreCase("com.bririno.janus.sip.incoming_call")) {
                if (sipManager != null) {
                    // Any SIP dialog already showing is removed first so the new popup does not
                    // stack on it.
                    sipManager.removeDialogFragment();
                    // The popup is built for whatever call the Linphone core reports as current at
                    // this moment.
                    sipManager.openCallPopup(LinphoneManager.getLc().getCurrentCall(), true);
                }

            } else if (action.equalsIgnoreCase("com.bririno.janus.sip.missed_call")) {
                String callerId = intent.getStringExtra("com.bririno.janus.sip.missed_call.address");
                // A missed-call Intent without an address still opens the popup, labelled with the
                // literal "unknown".
                callerId = (callerId == null) ? "unknown" : callerId;

                if (sipManager != null) {
                    sipManager.removeDialogFragment();
                    sipManager.openMissedCallPopup(callerId);
                }
            }

            // Removing the extra means a later pass over this same Intent object, such as
            // getIntent() read again, does not reopen the popup.
            intent.removeExtra("com.bririno.janus.sip");
        }
    }

    /**
     * Restores state written by onSaveInstanceState, key for key; onCreate calls it before
     * setStatusBar and setAlarmsCounter, so those draw from the restored values.
     */
    private void reloadContent(Bundle savedInstanceState) {
        // Replaced wholesale, so vpt is whatever list the Bundle returns for "vpt".
        vpt = savedInstanceState.getParcelableArrayList("vpt");

        // if the monitoring is opened
        boolean opened = savedInstanceState.getBoolean("open_monitoring", false);
        if (opened) {
            Utils.openMonitoring(this);
        }

        // check if the panel is already opened
        boolean open = savedInstanceState.getBoolean(PANEL_OPENED, false);
        if (open) {
            ((SlidingLayer) findViewById(R.id.sliding_down_notification)).openLayer(false);
        }

        // reload new alarms counter
        HashMap<String, NodeAlarmCounter> alarmsNodeCounter = (HashMap<String, NodeAlarmCounter>) savedInstanceState
                .getSerializable(ALARMS_COUNTERS__NODE_HASHMAP);

        // A missing map keeps the empty map created at field initialisation instead of setting the
        // field to null, so later lookups still work.
        if (alarmsNodeCounter != null) {
            alarmCountersNodeMap = alarmsNodeCounter;
        }

        HashMap<String, NodeAlarmCounter> alarmsDeviceCounter = (HashMap<String, NodeAlarmCounter>) savedInstanceState
                .getSerializable(ALARMS_COUNTERS__DEVICE_HASHMAP);

        if (alarmsDeviceCounter != null) {
            alarmCountersDeviceMap = alarmsDeviceCounter;
        }

        // Points the surviving static SIP manager at this new instance so its work is tied to a
        // live activity.
        if (sipManager != null) {
            sipManager.setActivity(this);
        }

        Timber.i("sip manager: %s", sipManager);

        // get notification count
        notificationCount = savedInstanceState.getInt(NOTIFICATION_COUNT, 0);

        // get event visibility
        eventVisibility = savedInstanceState.getBoolean(EVENT_VISIBILITY, false);

        // A recreated activity has no WebView yet, so the socket page is rebuilt here; a fresh
        // start does the same from the loader callback.
        setWebView();

        fragListString = savedInstanceState.getStringArrayList("FRAGMENTS");
    }

    private void setStatusBar() {

        // Pins the status pane to the top at full width, closes it, wires its two tab buttons and
        // the contextual menu button, and sizes the strip that cannot be swiped. It finishes by
        // redrawing the connection row and notification counter from the current state.
        final SlidingLayer statusBarPane = (SlidingLayer) findViewById(R.id.sliding_down_notification);
        LayoutParams rlParams = (LayoutParams) statusBarPane.getLayoutParams();

        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rlParams.width = LayoutParams.MATCH_PARENT;

        statusBarPane.setStickTo(-4);
        statusBarPane.setLayoutParams(rlParams);

        final Point screenSize = Utils.getScreenDimensions(this);

        // close the sliding layer
        statusBarPane.closeLayer(false);
        // Brought to the front so it draws above sibling views in the layout.
        statusBarPane.bringToFront();
        // Taps inside the pane do not close it; onBackPressed closes it instead.
        statusBarPane.setCloseOnTapEnabled(false);

        // register click on button
        statusBarPane.findViewById(R.id.notification_panel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotifications();
            }
        });

        // register click on button
        statusBarPane.findViewById(R.id.performing_actions_panel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPerformigAction();
            }
        });

        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        // DENSITY_DEFAULT is 160 dpi, so the bitmap is decoded at baseline size rather than scaled
        // to the screen's density, and its height below is in those unscaled pixels.
        myOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap close = BitmapFactory.decodeResource(this.getResources(), arrowResource, myOptions);

        ImageView icon = (ImageView) statusBarPane.findViewById(R.id.arrow_close_notification);

        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        int marginVertical = params.topMargin + params.bottomMargin;

        // This screen-based figure is only logged. The value handed to the pane below is the arrow
        // height minus the icon's vertical margins, for example 40 − (10 + 6) = 24 for a 40-pixel
        // arrow with 10 and 6 pixel margins.
        int notSwipableHeight = screenSize.y - close.getHeight() - marginVertical;
        Timber.i("no swipable height: " + notSwipableHeight + " screen dimesions: " + screenSize.y);

        statusBarPane.setNotSwipableHeight(close.getHeight() - marginVertical);

        // set the menu click

        findViewById(R.id.contextual_menu_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getSlidingMenu().showMenu();
            }
        });

        // Redraws the connection row from the static state, which after recreation is the last
        // state the socket reported; before any report it is the empty string and falls to the
        // default branch.
        changeButtonConnection(activityState);

        // Uses notificationCount, which is zero on a fresh start or the restored value after
        // recreation.
        setNotificationButton(notificationCount);
    }

    @SuppressLint("NewApi")
    private void showNotifications() {
        // Shows the notification list, hides the performed-action list, checks the matching tab
        // and retitles the pane. Checking the button fires onCheckedChanged, which calls this
        // method again; that second call checks an already checked button, which fires no change,
        // so the loop ends after one round.
        SlidingLayer statusBarPane = (SlidingLayer) findViewById(R.id.sliding_down_notification);

        statusBarPane.findViewById(R.id.notifications_listview_layout).setVisibility(View.VISIBLE);
        statusBarPane.findViewById(R.id.action_performed_list_view_layout).setVisibility(View.GONE);

        SegmentedRadioGroup segmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.notification_buttons);
        CenteredRadioImageButton menuButton = (CenteredRadioImageButton) segmentedRadioGroup
                .findViewById(R.id.notification_panel_button);
        menuButton.setChecked(true);

        ((TextView) statusBarPane.findViewById(R.id.title)).setText(LocalizationManager.getLocalizedValue(this,
                "dashboard.notifications"));
    }

    @SuppressLint("NewApi")
    private void showPerformigAction() {
        // Mirror of showNotifications for the performed-action list, with the same single re-entry
        // through onCheckedChanged.
        SlidingLayer statusBarPane = (SlidingLayer) findViewById(R.id.sliding_down_notification);

        statusBarPane.findViewById(R.id.notifications_listview_layout).setVisibility(View.GONE);
        statusBarPane.findViewById(R.id.action_performed_list_view_layout).setVisibility(View.VISIBLE);

        SegmentedRadioGroup segmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.notification_buttons);
        CenteredRadioImageButton menuButton = (CenteredRadioImageButton) segmentedRadioGroup
                .findViewById(R.id.performing_actions_panel_button);
        menuButton.setChecked(true);

        ((TextView) statusBarPane.findViewById(R.id.title))
                .setText(LocalizationManager.getLocalizedValue(
                        this,
                        getResources().getResourceName(
                                R.string.performing_action_performing_actions)));
    }

    @SuppressLint("NewApi")
    private void setMenuItems(SharedPreferences sharedPreferences) {
        // Fills the right-hand secondary menu with row labels and icons, click handlers, the login
        // or logout row chosen from the stored token, and the welcome text with the user name. The
        // menu view is set back at the end so the SlidingMenu holds the updated view.
        final SlidingMenu menu = getSlidingMenu();
        final View rightMenu = menu.getSecondaryMenu();

        // set action performed
        View actionPerformed = rightMenu.findViewById(R.id.actions_performed);
        ((TextView) actionPerformed.findViewById(R.id.menu_text)).setText(LocalizationManager.getLocalizedValue(
                this,
                getResources().getResourceName(R.string.performing_action_performing_actions)));
        // Closes the side menu, switches the pane to the performed-action tab and then opens it
        // with animation.
        actionPerformed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().toggle();

                SlidingLayer statusBarPane = (SlidingLayer) findViewById(R.id.sliding_down_notification);

                // change the title
                showPerformigAction();

                statusBarPane.openLayer(true);
            }
        });

        // Opens the pane on the notification tab; this view is looked up in the activity layout,
        // not in the side menu.
        findViewById(R.id.notifications_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SlidingLayer statusBarPane = (SlidingLayer) findViewById(R.id.sliding_down_notification);

                showNotifications();

                statusBarPane.openLayer(true);
            }
        });

        // register for alarms page
        findViewById(R.id.alarms_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a SettingsFragment that reports changed values gets a confirmation dialog
                // first; every other case opens monitoring directly.
                final Fragment currentFragment = Utils.getCurrentFragment(MenuActivity.this);

                if (currentFragment instanceof SettingsFragment) {

                    SettingsFragment settingsFragment = (SettingsFragment) currentFragment;

                    if (settingsFragment.containsChangedValues()) {
                        // ask for confirmation
                        DialogConfirmation dialog = new DialogConfirmation(
                                currentFragment.getActivity(),
                                R.style.myDialog,
                                String.format(LocalizationManager.getLocalizedValue(currentFragment.getActivity(),
                                        currentFragment.getActivity().getResources()
                                                .getResourceName(R.string.settings_popup_back_to_dashboard)), LocalizationManager
                                        .getLocalizedValue(currentFragment.getActivity(),
                                                currentFragment.getActivity().getResources()
                                                        .getResourceName(R.string.settings_account))),
                                LocalizationManager.getLocalizedValue(currentFragment.getActivity(),
                                        "generic.info"));

                        dialog.show();

                        // Only the OK button is wired here, and it opens monitoring before
                        // dismissing the dialog.
                        dialog.findViewById(R.id.dialog_confirmation_ok).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // open monitoring
                                Utils.openMonitoring(MenuActivity.this);

                                dialog.dismiss();
                            }
                        });

                    } else {
                        // open monitoring
                        Utils.openMonitoring(MenuActivity.this);
                    }
                } else {
                    Utils.openMonitoring(MenuActivity.this);
                }
            }
        });

        // get connection view
        View connectionView = rightMenu.findViewById(R.id.connection_menu);

        ((TextView) connectionView.findViewById(R.id.menu_text)).setText(LocalizationManager.getLocalizedValue(this,
                "menu.not.connected"));

        ((ImageView) connectionView.findViewById(R.id.menu_icon)).setImageDrawable(getResources().getDrawable(
                R.drawable.connect_white));

        // remove the the clickListener to the connection menu
        connectionView.setClickable(false);

        // get sip view
        View sipView = rightMenu.findViewById(R.id.sip_menu);
        ((TextView) sipView.findViewById(R.id.menu_text)).setText(LocalizationManager.getLocalizedValue(this,
                getResources().getResourceName(R.string.sip)));

        ((ImageView) sipView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.btn_call_white);

        // The SIP row opens a dialog for turning SIP on or off.
        sipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SIPTurnOnOffDialog dialog = new SIPTurnOnOffDialog(MenuActivity.this);
                dialog.show();
            }
        });
        // Passes the manager's current registration state back to it; sipManager is dereferenced
        // without a null check, so it must already exist, as onCreate ensures.
        sipManager.setSipRegistrationState(sipManager.getRegistrationState());

        // get settings view

        View settingsView = rightMenu.findViewById(R.id.settings_menu);

        ((TextView) settingsView.findViewById(R.id.menu_text)).setText(LocalizationManager.getLocalizedValue(this,
                "menu.settings"));

        ((ImageView) settingsView.findViewById(R.id.menu_icon)).setImageDrawable(getResources().getDrawable(
                R.drawable.btn_settings));

        // Closes the menu and opens settings unless settings are already showing, so repeated taps
        // do not stack copies. The replace is added to the back stack, so back returns to the
        // previous fragment.
        settingsView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // close menu
                getSlidingMenu().toggle();

                // go to settings

                // check if the current fragment is a settings fragment. if it
                // not a settings fragment, then replace it.
                Fragment fragment = Utils.getCurrentFragment(MenuActivity.this);

                if (!(fragment instanceof SettingsFragment)) {
                    // then switch fragment to settings fragment
                    SettingsFragment settingsFragment = new SettingsFragment();

                    // get supportFragment manager
                    FragmentManager fragmentManager = MenuActivity.this.getSupportFragmentManager();

                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // replace current fragment
                    transaction.replace(R.id.content, settingsFragment);

                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            }
        });

        View loginMenu = rightMenu.findViewById(R.id.login_menu);
        View logoutMenu = rightMenu.findViewById(R.id.logout_menu);

        // if preferences doesn't have a user
        String currentUser = sharedPreferences.getString("com.bririno.janus.user", "");
        // An empty stored token means no user is logged in: only the login row shows and the
        // welcome header is hidden. Otherwise the logout row and welcome show.
        if (currentUser.isEmpty()) {

            ((TextView) loginMenu.findViewById(R.id.menu_text)).setText(LocalizationManager.getLocalizedValue(this,
                    getResources().getResourceName(R.string.login_login)));

            ((ImageView) loginMenu.findViewById(R.id.menu_icon)).setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_logout));

            loginMenu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the preferences through the clicked view's context, which is this
                    // activity.
                    SharedPreferences sharedPreferences = v.getContext().getSharedPreferences("Preferences",
                            Context.MODE_PRIVATE);
                    Utils.openLoginActivity((Activity) v.getContext(), sharedPreferences);
                }
            });

            loginMenu.setVisibility(View.VISIBLE);
            logoutMenu.setVisibility(View.GONE);

            rightMenu.findViewById(R.id.right_menu_welcome).setVisibility(View.GONE);

        } else {
            ((TextView) logoutMenu.findViewById(R.id.menu_text)).setText(LocalizationManager.getLocalizedValue(this,
                    "menu.logout"));

            ((ImageView) logoutMenu.findViewById(R.id.menu_icon)).setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_logout));

            logoutMenu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // If is a cashier and a shift exists on this device, do the correct logout
                    getSlidingMenu().toggle();

                    // Cashiers (cashier or super-cashier flag) with a shift recorded on this
                    // device close that shift first; all other users, cashiers without a device
                    // shift included, log out directly.
                    if ((User.getInstance().isCashier || User.getInstance().isSuperCashier) && Utils.getDeviceShiftId(MenuActivity.this) != null) {
                        cashierLogout();
                    } else {
                        doLogout(v.getContext());
                    }
                }
            });

            // hide login and show logout
            loginMenu.setVisibility(View.GONE);
            logoutMenu.setVisibility(View.VISIBLE);

            // show welcome
            rightMenu.findViewById(R.id.right_menu_welcome).setVisibility(View.VISIBLE);
        }

        // get the welcome message
        String welcomeLabel = LocalizationManager.getLocalizedValue(this, "menu.welcome");

        ((TextView) rightMenu.findViewById(R.id.welcome)).setText(String.format(welcomeLabel, ""));
        // The user name goes in its own view; the welcome string itself is formatted with an empty
        // argument.
        final User user = User.getInstance();
        if (user != null) {
            // update the username
            ((TextView) rightMenu.findViewById(R.id.account_user)).setText(user.username);
        }

        // get the menu and pass the view

        getSlidingMenu().setSecondaryMenu(rightMenu);
    }

    private void cashierLogout() {

        // Asks for credentials in a login dialog, then closes the device shift: the normal close
        // when the entered user is the logged-in one, forceClose for anyone else. Either success
        // ends in doLogout. Errors either still log out (shift closed or mismatched) or hide the
        // loader and show a localized error.
        final LoginDialog loginDialog = new LoginDialog(this, R.string.cashier_logout, true);
        loginDialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is shown before the request and hidden only on the error paths; the
                // success paths leave it up while doLogout runs.
                AsyncTaskUtils.showLoading(findViewById(R.id.loading));
                // Read before dismissing so the entered credentials are taken while the dialog is
                // intact; a failing dismiss is only logged.
                AuthenticationShiftRequest shiftRequest = loginDialog.getAuthenticationRequest();
                try {
                    loginDialog.dismiss();
                } catch (Exception e) {
                    Timber.e(e);
                }

                // If the same user logging, close current shift, if it is a different user call forceClose
                if (!TextUtils.isEmpty(shiftRequest.username)
                        && shiftRequest.username.equals(User.getInstance().username)) {

                    // The comparison is exact and case-sensitive; an empty entered user name
                    // always goes to forceClose.
                    ServicesFactory servicesFactory = new ServicesFactory();
                    servicesFactory.getCashierShiftService().close(shiftRequest,
                            new JMSCallback<CashierShiftCloseDetailsResponse>() {
                                @Override
                                public void onResponse(CashierShiftCloseDetailsResponse response) {
                                    doLogout(MenuActivity.this);
                                }

                                @Override
                                public void onErrorResponse(ErrorDetails errorDetails) {

                                    // Maps the server error code to a message.
                                    // ERROR_SHIFT_MISMATCH and ERROR_SHIFT_CLOSED skip the message
                                    // and log out as if the close had worked, and a null error or
                                    // null code counts as a connection error.
                                    int errorMessageId;
                                    if (errorDetails != null && errorDetails.code != null) {
                                        switch (errorDetails.code) {
                                            case ERROR_SHIFT_NOT_FOUND:
                                                errorMessageId = R.string.shift_not_found;
                                                break;
                                            case ERROR_INVALID_DATA:
                                                errorMessageId = R.string.shift_invalid_data;
                                                break;
                                            case ERROR_SHIFT_USER_NOT_CASHIER:
                                                errorMessageId = R.string.shift_user_not_cashier;
                                                break;
                                            case ERROR_SHIFT_MISMATCH:
                                            case ERROR_SHIFT_CLOSED:
                                                // If it is trying to Close a closed Shift, do the normal logout
                                                doLogout(MenuActivity.this);
                                                return;
                                            case ERROR_SHIFT_USER_NOT_FOUND:
                                            case ERROR_SHIFT_WRONG_PASSWORD:
                                                errorMessageId = R.string.shift_validation_error;
                                                break;
                                            default:
                                                errorMessageId = R.string.generic_message_error_connection;
                                                break;

                                        }
                                    } else {
                                        errorMessageId = R.string.generic_message_error_connection;
                                    }
                                    try {
                                        // Any exception while hiding the loader or opening the
                                        // dialog is logged and nothing else is shown.
                                        AsyncTaskUtils.hideLoading(findViewById(R.id.loading));
                                        ManageDialog.openDialog(
                                                LocalizationManager.getLocalizedValue(MenuActivity.this,
                                                        R.string.generic_error),
                                                LocalizationManager.getLocalizedValue(MenuActivity.this,
                                                        errorMessageId), MenuActivity.this);
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                }
                            });
                } else {
                    ServicesFactory servicesFactory = new ServicesFactory();
                    servicesFactory.getCashierShiftService().forceClose(shiftRequest,
                            new JMSCallback<CashierShiftCloseDetailsResponse>() {
                                @Override
                                public void onResponse(CashierShiftCloseDetailsResponse response) {
                                    doLogout(MenuActivity.this);
                                }

                                @Override
                                public void onErrorResponse(ErrorDetails errorDetails) {

                                    // forceClose uses a shorter mapping: codes for
                                    // shift-not-found, invalid data and user-not-cashier fall to
                                    // the default connection-error message here, unlike in the
                                    // close branch.
                                    int errorMessageId;
                                    if (errorDetails != null && errorDetails.code != null) {
                                        switch (errorDetails.code) {
                                            case ERROR_SHIFT_MISMATCH:
                                            case ERROR_SHIFT_CLOSED:
                                                // If it is trying to Close a closed Shift, do the normal logout
                                                doLogout(MenuActivity.this);
                                                return;
                                            case ERROR_SHIFT_USER_NOT_FOUND:
                                            case ERROR_SHIFT_WRONG_PASSWORD:
                                                errorMessageId = R.string.shift_validation_error;
                                                break;
                                            default:
                                                errorMessageId = R.string.generic_message_error_connection;
                                                break;

                                        }
                                    } else {
                                        errorMessageId = R.string.generic_message_error_connection;
                                    }
                                    try {
                                        AsyncTaskUtils.hideLoading(findViewById(R.id.loading));
                                        ManageDialog.openDialog(
                                                LocalizationManager.getLocalizedValue(MenuActivity.this,
                                                        R.string.generic_error),
                                                LocalizationManager.getLocalizedValue(MenuActivity.this,
                                                        errorMessageId), MenuActivity.this);
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                }
                            });
                }
            }
        });
        loginDialog.show();
    }

    /**
     * Clears local reports, then asks UserAction to log out with the stored token against host and
     * port joined by ":", e.g. stored host H and port P give "H:P", and missing values give ":"
     * alone. The context is cast to Activity, so callers must pass one.
     */
    private void doLogout(Context context) {
        // delete all stored reports
        Utils.deleteAllStoredReports(context);

        Utils.deleteAllRetrievedReports(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences",
                Context.MODE_PRIVATE);

        String hostName = sharedPreferences.getString("com.bririno.janus.serverUrl",
                "");
        String serverPort = sharedPreferences.getString("com.bririno.janus.serverPort",
                "");
        String serverUrl = hostName + ":" + serverPort;

        // get the user token from the preferences
        String token = sharedPreferences.getString("com.bririno.janus.user", "");

        UserAction userAction = new UserAction();
        userAction.doLogout(token, serverUrl, (Activity) context);
    }

    private void setMenuButtons() {
        // This button opens the right-hand secondary menu; the contextual menu button wired in
        // setStatusBar opens the primary one.
        findViewById(R.id.menu_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getSlidingMenu().showSecondaryMenu();
            }
        });
    }

    /**
     * Adds the dashboard as the first content fragment, passing the launching Intent's cashier and
     * mobile flags (false when absent). It uses add rather than replace because the container is
     * empty on a fresh start.
     */
    private void create() {

        // then create dashboard with device view
        Dashboard2 dashboard = new Dashboard2();

        Bundle args = new Bundle();
        // get the cashier param
        args.putBoolean(CASHIER, getIntent().getBooleanExtra(CASHIER, false));
        args.putBoolean(MOBILE, getIntent().getBooleanExtra(MOBILE, false));

        // set arguments
        dashboard.setArguments(args);

        // get fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // add dashboard
        transaction.add(R.id.content, dashboard);
        transaction.commit();
    }

    @SuppressLint({"NewApi", "JavascriptInterface"})
    public void setWebView() {
        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        final String serverUrl = sharedPreferences.getString("com.bririno.janus.serverUrl", "");
        final String serverPort = sharedPreferences.getString("com.bririno.janus.serverPort", "");
        String token = sharedPreferences.getString("com.bririno.janus.user", "");
        // A missing server version is sent as "0".
        String serverVersion = sharedPreferences.getString("com.bririno.janus.server_version", "0");
        String useSSL = "false";
        String host = serverUrl;

        if (serverUrl.startsWith("https://")) {
            host = serverUrl.substring(serverUrl.indexOf("/") + 2);
            useSSL = "true";
        }

        String urlFormat = "file:///android_asset/socket/index.html?operatingSystem=android&host=%s&port=%s&authenticationToken=%s&useSSL=%s&serverVersion=%s";

        // Values fill the placeholders in host, port, token, SSL flag, version order, inserted as
        // they are.
        String url = String.format(urlFormat, host, serverPort, token, useSSL, serverVersion);

        // Destroying the previous instance first releases its page and bridges before the field is
        // overwritten.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(MenuActivity.this);

        Timber.i("Load Url: %s", url);

        // Sends the page's console output to the log along with its line number and source.
        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("NewApi")
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Timber.i(message + " -- From line " + lineNumber + " of " + sourceID);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // The handler proceeds only when the failing request's URL contains the configured
                // server URL string; any other SSL error is cancelled.
                String url = error.getUrl();

                // check if the url is actually the url set
                if (url.contains(serverUrl)) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
                // ClientCertRequest exists from API 21, so older versions leave the request
                // unanswered here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // download the certificate
                        final HttpUtils httpUtils = new HttpUtils(MenuActivity.this, serverUrl,
                                Integer.parseInt(serverPort));
                        // The host returned by HttpUtils is the alias later used to look up the
                        // client certificate.
                        final String certHost = httpUtils.getHost();
                        // A null keystore means no certificate is saved yet: it is fetched on a
                        // new thread and the request continues from there. Otherwise it continues
                        // at once on this thread.
                        KeyStore keyStore = httpUtils.getKeystore();

                        // if there is no certificate
                        if (keyStore == null) {
                            // get the certificate from a thread
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {

                                        // save the certificate
                                        httpUtils.saveCertificate();

                                        // then load the certificate
                                        KeyStore keyStore = httpUtils.getKeystore();
                                        proceedRequest(certHost, keyStore, request);
                                    } catch (Exception e) {
                                        Timber.e(e);
                                        // Every failure path cancels the request so the WebView
                                        // does not keep waiting for an answer.
                                        request.cancel();
                                    }
                                }
                            }).start();
                        } else {
                            proceedRequest(certHost, keyStore, request);
                        }

                    } catch (Exception e) {
                        Timber.e(e);
                        request.cancel();
                    }
                }
            }

        });

        // JavaScript must be on for the bundled page; the two objects become reachable from it
        // under the names in the constants.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidBridge(this), ANDROID_BRIDGE_INTERFACE);
        webView.addJavascriptInterface(new WebSocketAndroid(webView), WEBSOCKET_ANDROID);

        // The page is loaded from a file URL; these settings let its scripts reach other file URLs
        // and other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        webView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    private void proceedRequest(String certHost, KeyStore keyStore, ClientCertRequest request) {
        try {
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(certHost);
            // check if the cert is valid
            cert.checkValidity();
            // The chain sent has just this one certificate.
            X509Certificate[] certChain = {cert};
            // The key is read from whichever alias the keystore lists first, which need not be
            // certHost.
            String alias = keyStore.aliases().nextElement();
            Key key = keyStore.getKey(alias, "com.bririno.janus.httputils.HttpUtils.ssl.password01".toCharArray());
            request.proceed((PrivateKey) key, certChain);
        } catch (Exception e) {
            Timber.e(e);
            request.cancel();
        }
    }

    public void changeButtonConnection(String state) {

        // Matches the state without regard to case. "subscribed" alone marks the socket connected
        // (green) and asks an open node-details fragment to resubscribe. "connected" shows the
        // yellow connecting label, "connecting" and "disconnected" show red, and anything else
        // white. The SIP badge and both empty-list labels are redrawn afterwards because they
        // depend on the new state.
        Timber.i("Change status connection image, state: %s", state);
        // Cleared first so every state except "subscribed" leaves it false.
        isWebsocketConnected = false;

        final SlidingMenu menu = getSlidingMenu();
        final View rightMenu = menu.getSecondaryMenu();

        View connectionView = rightMenu.findViewById(R.id.connection_menu);

        TextView label = (TextView) connectionView.findViewById(R.id.menu_text);

        ImageView connectionImage = (ImageView) connectionView.findViewById(R.id.menu_icon);

        // Stored before the switch so showAlertBadge, called at the end, sees the new state.
        activityState = state;

        switch (state.toLowerCase()) {

            case "subscribed":
                label.setText(LocalizationManager.getLocalizedValue(this, "menu.connected"));
                connectionImage.setImageDrawable(getResources().getDrawable(R.drawable.connect_green));
                isWebsocketConnected = true;

                Fragment currentFragment = Utils.getCurrentFragment(this);
                // Only a node-details screen is told to resubscribe once the socket reaches the
                // subscribed state.
                if (currentFragment != null) {
                    if (currentFragment instanceof ParkingNodeDetails) {
                        ((ParkingNodeDetails) currentFragment).subscribeForStatus();
                    }
                }
                break;
            case "connecting":
                label.setText(LocalizationManager.getLocalizedValue(this, "menu.not.connected"));
                connectionImage.setImageDrawable(getResources().getDrawable(R.drawable.connect_red));
                break;
            case "disconnected":
                label.setText(LocalizationManager.getLocalizedValue(this, "menu.not.connected"));
                connectionImage.setImageDrawable(getResources().getDrawable(R.drawable.connect_red));
                break;
            case "connected":
                label.setText(LocalizationManager.getLocalizedValue(this, "menu.connecting"));
                connectionImage.setImageDrawable(getResources().getDrawable(R.drawable.connect_yellow));
                break;
            default:
                // not yet connected
                label.setText(LocalizationManager.getLocalizedValue(this, "menu.not.connected"));
                connectionImage.setImageDrawable(getResources().getDrawable(R.drawable.connect_white));
                break;
        }
        showAlertBadge();
        manageActionPerformedLabel();
        manageNotificationLabel();
    }

    public void setNodeAlarms(ParkingTreeNode currentNode, Long identifier, Long deviceId, Long subDeviceId,
                              Message message, boolean load, boolean addAlarm) {

        // Depth-first search for the node a message belongs to. At the first matching node on a
        // path, a CLEARED message removes the stored message with the same id and decrements the
        // node's count, while any other type is added; notifiable messages also queue and show a
        // toast, and an open Monitoring screen refreshes its header. The matching node's children
        // are not visited, non-matching nodes recurse into every child, and the id arguments and
        // load are only passed down.
        int size = currentNode.getChildren().size();

        // check if the message belongs to the current node
        if (currentNode.isNodeMessage(message)) {

            // if the message is a cleared alarm then remove the alarm
            if (message.alarmType == AlarmType.CLEARED) {
                // the cleared alarm arrives as a new object with the alarm's id
                for (int i = 0; i < currentNode.getMessages().size(); i++) {
                    if (currentNode.getMessages().get(i).id == message.id) {
                        // Stops after the first match so only one stored message is removed even
                        // if ids repeat.
                        currentNode.getMessages().remove(i);
                        break;
                    }
                }
                // decrement the number
                currentNode.decrementAlarms();
            } else {
                // add alarm
                currentNode.addMessage(message, addAlarm);
            }

            // check if the alarm is notifiable
            if (message.isNotifiable) {
                // add the toast notification to the list and update the tosat
                ToastNotification.toastNotificationCode
                        .add(new ToastNotificationMessage(message.message, ToastNotification.ToastNotificationType.ALARM,
                                message.priority));

                // show toast
                showToastNotification();

            }

            Fragment currentFragment = Utils.getCurrentFragment(this);
            if (currentFragment instanceof Monitoring) {
                Monitoring frag = (Monitoring) currentFragment;

                // then refresh the list
                frag.setHeaderCurrentList(this);

            }
        } else {
            for (int i = 0; i < size; i++) {
                setNodeAlarms(currentNode.getChildren().get(i), identifier, deviceId, subDeviceId,
                        message, load, addAlarm);
            }
        }
    }

    /**
     * Sums root.count(root) over every root of every tree; with no trees loaded the result is 0.
     */
    public int countAlarms() {

        // check all the alarms from all the virtual parking tree
        int alarmCount = 0;

        for (VirtualParkingTree virtualParking : vpt) {
            List<ParkingTreeNode> roots = virtualParking.getRoots();
            for (ParkingTreeNode root : roots) {
                alarmCount += root.count(root);
            }
        }

        return alarmCount;

    }

    /**
     * Resets the shared flag and walks the whole tree from currentNode; the result is false if any
     * node in it matches, true otherwise.
     */
    public boolean isNewAlarm(ParkingTreeNode currentNode, Long gid, Long deviceId, Long subDeviceId) {
        newAlarm = true;
        return checkNewAlarm(currentNode, gid, deviceId, subDeviceId);
    }

    private boolean checkNewAlarm(ParkingTreeNode currentNode, Long gid, Long deviceId, Long subDeviceId) {

        // Because && binds tighter than ||, a node matches when its id equals gid and deviceId is
        // not in it, or its sub-device id equals subDeviceId, or its device id equals deviceId;
        // any one of the three is enough.
        if (gid.equals(currentNode.id) && currentNode.isInDevice(deviceId) == false
                || (currentNode.getSubDevice() != null && currentNode.getSubDevice().id
                .equals(subDeviceId))
                || (currentNode.getDevice() != null && currentNode.getDevice().id.equals(deviceId))) {
            newAlarm = false;
        }

        Timber.i(
                "current node list: " + Monitoring.getList().get(0).id.equals(currentNode.id)
                        + " id: "
                        + gid
                        + " current id: " + currentNode.id
                        + " equals: " + gid.equals(currentNode.id)
                        + " newAlarm: "
                        + newAlarm);

        // The walk visits every child even after a match, and the recursive calls' return values
        // are ignored; only the flag matters.
        int size = currentNode.getChildren().size();
        for (int i = 0; i < size; i++) {
            checkNewAlarm(currentNode.getChildren().get(i), gid, deviceId, subDeviceId);
        }

        return newAlarm;
    }

    /**
     * Stores the count and shows it on the menu counter. For example, 5 shows "5", 98 shows "98",
     * 99 or more shows "+99", and 0 or less hides the counter.
     */
    public void setNotificationButton(int notification) {

        // store the notification number
        notificationCount = notification;

        final SlidingMenu menu = getSlidingMenu();
        final View rightMenu = menu.getSecondaryMenu();
        TextView notificationCounter = (TextView) findViewById(R.id.menu_notification_counter);

        if (notification > 0) {
            notificationCounter.setVisibility(View.VISIBLE);
            notificationCounter.setText("" + (notification < 99 ? notification : "+99"));
        } else {
            notificationCounter.setVisibility(View.GONE);
        }

        // The secondary menu is set back to the same view it was read from.
        getSlidingMenu().setSecondaryMenu(rightMenu);
    }

    /**
     * Reads the number back from the counter's text rather than from notificationCount, so it
     * returns whatever that view last showed.
     */
    public int getTotalNumberNotifications() {
        TextView notificationCounter = (TextView) findViewById(R.id.menu_notification_counter);
        return Integer.parseInt(notificationCounter.getText().toString());

    }

    /**
     * Same display rule as the notification counter, applied to the alarm counter: values under 99
     * as digits, 99 and up as "+99", zero or less hidden.
     */
    private void setStatusBarCounters(int alarmCounter) {

        final SlidingMenu menu = getSlidingMenu();
        final View rightMenu = menu.getSecondaryMenu();
        TextView alarmText = (TextView) findViewById(R.id.menu_alarm_text_counter);

        // set the menu as secondary
        getSlidingMenu().setSecondaryMenu(rightMenu);

        // then check the total size
        if (alarmCounter > 0) {
            alarmText.setVisibility(View.VISIBLE);
            alarmText.setText("" + (alarmCounter < 99 ? alarmCounter : "+99"));
        } else {
            alarmText.setVisibility(View.GONE);
        }

    }

    public ArrayList<VirtualParkingTree> getVpt() {
        return vpt;
    }

    /**
     * Returns false without registering when Play services is missing or unusable, logging whether
     * the error is user-recoverable. Otherwise it creates the push helper once with the
     * application context and registers it on every call.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Timber.e("Error checking play services: %s", resultCode);
            } else {
                Timber.i("This device is not supported for push notification");
            }
            return false;
        }
        if (pushNotification == null) {
            pushNotification = new PushNotification(getApplicationContext());
        }
        pushNotification.setRegistrationGcm();
        return true;
    }

    /**
     * Flattens the nodes of every tree into a new list, in vpt order.
     */
    public ArrayList<ParkingTreeNode> getAllNodes() {

        // add all the info in a list
        ArrayList<ParkingTreeNode> nodes = new ArrayList<ParkingTreeNode>();

        // check all the alarms from all the virtual parking tree
        for (VirtualParkingTree virtualParking : vpt) {
            nodes.addAll(virtualParking.getNodes());
        }
        return nodes;
    }

    /**
     * Linear search across all trees for the first node with the same identifier, which is then
     * updated in place; later nodes with that identifier are left alone. A node with a null
     * identifier throws inside the loop; the catch logs it and the search stops there.
     */
    public void updateNode(ParkingTreeNode updatedNode) {
        List<ParkingTreeNode> nodes = getAllNodes();
        boolean found = false;

        try {

            for (int i = 0; i < nodes.size() && found == false; i++) {
                ParkingTreeNode currentNode = nodes.get(i);
                if (currentNode.identifier.equals(updatedNode.identifier)) {

                    currentNode.updateNode(updatedNode);
                    found = true;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Adds a whole tree's nodes when any of its roots belongs to the given management system; the
     * found flag stops the root scan, so a tree with several matching roots is added once.
     */
    public ArrayList<ParkingTreeNode> getAllNodesFromMS(Long managementSystemId) {

        // add all the info in a list
        ArrayList<ParkingTreeNode> nodes = new ArrayList<ParkingTreeNode>();

        // iterate over all vpt
        for (VirtualParkingTree virtualParking : vpt) {
            // the the first node
            boolean found = false;
            List<ParkingTreeNode> parkingTreeRoots = virtualParking.getRoots();
            for (int i = 0; i < parkingTreeRoots.size() && found == false; i++) {

                ParkingTreeNode parkingTreeRoot = parkingTreeRoots.get(i);

                if (parkingTreeRoot.getManagementSystemId().equals(managementSystemId)) {
                    nodes.addAll(virtualParking.getNodes());
                    found = true;
                }
            }
        }
        return nodes;
    }

    /**
     * A root here is any node without a father, taken from all trees.
     */
    public ArrayList<ParkingTreeNode> getRoots() {

        ArrayList<ParkingTreeNode> nodes = getAllNodes();
        ArrayList<ParkingTreeNode> roots = new ArrayList<ParkingTreeNode>();

        for (ParkingTreeNode node : nodes) {
            if (node.getFather() == null) {
                roots.add(node);
            }
        }

        return roots;
    }

    /**
     * Shows the queued toasts in this activity's toast layout and also broadcasts the show request
     * under the fullscreen activity's receiver action.
     */
    public void showToastNotification() {
        ToastNotification toastNotification = new ToastNotification(MenuActivity.notificationLayout);

        toastNotification.showNotification();

        Intent intent = new Intent();
        intent.putExtra("com.bririno.janus.showToastNotification", true);
        intent.setAction("com.bririno.janus.fullscreenActivity.broadcastReceiver");
        sendBroadcast(intent);
    }

    private List<ActionPerformed> getActionPerformedList() {
        return actionPerformedCode.actionPerformedList;
    }

    /**
     * Pulling from the end asks for older actions, and tapping an item asks to confirm forcing
     * that action complete.
     */
    private void setPerformedActionListView() {
        final PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.action_performed_list_view);
        Utils.hidePullToRefreshLabel(pullToRefreshListView);
        Utils.setLoaderPullTorefresh(pullToRefreshListView, this);
        // PULL_FROM_END puts the refresh gesture at the bottom, which is where older entries are
        // requested.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        manageActionPerformedLabel();

        performedActionListAdapter = new ActionPerformedAdapter(this, getActionPerformedList());

        pullToRefreshListView.getRefreshableView().setAdapter(performedActionListAdapter);

        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                actionPerformedCode.getOlderPerformedActions(MenuActivity.this);
            }
        });

        pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // List positions are one higher than adapter indices, so position 1 reads item 0.
                final ActionPerformed ap = (ActionPerformed) performedActionListAdapter.getItem(position - 1);
                String title = LocalizationManager.getLocalizedValue(MenuActivity.this,
                        "performing_action.force_completed");
                final DialogConfirmation confirmation = new DialogConfirmation(MenuActivity.this, title, null, ap.name);
                confirmation.setOkListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String socketUrl = Utils.getServerUrl(MenuActivity.this);
                        String token = Utils.getToken(MenuActivity.this);
                        new ActionPerformedAction().forceActionCompleted(socketUrl, token, ap.id,
                                MenuActivity.this, confirmation);
                    }
                });
                confirmation.show();
            }

        });

    }

    /**
     * Shows the empty-list label when the list is null or empty, with "no items" once the socket
     * is subscribed and "not yet synced" before that.
     */
    public void manageActionPerformedLabel() {

        // first get the view

        TextView notification = (TextView) findViewById(R.id.no_alarms_available);

        if (getActionPerformedList() == null || getActionPerformedList().isEmpty()) {
            if (isWebsocketConnected == true) {
                notification.setText(LocalizationManager.getLocalizedValue(this, "generic.no_items"));
            } else {
                notification.setText(LocalizationManager.getLocalizedValue(this, "error.not_yet_synced"));
            }

            notification.setVisibility(View.VISIBLE);

        } else {
            notification.setVisibility(View.GONE);
        }
    }

    public void updateNotifications(PullToRefreshListView mPullRefreshListView) {

        // Sets up the list view if the adapter does not exist yet, then loads the static
        // notification list into it and ends the given view's pull-refresh.
        NotificationsAdapter adapter = getNofiticationListAdapter();
        if (adapter == null) {
            setNotificationListView();
            adapter = getNofiticationListAdapter();
        }
        adapter.setNotifications(getNotifications());
        adapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();

        manageNotificationLabel();

    }

    // manage the notification label
    private void manageNotificationLabel() {

        // first get the view

        TextView noNotification = (TextView) findViewById(R.id.no_items_available2);
        View markAsReadButton = findViewById(R.id.mark_many_as_read_button);

        // Same empty-state rule as the performed-action label; the mark-all button is hidden
        // whenever there is nothing to show.
        if (notifications == null || notifications.isEmpty()) {

            if (isWebsocketConnected == true) {
                noNotification.setText(LocalizationManager.getLocalizedValue(this, "generic.no_items"));
            } else {
                noNotification.setText(LocalizationManager.getLocalizedValue(this, "error.not_yet_synced"));
            }

            markAsReadButton.setVisibility(View.GONE);
            noNotification.setVisibility(View.VISIBLE);
        } else {
            markAsReadButton.setVisibility(View.VISIBLE);
            noNotification.setVisibility(View.GONE);
        }

    }

    /**
     * The adapter starts from UserNotification.getUserNotifications(notifications);
     * updateNotifications later replaces its data with the full static list.
     */
    public void setNotificationListView() {
        final PullToRefreshListView notificationListView = (PullToRefreshListView) findViewById(R.id.notification_list_view);

        Utils.hidePullToRefreshLabel(notificationListView);
        Utils.hidePullToRefreshLabel(notificationListView);
        Utils.setLoaderPullTorefresh(notificationListView, this);
        notificationListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        manageNotificationLabel();

        notificationListAdapter = new NotificationsAdapter(this, UserNotification.getUserNotifications(notifications));

        notificationListView.getRefreshableView().setAdapter(notificationListAdapter);

        notificationListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-position offset as the performed-action list.
                final UserNotification notification = (UserNotification) notificationListAdapter.getItem(position - 1);

                Timber.i("notification id: " + notification.id + " notification position: " + (position - 1)
                        + " notification text: "
                        + notification.content);

                // Only notifications whose status is something other than "read" (in any case) are
                // sent; a null status is skipped.
                if (notification.status != null && notification.status.equalsIgnoreCase("read") == false) {

                    String url = Utils.getServerUrl(MenuActivity.this);
                    String token = Utils.getToken(MenuActivity.this);

                    NotificationAction action = new NotificationAction();
                    // This local list shadows the static field and holds just the tapped
                    // notification.
                    List<UserNotification> notifications = new ArrayList<UserNotification>();
                    notifications.add(notification);
                    action.markAsRead(url, token, notifications, (MenuActivity) view.getContext());
                }

            }
        });

        notificationListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passes the adapter's current notifications to the request for older ones.
                UserNotification.getOlderNotifications(notificationListAdapter.getNotifications(), MenuActivity.this);
            }
        });

        Button markManyAsReadButton = (Button) findViewById(R.id.mark_many_as_read_button);
        markManyAsReadButton.setText(LocalizationManager.getLocalizedValue(this, "notification.mark_all_as_read"));

        markManyAsReadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);

                String hostName = sharedPreferences.getString("com.bririno.janus.serverUrl", "");
                String serverPort = sharedPreferences.getString("com.bririno.janus.serverPort", "");
                // Host and port are joined with ":" as in doLogout, while the single-item tap uses
                // Utils.getServerUrl.
                String socketUrl = hostName + ":" + serverPort;

                // get the user token from the preferences
                String token = sharedPreferences.getString("com.bririno.janus.user", "");
                NotificationAction action = new NotificationAction();

                List<UserNotification> actualNotifications = new ArrayList<UserNotification>();
                for (UserNotification notification : notifications) {
                    if (notification.status != null
                            && notification.status.equalsIgnoreCase("read") == false) {
                        actualNotifications.add(notification);
                    }
                }

                // No request is made when every notification is already read or has no status.
                if (actualNotifications.isEmpty() == false) {
                    action.markManyAsRead(socketUrl, token, actualNotifications, (MenuActivity) view.getContext());
                }
            }
        });
    }

    /**
     * The loading overlay consumes every touch, so while it is visible nothing beneath it receives
     * taps.
     */
    private void disableClick() {
        findViewById(R.id.loading).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Returning true marks any touch that reaches the activity itself as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // if sliding opened if sldiing menu closed -> close the sliding menu
        SlidingLayer statusBarPane = (SlidingLayer) findViewById(R.id.sliding_down_notification);

        // Back first closes the status pane if it is open. Otherwise the contextual menu is reset,
        // a GeneralFragment with its own back handling receives the event, and any other fragment
        // is dropped from the tracking lists before the default back pop.
        if (statusBarPane.isOpened()) {
            statusBarPane.closeLayer(true);
        } else {

            // hide edit mode
            MonitoringUtils.setContextualMenu(new ContextualMenuItems(this).getItems(), MenuActivity.this);

            // get the current fragment
            Fragment currentFragment = Utils.getCurrentFragment(this);
            // check if the fragment performes any backbutton action that is
            // different from: press back -> pop fragment from stack
            if (currentFragment != null && currentFragment instanceof GeneralFragment) {
                GeneralFragment generalFragment = (GeneralFragment) currentFragment;

                // if the fragment has overriding methods for backbutton action

                if (generalFragment.isFragmentBackbutton()) {
                    // A fragment that handles back itself is neither removed from the lists nor
                    // popped here.
                    generalFragment.onBackButton();
                } else if (!"normal".equals("launcher") || !(currentFragment instanceof Dashboard2)) {
                    // in the launcher flavour the dashboard is never removed
                    removeFragment(currentFragment);
                    super.onBackPressed();
                }

            } else if (!"normal".equals("launcher") || !(currentFragment instanceof Dashboard2)) {
                // in the launcher flavour the dashboard is never removed
                removeFragment(currentFragment);
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones reloadContent reads back.
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("vpt", vpt);

        // check if the panel is opened and save it
        SlidingLayer slidingPane = (SlidingLayer) findViewById(R.id.sliding_down_notification);

        // Stores whether the status pane is open, read back by reloadContent.
        outState.putBoolean(PANEL_OPENED, slidingPane.isOpened());

        outState.putSerializable(ALARMS_COUNTERS__NODE_HASHMAP, alarmCountersNodeMap);
        outState.putSerializable(ALARMS_COUNTERS__DEVICE_HASHMAP, alarmCountersDeviceMap);

        // save the notification count
        outState.putInt(NOTIFICATION_COUNT, notificationCount);

        // save event visibility
        outState.putBoolean(EVENT_VISIBILITY, eventVisibility);

        // save fragment
        outState.putStringArrayList("FRAGMENTS", fragListString);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Called for every attached fragment, replacements included; one entry is added per
        // attach, so duplicates are kept.
        fragList.add(fragment);
        fragListString.add(fragment.getClass().getName());
    }

    private void removeFragment(Fragment fragment) {
        fragList.remove(fragment);
        // ArrayList.remove drops only the first matching name. For example, with [Dashboard2,
        // SettingsFragment, SettingsFragment], removing a SettingsFragment leaves [Dashboard2,
        // SettingsFragment].
        fragListString.remove(fragment.getClass().getName());
        Timber.i("remove fragment");
    }

    /**
     * Remove all fragments
     */
    public void removeAllFragments() {
        // Clears both tracking lists without touching the FragmentManager.
        fragList.clear();
        fragListString.clear();
    }

    public void manageActionPerformed(List<ActionPerformed> actionsPerformed) {

        // Hands the new list to the adapter, ends the pull refresh, and redraws the menu's action
        // counter from actionPerformedCode's count with the same digits, "+99" or hidden rule.
        performedActionListAdapter.setActionsPerformed(actionsPerformed);
        performedActionListAdapter.notifyDataSetChanged();

        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.action_performed_list_view);
        Utils.hidePullToRefreshLabel(listView);
        Utils.setLoaderPullTorefresh(listView, this);

        listView.onRefreshComplete();

        // set these actions on the slidin menu
        View view = getSlidingMenu().getSecondaryMenu();
        TextView actionPerformedCounterView = (TextView) view.findViewById(R.id.menu_action_performed_counter);
        int count = this.actionPerformedCode.getActionPerformedCount();
        if (count > 0) {
            actionPerformedCounterView.setVisibility(View.VISIBLE);
            actionPerformedCounterView.setText("" + (count < 99 ? count : "+99"));
        } else {
            actionPerformedCounterView.setVisibility(View.GONE);
        }
        getSlidingMenu().setSecondaryMenu(view);
    }

    public void setAlarmsCounter() {

        // Sums the high-priority counts of all roots in all trees from the counter maps; roots
        // with a null key or no map entry add nothing. For example, two roots whose node-map
        // entries hold 3 and 4 give 7, shown as "7".
        List<ParkingTreeNode> roots = new ArrayList<ParkingTreeNode>();
        // for every vpt add a root
        for (VirtualParkingTree currentVirtualParkingTree : vpt) {
            roots.addAll(currentVirtualParkingTree.getRoots());

        }

        // check on hashmap
        long count = 0;
        NodeAlarmCounter alarmCounter = null;
        for (ParkingTreeNode node : roots) {

            // get the key
            String key = node.getAlarmCounterKey();

            Timber.i("alarmsCounter counters key: %s", key);

            if (node.getDevice() != null) {
                Timber.i("device counters key: %s", key);
            }

            if (key != null) {

                if (node.getDevice() == null) {
                    alarmCounter = alarmCountersNodeMap.get(key);
                } else {
                    alarmCounter = alarmCountersDeviceMap.get(key);
                }

                Timber.i("node map size: %s", getAlarmCountersNodeMap().size());
                if (alarmCounter != null) {
                    count += alarmCounter.highPriorityCount;
                }

            }
        }
        // The long sum is narrowed to int for display.
        setStatusBarCounters((int) count);

    }

    public NotificationsAdapter getNofiticationListAdapter() {
        return notificationListAdapter;
    }

    public ActionPerformedCode getActionPerformedCode() {
        return actionPerformedCode;
    }

    @Override
    protected void onStop() {
        applicationVisible = false;
        Timber.i("activity on stop");
        super.onStop();
    }

    @Override
    protected void onResume() {

        // Marks the app visible again, rebinds the SIP manager and checks the token each time the
        // activity comes back.
        applicationVisible = true;

        if (sipManager != null) {
            sipManager.setActivity(this);
        }

        checkTokenValidity();

        Timber.i("activity on resume");

        super.onResume();
    }

    private BroadcastReceiver broadcastReceiverAppRestrictionsChanged;

    /*
     * Check the token validity.
     * If it is expired, prompt a warning to the user and logout.
     */
    private void checkTokenValidity() {
        // Expiry is compared in epoch milliseconds, so with nothing stored the default 0 counts as
        // already expired. The dialog's OK logs out, and the flag is cleared right after showing
        // so the dialog appears once per instance.
        long currentTimestamp = System.currentTimeMillis();
        if (dialogNotYetShown && currentTimestamp >= getTokenExpiration()) {
            final GenericDialog dialog = ManageDialog.openDialog(
                    LocalizationManager.getLocalizedValue(this, "generic.info"),
                    LocalizationManager.getLocalizedValue(this, "generic.message.session_expired"), this);
            dialog.setOkButton(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLogout(MenuActivity.this);
                    dialog.dismiss();
                }
            });
            dialogNotYetShown = false;

            Timber.i("is expired (currentTimestamp: " + currentTimestamp + "; token expration: "
                    + getTokenExpiration() + ")");
        }
    }

    /*
     * Return the token expiration parsed from theshared preferences
     */
    private long getTokenExpiration() {
        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Defaults to 0 when the key is absent.
        return sharedPreferences.getLong("com.bririno.janus.tokenExpiration", 0);
    }

    @Override
    protected void onPause() {
        applicationVisible = false;
        Timber.i("activity on pause");

        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Check the token expiration
        checkTokenValidity();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {

        // Loading a blank page first unloads the socket page, and the bridge objects are removed
        // before the WebView is destroyed.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.removeJavascriptInterface(ANDROID_BRIDGE_INTERFACE);
            webView.removeJavascriptInterface(WEBSOCKET_ANDROID);
            webView.destroy();
        }

        // Each receiver registered in onCreate is unregistered here.
        unregisterReceiver(boradcastReceiver);
        unregisterReceiver(socketReceiver);
        unregisterReceiver(serviceErrorReceiver);
        unregisterReceiver(updateReceiver);

        unregisterReceiver(broadcastReceiverAppRestrictionsChanged);

        Timber.i("activity on destroy");

        Timber.i("MenuActivity finished");

        super.onDestroy();

    }

    /**
     * Returns the live map, so callers that change it change what setAlarmsCounter and
     * onSaveInstanceState see.
     */
    public HashMap<String, NodeAlarmCounter> getAlarmCountersNodeMap() {
        return alarmCountersNodeMap;
    }

    public HashMap<String, NodeAlarmCounter> getAlarmCountersDeviceMap() {
        return alarmCountersDeviceMap;
    }

    public ActionPerformedAdapter getPerformedActionListAdapter() {
        return performedActionListAdapter;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        SegmentedRadioGroup segmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.notification_buttons);

        // Only the status pane's segmented group is acted on; the two button ids pick which list
        // is shown.
        if (group == segmentedRadioGroup) {
            if (checkedId == R.id.notification_panel_button) {
                showNotifications();
            }

            if (checkedId == R.id.performing_actions_panel_button) {
                showPerformigAction();
            }
        }
    }

    public void showAlertBadge() {
        // Shows the SIP row badge while the socket is disconnected or connecting, or when the SIP
        // manager reports a registration error; does nothing when the view is absent.
        final View sipAlertBadge = findViewById(R.id.menu_open_sip_badge);
        if (sipAlertBadge != null) {
            if (activityState.equalsIgnoreCase("disconnected") || activityState.equalsIgnoreCase("connecting")
                    || (sipManager != null && sipManager.registrationError())) {
                sipAlertBadge.setVisibility(View.VISIBLE);
            } else {
                sipAlertBadge.setVisibility(View.GONE);
            }
        }
    }

}
