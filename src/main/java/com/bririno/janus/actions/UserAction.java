/*
 * Builds Janus REST URLs from a server base address and hands each one, usually with the
 * authorization token, to the async task that performs the call. Each public method fills in one
 * endpoint template and starts the matching task; results are handled inside those tasks, or
 * through a Listener for user updates. doLogout first starts an inline task that unregisters the
 * device with a POST, then starts the logout request without waiting for the unregister result.
 */
package com.bririno.janus.actions;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.bririno.janus.asynctask.AsyncGetUser;
import com.bririno.janus.asynctask.AsyncLoggedUserTask;
import com.bririno.janus.asynctask.AsyncLogin;
import com.bririno.janus.asynctask.AsyncLoginLogoutRequest;
import com.bririno.janus.asynctask.AsyncPushNotification;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.asynctask.AsyncUiSettings;
import com.bririno.janus.asynctask.AsyncUpdateUser;
import com.bririno.janus.pushnotification.PushNotification;
import com.faac.jms.R;

import java.util.Map;

import timber.log.Timber;

public class UserAction {

    public static final String JANUS_AUTHORIZATION = "Janus-Authorization";

    public static final String APPLICATION_JSON = "application/json";

    public static final String APPLICATION_ACCEPT = "Accept";

    /**
     * Each "%s" template takes the server base as its first argument.
     */
    private static final String GET_USER = "%s/janus/api/user/get";

    /**
     * Name, email and culture values are formatted into the query as given, without URL encoding.
     */
    private static final String UPDATE_USER_COMPLETE = "%s/janus/api/user/modify?email=%s&cultureId=%s&firstName=%s&lastName=%s";

    private static final String UPDATE_USER = "%s/janus/api/user/modify?";

    private static final String GET_UI_SETTINGS = "%s/janus/api/tenant/uisettings";

    private static final String LOGIN_URL = "%s/janus/api/user/login";

    public static final String GET_USER_CULTURE = "%s/janus/api/user/culture";

    private static final String LOGOUT_URL = "%s/janus/api/user/logout";

    private static final String PUSH_NOTIFICATION_SENDER_KEY = "%s/janus/api/mobile/device/gcm/projectnumber";

    /**
     * doLogout replaces these placeholders by text substitution.
     */
    private static final String URL_UNREGISTER_DEVICE = "_HOST_/janus/api/mobile/device/unregister/android?identifier=_DEVICEID_&deviceGmt=_GMT_";

    /**
     * These map keys are translated by updateUser into the query prefixes declared beside them.
     */
    private static final String UPDATE_USER_EMAIL_KEY = "com.bririno.janus.user_email";

    private static final String UPDATE_USER_EMAIL = "email=";

    private static final String UPDATE_USER_CULTURE_ID_KEY = "com.bririno.janus.user_culture_id";

    private static final String UPDATE_USER_CULTURE_ID = "cultureId=";

    private static final String UPDATE_USER_FIRST_NAME_KEY = "com.bririno.janus.user_first_name";

    private static final String UPDATE_USER_FIRST_NAME = "firstName=";

    private static final String UPDATE_USER_LAST_NAME = "lastName=";

    private static final String UPDATE_USER_LAST_NAME_KEY = "com.bririno.janus.user_last_name";

    /**
     * Passed through to AsyncUpdateUser to receive the update result.
     */
    public interface Listener {
        void onActionSuccess(String data);
    }

    public void isLoggedUser(String janusAuthorization, String serverUrl, Activity activity) {

        // Only this method lowercases the server URL before formatting.
        String url = String.format(GET_USER, serverUrl.toLowerCase());

        // The token is passed as the task's second parameter, after the URL.
        new AsyncLoggedUserTask(activity).execute(url, janusAuthorization);

    }

    /**
     * Starts login task
     *
     * @param username  user's username
     * @param password  user's password
     * @param culture   language chosen by the user
     * @param serverURL service URL
     */
    public void doLogin(String username, String password, String culture, String serverURL, Activity activity) {

        String url = String.format(LOGIN_URL, serverURL);

        new AsyncLogin(activity, username, password, culture, false).execute(url);

    }

    /**
     * Unlike doLogin, this takes a complete login URL and passes true as the last AsyncLogin
     * argument.
     */
    public void forceLogin(String loginUrl, Activity activity, String username, String password, String culture) {

        new AsyncLogin(activity, username, password, culture, true).execute(loginUrl);

    }

    /**
     * Starts logout service
     *
     * @param serverURL  service URL
     * @param janusToken service token
     */
    public void doLogout(final String janusToken, String serverURL, final Activity activity) {

        try {

            final String host = serverURL;

            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {

                        publishProgress();

                        Timber.i("unregister device");

                        // The device is identified by its Settings.Secure ANDROID_ID.
                        String deviceId = Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                        String urlUnregisterDevice = URL_UNREGISTER_DEVICE.replace("_HOST_", host).replace("_DEVICEID_", deviceId);
                        // The _GMT_ placeholder is always replaced with the fixed value "2".
                        urlUnregisterDevice = urlUnregisterDevice.replace("_GMT_", "2");

                        // A URL with no scheme defaults to plain HTTP.
                        if (!urlUnregisterDevice.startsWith("http://") && !urlUnregisterDevice.startsWith("https://")) {
                            urlUnregisterDevice = "http://" + urlUnregisterDevice;
                        }

                        Timber.i("url unregister device: %s", urlUnregisterDevice);

                        // execute below passes three null arguments, so params.length is 3 and the
                        // branch that sends the token is taken.
                        if (params.length > 1) {
                            return AsyncTaskUtils.standardConnectionPOST(activity, urlUnregisterDevice, janusToken);
                        } else {
                            return AsyncTaskUtils.standardConnectionPOST(activity, urlUnregisterDevice);
                        }

                    } catch (Exception e) {

                        Timber.e(e, "Error registering device");

                        // This error text is returned in place of a response; onPostExecute only
                        // hides the loading view and ignores the result.
                        return "Error unregistering device";
                    }
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {
                    AsyncTaskUtils.showLoading(activity.findViewById(R.id.loading));
                }

                @Override
                protected void onPostExecute(String unregisterResponse) {

                    AsyncTaskUtils.hideLoading(activity.findViewById(R.id.loading));

                }
            }.execute((String) null, (String) null, (String) null);
        } catch (Exception e) {
            Timber.e(e, "Error unregistering device");
        }

        // The logout request is started here without waiting for the unregister task above.
        String url = String.format(LOGOUT_URL, serverURL);

        new AsyncLoginLogoutRequest(activity).execute(url, janusToken);

    }

    public void getSendIdPushNotification(String janusToken, String serverURL, PushNotification instance, Context context) {

        AsyncPushNotification push = new AsyncPushNotification(instance, context);

        Timber.i("token: %s", janusToken);

        String url = String.format(PUSH_NOTIFICATION_SENDER_KEY, serverURL);

        push.execute(url, janusToken);

    }

    public void getUser(String serverURL, String janusToken, Context ctx) {

        String url = String.format(GET_USER, serverURL);

        new AsyncGetUser(ctx).execute(url, janusToken);

    }

    public void updateUser(String serverURL, String janusToken, Context ctx, Listener listener, Map<String, String> parameters) {

        StringBuilder url = new StringBuilder(String.format(UPDATE_USER, serverURL));

        // Entries are appended in the map's iteration order; a key that matches none of the
        // constants adds its bare value with no name. For example, the email key with "a@b"
        // followed by the first-name key with "Ann" gives "...modify?email=a@b&firstName=Ann".
        for (Map.Entry<String, String> next : parameters.entrySet()) {
            String value = next.getValue();
            String param = "";

            if (next.getKey().equals(UPDATE_USER_EMAIL_KEY)) {
                param = UPDATE_USER_EMAIL;
            }

            if (next.getKey().equals(UPDATE_USER_CULTURE_ID_KEY)) {
                param = UPDATE_USER_CULTURE_ID;
            }

            if (next.getKey().equals(UPDATE_USER_FIRST_NAME_KEY)) {
                param = UPDATE_USER_FIRST_NAME;
            }

            if (next.getKey().equals(UPDATE_USER_LAST_NAME_KEY)) {
                param = UPDATE_USER_LAST_NAME;
            }

            param += value;

            // "&" is added before every parameter except one placed directly after the "?".
            if (!url.toString().endsWith("?")) {
                param = "&" + param;
            }

            url.append(param);
        }

        new AsyncUpdateUser(ctx, listener).execute(url.toString(), janusToken);
    }

    public void updateUser(String serverURL, String janusToken, Context ctx, Listener listener, String firstName, String lastName, String email, String cultureId) {

        String url = String.format(UPDATE_USER_COMPLETE, serverURL, email, cultureId, firstName, lastName);

        new AsyncUpdateUser(ctx, listener).execute(url, janusToken);

    }

    public void getUiSettings(String serverURL, String janusToken, Activity activity) {

        String url = String.format(GET_UI_SETTINGS, serverURL);

        // This call goes through AsyncTaskUtils.executeTask instead of calling execute on the task
        // directly.
        AsyncTaskUtils.executeTask(new AsyncUiSettings(activity), url, janusToken);

    }
}
