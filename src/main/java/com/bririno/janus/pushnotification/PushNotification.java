/*
 * Registers the device for Google Cloud Messaging pushes and reports it to the Janus server.
 * setRegistrationGcm checks preferences for a saved registration id. With one, it goes straight to
 * sendRegistrationIdToBackend; without one, it hands the user, server address and this object to
 * UserAction. registerInBackground gets a new id from GCM on a background task and then reports
 * it. The report saves the id, fills a URL template with the device id, Android release, app
 * version, optional token and GMT offset, and POSTs it with the user.
 */
package com.bririno.janus.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.bririno.janus.actions.UserAction;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.TimeZone;

import timber.log.Timber;

public class PushNotification {

    /**
     * Holds the latest id, read from preferences or returned by gcm.register; empty means none
     * yet.
     */
    private String regid = "";
    private GoogleCloudMessaging gcm;

    /**
     * The capitalised placeholders between underscores are replaced in
     * sendRegistrationIdToBackend; the two suffixes below are appended first and then filled the
     * same way.
     */
    private final String SEND_NOTIFICATION_URL = "_HOST_/janus/api/mobile/device/register/android?identifier=_IDENTIFIER_&operatingSystem=_OPERATINGSYSTEM_&janusVersion=_JANUSVERSION_";
    private final String PUSH_NOTIFICATION_SERVICE_TOKEN = "&pushNotificationServiceToken=_NOTIFICATIONTOKEN_";
    private final String DEVICE_GMT = "&deviceGmt=_GMT_";
    private final Context context;

    public PushNotification(Context context) {
        this.context = context;
    }

    public void setRegistrationGcm() {
        gcm = GoogleCloudMessaging.getInstance(context);
        regid = getRegistrationId(context);
        Timber.i("set registration gcm, registration id: %s", regid);
        // An empty stored id means no id was saved yet, so UserAction is called instead, with the
        // server address built as the stored url, a colon and the port; with nothing stored it is
        // just a colon.
        if (regid.isEmpty()) {
            SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            String user = preferences.getString("com.bririno.janus.user", "");
            String serverUrl = preferences.getString("com.bririno.janus.serverUrl", "") + ":" +
                    preferences.getString("com.bririno.janus.serverPort", "");
            new UserAction().getSendIdPushNotification(user, serverUrl, this, context);
        } else {
            sendRegistrationIdToBackend(regid);
        }
    }

    public void registerInBackground(final String senderId) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                Timber.i("sender id: %s", senderId);
                String msg;
                try {
                    // setRegistrationGcm normally creates the client, but this method can run
                    // before it has.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks on the network, which is why it runs inside doInBackground;
                    // an IOException skips the backend report.
                    regid = gcm.register(senderId);
                    Timber.i("--------------------------- push notifcation: %s", regid);
                    msg = "Device registered, registration ID=" + regid;
                    sendRegistrationIdToBackend(regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Timber.e(ex, "Error retireving google cloud messages id");
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    private void sendRegistrationIdToBackend(final String regid) {
        Timber.i("send registration to janus server");
        Timber.i("registration id: %s", regid);
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    // commit writes synchronously, so a later getRegistrationId returns this id
                    // and setRegistrationGcm takes the direct path.
                    preferences.edit().putString("push_notification_reg_id", regid).commit();

                    String deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    String operatingSystem = Build.VERSION.RELEASE;
                    String user = preferences.getString("com.bririno.janus.user", "");
                    String serverUrl = preferences.getString("com.bririno.janus.serverUrl", "") + ":" +
                            preferences.getString("com.bririno.janus.serverPort", "");
                    String janusVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    String url = SEND_NOTIFICATION_URL.replace("_HOST_", serverUrl);
                    url = url.replace("_IDENTIFIER_", deviceId);
                    url = url.replace("_OPERATINGSYSTEM_", operatingSystem);
                    url = url.replace("_JANUSVERSION_", janusVersion);

                    // The token parameter is added only for a non-empty id.
                    if (!regid.isEmpty()) {
                        url += PUSH_NOTIFICATION_SERVICE_TOKEN;
                        url = url.replace("_NOTIFICATIONTOKEN_", regid);
                    }

                    /* device GMT offset in hours */
                    int gmt = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
                    // getRawOffset is in milliseconds and leaves out daylight saving; integer
                    // division truncates toward zero, so +5:30 (19800000 ms) gives 5 and -3:30
                    // gives -3.
                    url += DEVICE_GMT;
                    url = url.replace("_GMT_", gmt + "");
                    //Add the http scheme if missing
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Timber.i("url: %s", url);
                    // Returns the server response string; any failure while building or sending
                    // yields the fixed error string instead.
                    return AsyncTaskUtils.standardConnectionPOST(context, url, user);

                } catch (Exception e) {
                    Timber.e(e, "Error registering device");
                    return "Error registering device";
                }
            }
        }.execute(null, null, null);
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Returns an empty string when no id has been stored.
        return prefs.getString("push_notification_reg_id", "");
    }
}
