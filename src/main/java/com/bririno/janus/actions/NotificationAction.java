/*
 * Marks user notifications as read on the server by building the endpoint URL for a host and
 * starting AsyncMarkAsReadNotification with the auth value. The single form puts one id in the
 * query string. The batch form collects every id into an array that it hands to the task.
 */
package com.bririno.janus.actions;

import com.bririno.janus.asynctask.AsyncMarkAsReadNotification;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.UserNotification;

import java.util.List;

public class NotificationAction {
    private static final String REPLACE = "_HOST_";
    private static final String MARK_MANY_AS_READ = "_HOST_/janus/api/notification/markmanyasread";
    private static final String MARK_AS_READ = "_HOST_/janus/api/notification/markasread?notificationId=";

    public void markAsRead(String host, String auth, List<UserNotification> notificationList, MenuActivity menuActivity) {
        // Only the first element's id is used, so the list must not be empty; ids 7 and 9 give a
        // URL ending in notificationId=7.
        String url = MARK_AS_READ.replace(REPLACE, host) + notificationList.get(0).id;

        new AsyncMarkAsReadNotification(menuActivity, notificationList).execute(url, auth);
    }

    public void markManyAsRead(String host, String auth, List<UserNotification> notificationList, MenuActivity menuActivity) {
        String url = MARK_MANY_AS_READ.replace(REPLACE, host);

        // Ids keep list order, one per notification; an empty list gives an empty array.
        long[] ids = new long[notificationList.size()];
        for (int i = 0; i < notificationList.size(); i++)
            ids[i] = notificationList.get(i).id;

        new AsyncMarkAsReadNotification(menuActivity, notificationList, ids).execute(url, auth);
    }
}
