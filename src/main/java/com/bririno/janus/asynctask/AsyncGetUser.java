/*
 * Loads the logged-in user after login and then opens the main menu. In the background it fetches
 * the user and stores it in the User singleton. It then starts a separate request for the user's
 * culture on the UI thread, and fetches the localized string resources, whose response becomes the
 * task result. On the UI thread those resources are cached one by one, the user's limitations are
 * requested, and their answer sets the extras of the MenuActivity that replaces the calling
 * activity. The context must be an Activity, since it is cast to one for the loader view, the
 * UI-thread post and the final finish.
 */
package com.bririno.janus.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.Culture;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.JanusError;
import com.bririno.janus.model.LocalizedResource;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.User;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.user.response.UserLimitationsResponse;
import com.bririno.janus.services.user.response.UserLimitsDTO;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * the async to get the user
 */
public class AsyncGetUser extends AsyncTask<String, Integer, String> {
    /**
     * Key of the user object inside the response's "item" object.
     */
    public static final String USER = "user";
    /**
     * Key of the nested object that holds each localized resource inside an element of the "items"
     * array.
     */
    private static final String LOCALIZED_RESOURCE = "localizedresource";

    /**
     * Format string for the resources endpoint; the single %s takes the server URL from
     * Utils.getServerUrl.
     */
    private static final String GET_LOGGED_USER_RESOURCES = "%s/janus/api/mobile/localization/resource/android";

    /**
     * Must be an Activity: it is cast to one to find the loader view, to post to the UI thread and
     * to finish after the dashboard opens.
     */
    private final Context context;

    public AsyncGetUser(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... uri) {
        try {
            // Triggers onProgressUpdate on the UI thread, which shows the loader before the
            // network call blocks.
            publishProgress();
            // GET on the URI passed to execute; the response is parsed twice, as a JSONObject for
            // navigation and by Gson into ResponseStatus for the status check.
            String response = AsyncTaskUtils.standardConnection(context, false, "GET", uri);
            JSONObject jObject = new JSONObject(response);
            Gson gson = new Gson();
            ResponseStatus responseStatus = gson.fromJson(response, ResponseStatus.class);
            Timber.i("result: %s", response);
            // The status enum name is compared case-insensitively with "ok"; any other status
            // returns the "error" sentinel.
            if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                JSONObject item = jObject.getJSONObject("item");
                Timber.d("params: %s", uri[0]);
                Timber.d("get user, result: %s", item.toString());
                //get internal data
                JSONObject userJson = item.getJSONObject(USER);
                User user = gson.fromJson(userJson.toString(), User.class);
                // Copies the parsed user into the shared singleton; openDashboard later reads the
                // cashier flags from this same instance.
                User.getInstance().setValue(user);

                //get and save user's culture
                String host = Utils.getServerUrl(context);
                final String token = Utils.getToken(context);
                // Culture endpoint on the same host; the token read above is sent with both the
                // culture and the resources requests.
                final String cultureUri = String.format("%s/janus/api/user/culture", host);

                // Only the success callback does work: it stores the culture on the
                // ApplicationContext when the status is ok, while failures, returned errors and
                // loading callbacks do nothing, so a missing culture produces no dialog.
                final AsyncTaskGeneric.Listener cultureListener = new AsyncTaskGeneric.Listener() {

                    @Override
                    public boolean showCustomizeLoading() {
                        return false;
                    }

                    @Override
                    public void showLoading() {

                    }

                    @Override
                    public void hideLoading() {

                    }

                    @Override
                    public void onActionSuccess(String result) {
                        try {
                            Timber.i("get user culture success, response: %s", result);
                            JSONObject jObject = new JSONObject(result);
                            Gson gson = new Gson();
                            ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                            if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                                JSONObject item = jObject.getJSONObject("item");
                                JSONObject cultureJson = item.getJSONObject("culture");
                                Culture userCulture = gson.fromJson(cultureJson.toString(), Culture.class);
                                // Requires the application object to be ApplicationContext; a
                                // failed cast lands in the catch below and is only logged.
                                ApplicationContext applicationContext = (ApplicationContext) context.getApplicationContext();
                                applicationContext.setUserCulture(userCulture);
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }

                    @Override
                    public void onActionFailed(String msg) {

                    }

                    @Override
                    public void onActionReturnedError(JanusError error) {

                    }
                };

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // The culture AsyncTask is created and executed on the UI thread, as
                        // AsyncTask requires; it runs on its own, and nothing here waits for it
                        // before fetching resources or opening the dashboard.
                        new AsyncTaskGeneric(context, cultureListener).execute(cultureUri, token);
                    }
                });

                //get localized resources
                String uriLocalizedResources = String.format(GET_LOGGED_USER_RESOURCES, host);
                // Blocking request for the localized resources; its response, not the user
                // response, is the result that onPostExecute parses.
                return AsyncTaskUtils.standardConnection(context, uriLocalizedResources, token);
            } else {
                return "error";
            }
        } catch (Exception e) {
            Timber.e(e);
            // Any exception, including a missing "item" or "user" key, becomes the same "error"
            // sentinel as a non-ok status.
            return "error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Shows the shared loading view; onPostExecute hides it before it checks the result on any
        // path.
        AsyncTaskUtils.showLoading(((Activity) context).findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));
        // A null or empty result ends silently, with the loader hidden and no dialog.
        if (result == null || result.isEmpty()) return;

        // Error messages come from these properties and fall back to "Connection Error" when the
        // key is absent.
        Properties prop = Data.loadProperties(context);

        if (result.equalsIgnoreCase("error")) {
            // display a message to notify the error during the login
            ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), context);
        } else {
            try {
                JSONObject jObject = new JSONObject(result);
                Gson gson = new Gson();
                ResponseStatus responseStatus = gson.fromJson(result, ResponseStatus.class);
                Timber.i("result: %s", result);
                if (responseStatus.getStatus().name().equalsIgnoreCase("ok")) {
                    // Each element wraps its resource under LOCALIZED_RESOURCE; a malformed
                    // element stops the loop in the JSONException catch, and pairs cached before
                    // it stay cached.
                    JSONArray items = jObject.getJSONArray("items");
                    List<LocalizedResource> items1 = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        LocalizedResource localizedResource = gson.fromJson(items.getJSONObject(i).getJSONObject(LOCALIZED_RESOURCE).toString(), LocalizedResource.class);
                        items1.add(localizedResource);
                        Timber.i("code: " + localizedResource.code + " value: " + localizedResource.value);
                        // Caches each code/value pair so that later lookups by code can find the
                        // server's text.
                        LocalizationManager.cacheLocalizedString(context, localizedResource.code, localizedResource.value);
                    }
                    Timber.i("open dashboard");
                    // The dashboard opens only after the limitations call answers; an error answer
                    // shows the license error dialog and leaves the current activity open.
                    new ServicesFactory().getUserService().getLimitations(new JMSCallback<UserLimitationsResponse>() {
                        @Override
                        public void onResponse(UserLimitationsResponse response) {
                            UserLimitsDTO userLimitations = response.item.getUserLimitations();
                            openDashboard(userLimitations.isMobileEnabled(), userLimitations.isHandheldCashierEnabled());
                        }

                        @Override
                        public void onErrorResponse(ErrorDetails error) {
                            ManageDialog.openDialog(LocalizationManager.getLocalizedValue(context, R.string.error_license), context);
                        }
                    });
                } else {
                    // display a message to notify the error during the login
                    ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), context);
                }
            } catch (JSONException e) {
                ManageDialog.openDialog(prop.getProperty("error_connection", "Connection Error"), context);
                Timber.e(e, "Error managing server response");
            }
        }
    }

    /**
     * Replaces any running menu with a fresh one in a new, cleared task and then finishes the
     * calling activity.
     */
    private void openDashboard(boolean mobileEnabled, boolean handeldCashierEnabled) {
        // open the dashboard
        if (MenuActivity.menuActivity != null)
            MenuActivity.menuActivity.finish();

        Timber.i(" user: %s", MenuActivity.getUser_2());

        Intent i = new Intent(context, MenuActivity.class);
        // NEW_TASK with CLEAR_TASK removes the task's existing activities, so the new menu starts
        // at its root.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // cashier is set only when the license enables the handheld cashier and the user is a
        // cashier or super cashier: enabled with isCashier false and isSuperCashier true sets it,
        // while disabled never does, whatever the user.
        if (handeldCashierEnabled && (User.getInstance().isCashier || User.getInstance().isSuperCashier))
            i.putExtra("cashier", true);
        // mobile is always put, true or false, straight from the license flag.
        i.putExtra("mobile", mobileEnabled);
        context.startActivity(i);
        ((Activity) context).finish();
    }
}
