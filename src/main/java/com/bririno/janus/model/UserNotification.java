/*
 * Keeps a list of user notifications with no repeated id, ordered by falling timestamp, and asks
 * the web view for notifications older than the lowest id held. addToList appends and then sorts
 * again. getOlderNotifications builds the JSON request, and getOlderNotification injects it into
 * the menu activity's web view as a JavaScript call.
 */
package com.bririno.janus.model;

import com.bririno.janus.content.MenuActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UserNotification extends Notification {

    public static String notificationsHookId = "";
    public String status;

    /**
     * The %s receives the URL-encoded JSON request.
     */
    private static final String GET_OLDER_NOTIFICATIONS = "prepareHook('notification_manager', 'get_older_notifications', '%s')";

    /**
     * Returns true only when no element has this id; in that case this notification is appended
     * and the list is sorted again in place.
     */
    public boolean addToList(List<UserNotification> notifications) {
        boolean isInList = false;

        for (int i = 0; i < notifications.size() && !isInList; i++) {
            if (this.id == notifications.get(i).id) {
                isInList = true;
            }
        }
        if (!isInList) {
            notifications.add(this);
            getUserNotifications(notifications);
        }

        return !isInList;
    }

    /**
     * Sorts in place by falling timestamp and returns the same list; each outer pass leaves the
     * largest remaining timestamp at i. Example: [1, 3, 2] becomes [3, 1, 2] and then [3, 2, 1].
     */
    public static List<UserNotification> getUserNotifications(List<UserNotification> notifications) {
        for (int i = 0; i < notifications.size(); i++) {
            for (int j = i + 1; j < notifications.size(); j++) {
                if (notifications.get(j).timestamp > notifications.get(i).timestamp) {
                    Collections.swap(notifications, j, i);
                }
            }
        }
        return notifications;
    }

    /**
     * Sends the smallest id as "from", and JSON null when the list is empty. Example: ids 7, 4, 9
     * give {"from":4}.
     */
    public static void getOlderNotifications(List<UserNotification> userNotifications, MenuActivity menuActivity) {
        JSONObject content = new JSONObject();
        Long idMinor = null;
        if (!userNotifications.isEmpty()) {
            idMinor = userNotifications.get(0).id;
            for (UserNotification userNotification : userNotifications) {
                if (idMinor > userNotification.id) {
                    idMinor = userNotification.id;
                }
            }
        }

        try {
            if (idMinor == null) {
                content.put("from", JSONObject.NULL);
            } else {
                content.put("from", idMinor);
            }
            getOlderNotification(content, menuActivity);
        } catch (JSONException e) {
            Timber.e(e, "Error creating json");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Error encoding json");
        }

    }

    /**
     * Does nothing when the activity has no web view; otherwise it encodes the JSON as UTF-8 URL
     * text and passes it to prepareHook inside an AndroidBridge.onData call.
     */
    private static void getOlderNotification(JSONObject content, MenuActivity menuActivity) throws UnsupportedEncodingException {

        if (menuActivity.getWebView() != null) {
            Timber.i("get older messages");
            Timber.i("javascript:AndroidBridge.onData('old_notifications_'+" + GET_OLDER_NOTIFICATIONS, URLEncoder.encode(content.toString(), "UTF-8"));
            menuActivity.getWebView().loadUrl("javascript:AndroidBridge.onData('old_notifications_'+" + String.format(GET_OLDER_NOTIFICATIONS, URLEncoder.encode(content.toString(), "UTF-8")) + ")");
        }
    }
}
