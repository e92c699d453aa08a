/*
 * Gathers shared constants: parts of socket messages and hook names, HTTP method names, API
 * operation names, preference and intent-extra keys, localization keys paired with English
 * fallback text, and screen width values. Its only behaviour is loadProperties, which reads a
 * properties file from the app's private files directory and returns an empty set when the file is
 * absent.
 */
package com.bririno.janus;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import timber.log.Timber;

/**
 * All members are static. TAG also names the folder loadProperties reads from, so changing it
 * moves the file location.
 */
public class Data {

    // Log Tag
    public static final String TAG = "Janus";

    // Communication protocol messages
    public static final String PROTOCOL = "http://";
    /**
     * SENDER and the other values ending in "=" are query-style fragments; MESSAGE_DATA starts
     * with "&" so it can follow an earlier parameter.
     */
    public static final String SENDER = "sender=";
    public static final String TAG_URL = "tag_url";
    public static final String SENDER_HOOK = "hook";
    public static final String SENDER_ALARM_COUNTER = "alarmCounter";
    public static final String SENDER_STATUS = "realtime_status_socket";
    public static final String MESSAGE_ACTION = "action=event";
    public static final String MESSAGE_EVENT = "event=";
    public static final String EVENT_ALARM_COUNTER = "alarm_counter";
    public static final String EVENT_ALARM_COUNTER_UPDATE = "alarm_counter_update";
    public static final String MESSAGE_COUNTER_UPDATED = "counter_updated";
    public static final String HOOK_MESSAGE_OWNER = "message_manager";
    public static final String MESSAGE_MANAGER_RESYNCED = "managers_resynced";
    public static final String MESSAGE_DATA = "&data=";
    public static final String HOOK_MESSAGE_ID = "hook_message_id_";
    public static final String HOOK_ALARMS_ID = "hook_alarms_id_";
    public static final String MESSAGE_NEW_NOTIFICATION = "new_notification";
    public static final String MESSAGE_NOTIFICATION = "notification";
    public static final String MESSAGE_NOT_REAL_TIME = "new_not_real_time_message";
    public static final String EVENT_TOAST = "show_toast_notification";
    public static final String HOOK_JOURNALS_ID = "hook_journals_id_";
    public static final String HOOK_OLD_NOTIFICATIONS_ID = "old_notifications_";
    public static final String HOOK_OLD_PERFORMED_ACTIONS_ID = "old_performed_actions_";
    public static final String HOOK_DONE = "hook_done";
    public static final String MONITORING_MESSAGE_HOOK_ID = "hook_monitoring_message_id_";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_INIT_NOTIFICATION = "unread_count";
    /**
     * Holds the same text as STATUS_UPDATE, so the two cannot be told apart by value alone.
     */
    public static final String MESSAGE_ACTION_PERFORMED_UPDATE = "status_update";
    public static final String MESSAGE_ACTION_PERFORMED_SENDER = "performed_action";
    public static final String MESSAGE_ALARMS_UPDATE = "message_updated";
    public static final String MESSAGE_ALARMS_DELETED = "message_deleted";
    public static final String MESSAGE_ALARMS = "new_message";
    public static final String MESSAGE_COUNTER = "counter";
    public static final String MESSAGE_DETAILS = "message_details";
    public static final String EVENT_CONNECTION = "event_connection";
    public static final String EVENT_DEVICE = "device";
    public static final String EVENT_UPDATE_NODE = "virtualParking";
    /**
     * Holds the same text as EVENT_CONNECTION, so a comparison against either string matches both
     * kinds of event.
     */
    public static final String EVENT_ALARM = "event_connection";
    public static final String EVENT_JOURNAL_NEW_ITEM = "new_item";
    public static final String SENDER_JOURNAL = "journal";

    /**
     * Standard HTTP method names, in upper case as the protocol writes them.
     */
    public final static String PUT = "PUT";
    public final static String POST = "POST";
    public final static String GET = "GET";

    // CommunicationError
    public static final int RESPONSE_CODE_UNAUTHORIZED = 401;

    //Preferences
    public final static String PREFS_NAME = "Preferences";

    // Protocol variables
    public static final String PAGE = "page";
    public static final String KEY = "message";
    public static final String LOGIN_USERNAME = "username";
    public static final String LOGIN_PASSWORD = "password";
    public static final String LOGIN_DOMAIN = "domain";
    public static final String LOGIN_PLATFORM_NAME = "platformname";
    public static final String LOGIN_FORCE = "force";

    // Api
    public static final String PREFIX = "/janus/api";
    public static final String GET_ALL_MESSAGES = "get_virtual_parking_messages";
    public static final String GET_ALL_MESSAGES_DEVICE = "get_device_messages";
    public static final String GET_MONITORING_ALARMS = "get_older_messages";
    public static final String GET_ALARMS_MESSAGES = "get_virtual_parking_alarms";
    public static final String GET_ALARMS_MESSAGES_DEVICE = "get_device_alarms";
    /**
     * A boxed Integer rather than an int, so it can be passed where an object is expected; it
     * unboxes to 20.
     */
    public static final Integer LPR_PAGE_SIZE = 20;

    // User Info
    public static final String HFC_DEVICE_ID = "device_id";
    public static final String HFC_SHIFT_ID = "device_shift_id";
    public static final String TOKEN = "com.bririno.janus.user";
    public static final String TOKEN_DEFAULT = "";
    public static final String USERNAME = "com.bririno.janus.username";
    public static final String TOKEN_EXPIRATION = "com.bririno.janus.tokenExpiration";
    public static final String ITEM = "item";
    public static final String ITEMS = "items";

    // Login
    public static final String LOGIN_CULTURE_ID = "com.bririno.janus.login.culture_id";

    // SIP
    public static final String SIP = "com.bririno.janus.sip";
    public static final String SIPDEVICES = "sipdevices";
    public static final String IS_SIP_AUTOCONNECTION_ENABLED = "com.bririno.janus.isSIPAutoconnectionEnabled";
    public static final String SIP_MISSED_CALL = "com.bririno.janus.sip.missed_call";
    public static final String SIP_MISSED_CALL_ADDRESS = "com.bririno.janus.sip.missed_call.address";
    public static final String SIP_INCOMING_CALL = "com.bririno.janus.sip.incoming_call";

    // Language settings
    public static final String DEFAULT_LANGUAGE = "en";
    public static final String LANGUAGE = "janus_login_language";

    public static final String NOTIFICATION_REG_ID = "push_notification_reg_id";

    // Preference file
    public static final String SERVER_URL = "com.bririno.janus.serverUrl";
    public static final String SERVER_URL_DEFAULT = "";
    public static final String SERVER_PORT = "com.bririno.janus.serverPort";
    public static final String SERVER_PORT_DEFAULT = "";
    public static final String SERVER_VERSION = "com.bririno.janus.server_version";
    public static final String FIRST_LAUNCH = "com.bririno.janus.firstLaunch";
    /**
     * Defaults to true, so a store with no saved value reads as a first launch.
     */
    public static final boolean FIRST_LAUNCH_DEFAULT = true;

    // Connection status
    public static final String STATUS = "status_event_";
    public static final String STATUS_UPDATE = "status_update";
    /**
     * DISCONNECTED through SUBSCRIBED are connection states, listed here from no connection to
     * fully subscribed.
     */
    public static final String DISCONNECTED = "disconnected";
    public static final String CONNECTING = "connecting";
    public static final String CONNECTED = "connected";
    public static final String SUBSCRIBED = "subscribed";

    public static final String STATUS_DEVICE_TYPE = "deviceType";

    public static final String SUBSCRIBED_HOOK = "journal_subscribed_hook_";
    public static final String SUBSCRIBED_STATUS_HOOK = "status_subscribe_hook_";
    public static final String UNSUBSCRIBED_HOOK = "journal_unsubscribed_hook_";
    public static final String NEW_JOURNAL = "new_journal";

    public static final String STATUS_CONNECTION_DISCONNECTED = "remote_connection_disconnected";
    public static final String STATUS_CONNECTION_ERROR = "remote_connection_connection_error";
    public static final String STATUS_SUBSCRIPTION_REJECTED = "subscription_rejected_due_to_request_error";
    public static final String STATUS_SUBSCRIPTION_REJECTED2 = "remote_connection_subscription_rejected";
    public static final String STATUS_UNPERMITTED = "unpermitted";

    // Status messages
    public static final String STATUS_OK = "ok";
    public static final String STATUS_ERROR = "error";

    //Dialog messages and keys
    public static final String DIALOG_CONNECTION_ERROR_DEFAULT = "Connection Error";
    /**
     * Constants ending in _DEFAULT hold English fallback text; the matching constant without the
     * suffix holds the localization key.
     */
    public static final String DIALOG_CONNECTION_ERROR = "error_connection";
    public static final String DIALOG_MALFORMED_URL_ERROR_DEFAULT = "Uncorrect server Url";
    public static final String DIALOG_MALFORMED_URL_ERROR = "error_server_malformed_url";
    public static final String DIALOG__ERROR_EXECUTE_ACTION_DEFAULT = "Error executing action";
    public static final String DIALOG__ERROR_EXECUTE_ACTION = "error_execute_action";
    public static final String DIALOG_WRONG_PORT_DEFAULT = "Port must have numeric value";
    public static final String DIALOG_WRONG_PORT_ERROR = "error_server_port";
    /**
     * Holds the same sentence as DIALOG_DO_LOGIN_DEFAULT, not a key-style value like its
     * neighbours.
     */
    public static final String DIALOG_DO_LOGIN = "Please, do login to use this feature";
    public static final String DIALOG_DO_LOGIN_DEFAULT = "Please, do login to use this feature";
    public static final String DIALOG_SESSION_EXPIRED = "error_session_expired";
    public static final String DIALOG_SESSION_EXPIRED_DEFAULT = "Session expired, please, sign in again";

    // Constants
    public static final int SMARTPHONE_LIST_WIDTH = 65;
    /**
     * Width values: tablets use one per orientation, 30 in landscape and 35 in portrait, while
     * smartphones use a single value, 65.
     */
    public static final int TABLET_LIST_WIDTH_LANDSCAPE = 30;
    public static final int TABLET_LIST_WIDTH_PORTRAIT = 35;

    // Reports
    public static final String KEY_RETRIEVED_REPORTS = "retrieved_reports";

    public static final String KEY_STORED_REPORTS = "stored_reports";
    // Videostream
    public static final String EXTRA_VIDEO_URL = "com.bririno.janus.videostream.video_url";
    public static final String EXTRA_VIDEO_NAME = "com.bririno.janus.videostream.video_name";
    public static final String EXTRA_BITMAP_REFRESH_SHOW_LOADING = "com.bririno.janus.videostream.refresh_show_Loading";
    public static final String EXTRA_UNREGISTER_RECEIVER = "com.bririno.janus.videostream.unregisterReceiver";

    public static final String EXTRA_SHOW_TOAST_NOTIFICATION = "com.bririno.janus.showToastNotification";

    public static final String FULLSCREEN_ACTIVITY_RECEIVER = "com.bririno.janus.fullscreenActivity.broadcastReceiver";
    public static final String SESSION_EXPIRED_RECEIVER = "com.bririno.menuactivity.broadcastReceiver.sessionExpired";
    public static final String UPDATE_NODE_RECEIVER = "broadcastReceiver.updateNodeReceiver";
    public static final String SERVICE_ERROR_RECEIVER = "com.bririno.menuactivity.broadcastReciver.serviceErrorReceiver";
    public static final String SECURITY_EXCEPTION_RECEIVER = "com.bririno.meuactivity.broadcastReceiver.securityException";

    /**
     * Secure counterpart of PROTOCOL, given as a full scheme prefix including "://".
     */
    public static final String PROTOCOL_HTTPS = "https://";
    /**
     * Begins with the literal token _HOST_ where a host would go, so it is not a usable address
     * until that token is replaced.
     */
    public static final String TEST_SETTINGS_SERVICE = "_HOST_/janus/api/mobile/hello";
    /**
     * Format string for a page bundled in the app's assets. String.format must receive five
     * strings in this order: host, port, authentication token, SSL flag and server version. For
     * example, host "h" and port "8080" give "...&host=h&port=8080&...". String.format does not
     * URL-encode, so each value goes in exactly as given.
     */
    public static final String WEB_SOKET_URL = "file:///android_asset/socket/index.html?operatingSystem=android&host=%s&port=%s&authenticationToken=%s&useSSL=%s&serverVersion=%s";
    public static final String OPEN_MONITORING = "open_monitoring";

    //local configuration
    public static final String PARKING = "parking";
    /**
     * PARKING_DEFAULT and the other _DEFAULT values here follow the same key and fallback pairing
     * as the dialog messages.
     */
    public static final String PARKING_DEFAULT = "Parking";
    public static final String TOTAL_OCCUPANCY = "total_occupancy";
    public static final String TOTAL_OCCUPANCY_DEFAULT = "Total occupancy";
    public static final String PARKING_INSTRUCTION = "parking_instructions";
    public static final String PARKING_INSTRUCTION_DEFAULT = "Tap on one Virtual Parking to have its details";
    public static final String PARKING_NAME_JMS = "parkingNameJms";
    public static final String PARKING_VIDEO_NOT_SUPPORTED = "video_format_not_supported";
    public static final String PARKING_VIDEO_NOT_SUPPORTED_DEFAULT = "Video format not supported";
    public static final String NOT_CONNECTED = "menu_not_connected";
    public static final String NOT_CONNECTED_DEFAULT = "Not Connected";
    public static final String MS_EVENT_UPDATE = "ms_event_update";
    public static final String MS_EVENT = "ms_event";

    /**
     * Reads <files dir>/Janus/config.properties and returns the loaded Properties; it never
     * returns null. A missing file yields an empty set and nothing is logged. Any other read error
     * is logged, and the entries loaded before the failure are kept.
     */
    public static Properties loadProperties(Context context) {
        Properties localizationProperties = new Properties();
        // try-with-resources closes the stream whether loading succeeds or fails.
        try (FileInputStream inputStream = new FileInputStream(getLocalizationFilePath(context))) {
            localizationProperties.load(inputStream);
        } catch (FileNotFoundException fileNotFoundException) {
        } catch (IOException ioException) {
            Timber.e(ioException);
        }
        return localizationProperties;
    }

    /**
     * Joins the app's private files directory, TAG as a subfolder and the fixed name
     * config.properties with the platform separator.
     */
    private static String getLocalizationFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + TAG + File.separator + "config.properties";
    }
}
