/*
 * Keeps the in-memory list of performed actions that the menu activity shows, merges status
 * updates into it by id, and turns notifiable final statuses into toast notifications.
 * setActionPerformed stores or appends each update, queues and shows a toast when one applies,
 * drops completed and force-completed entries, then hands the list to the activity.
 * getOlderPerformedActions asks the page in the activity's WebView for older uncompleted actions,
 * starting from the smallest id held. The list is public and changed in place, so holders of the
 * reference see every update.
 */
package com.bririno.janus.actions;

import android.widget.RelativeLayout;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ActionPerformed;
import com.bririno.janus.model.ActionPerformedStatus;
import com.bririno.janus.toastnotification.ToastNotification;
import com.bririno.janus.toastnotification.ToastNotificationMessage;
import com.faac.jms.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ActionPerformedCode {

    public final List<ActionPerformed> actionPerformedList = new ArrayList<>();
    public static String performedActionsHookId = "";
    private static final String STATUS_COMPLETED = "completed";
    private static final String STATUS_ERROR = "error";
    private static final String STATUS_TIMED_OUT = "timed out";
    private static final String STATUS_FORCE_COMPLETED = "force completed";
    /**
     * JavaScript call template. Its %s receives the URL-encoded JSON request, which sits inside a
     * single-quoted JS string.
     */
    private static final String GET_OLDER_PREFORMED_ACTION = "prepareHook('performed_action_manager', 'get_older_uncompleted_actions', '%s')";
    private final MenuActivity activity;

    public ActionPerformedCode(MenuActivity activity) {
        this.activity = activity;
    }

    public void setActionPerformed(ActionPerformed ap) {
        boolean found = false;

        // The scan stops at the first entry whose id matches. That entry is replaced by the
        // update; if none matches, the update is appended.
        for (int i = 0; (i < actionPerformedList.size()) && !found; i++) {
            ActionPerformed actionPerformed = actionPerformedList.get(i);
            Timber.i("status: " + actionPerformed.status.name() + " ap status: " + ap.status.name() + " id: " + actionPerformed.id + " ap id: " + ap.id);
            if (actionPerformed.id.equals(ap.id)) {
                actionPerformedList.set(i, ap);
                found = true;
            }
        }

        if (!found) {
            actionPerformedList.add(ap);
        }

        // Only COMPLETED, ERROR, TIMED_OUT and FORCE_COMPLETED produce text. Any other status,
        // such as RUNNING, leaves the message empty, and no toast is shown.
        if (ap.isNotifiable) {
            String message = "";
            if (ap.status.equals(ActionPerformedStatus.COMPLETED)) {
                message = ap.name + " " + STATUS_COMPLETED;
            } else if (ap.status.equals(ActionPerformedStatus.ERROR)) {
                message = ap.name + " " + STATUS_ERROR;
            } else if (ap.status.equals(ActionPerformedStatus.TIMED_OUT)) {
                message = ap.name + " " + STATUS_TIMED_OUT;
            } else if (ap.status.equals(ActionPerformedStatus.FORCE_COMPLETED)) {
                message = ap.name + " " + STATUS_FORCE_COMPLETED;
            }
            try {
                message = new String(message.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Timber.i(" error decoding action performed action");
            }
            // Every plus and caret becomes a space, e.g. "Open+Gate" becomes "Open Gate".
            message = message.replaceAll("[+^]", " ");
            if (!message.isEmpty()) {
                ToastNotification.toastNotificationCode.add(new ToastNotificationMessage(message, ToastNotification.ToastNotificationType.ACTION, ap.name, ap.status, activity));
                makeToast();
            }
        }

        // Finished actions are taken out right after being stored, so the activity receives only
        // entries still pending.
        if (ap.status.equals(ActionPerformedStatus.COMPLETED) || ap.status.equals(ActionPerformedStatus.FORCE_COMPLETED)) {
            actionPerformedList.remove(ap);
        }
        // The activity is refreshed after every update, even when nothing visible changed.
        activity.manageActionPerformed(actionPerformedList);
    }

    private static void makeToast() {
        RelativeLayout container = (RelativeLayout) MenuActivity.getNotificationLayout().findViewById(R.id.toast_notification);
        new ToastNotification(container).showNotification();
    }

    /**
     * from becomes the smallest id in the list; for example, ids 42, 17 and 30 give from = 17. An
     * empty list sends "from": null instead. Ids are unboxed in the comparison, so each must be
     * non-null.
     */
    public void getOlderPerformedActions(MenuActivity activity) {
        Long from = null;
        if (!actionPerformedList.isEmpty()) {
            from = actionPerformedList.get(0).id;
            for (ActionPerformed actionPerformed : actionPerformedList) {
                if (from > actionPerformed.id) {
                    from = actionPerformed.id;
                }
            }
        }

        final JSONObject data = new JSONObject();
        try {
            if (from == null) {
                data.put("from", JSONObject.NULL);
            } else {
                data.put("from", from);
            }
            getOlderActionsPerformed(data, activity);
        } catch (JSONException e) {
            Timber.e(e, "Error creating json");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Error encoding json");
        }
    }

    private void getOlderActionsPerformed(final JSONObject data, MenuActivity activity) throws UnsupportedEncodingException {
        // Without a WebView nothing is requested.
        if (activity.getWebView() != null) {
            Timber.i("get older messages");
            Timber.i("javascript:AndroidBridge.onData('old_performed_actions_'+" + GET_OLDER_PREFORMED_ACTION, "%s)", URLEncoder.encode(data.toString(), "UTF-8"));
            // Builds a javascript: URL that passes the prefixed hook result to
            // AndroidBridge.onData. URL-encoding the JSON keeps its quotes out of the JS string,
            // so {"from":17} is sent as %7B%22from%22%3A17%7D.
            activity.getWebView().loadUrl("javascript:AndroidBridge.onData('old_performed_actions_'+" + String.format(GET_OLDER_PREFORMED_ACTION, URLEncoder.encode(data.toString(), "UTF-8")) + ")");
        }
    }

    /**
     * Counts only RUNNING and TIMED_OUT entries; ERROR entries stay in the list but are not
     * counted.
     */
    public int getActionPerformedCount() {
        int count = 0;
        for (ActionPerformed ap : actionPerformedList) {
            if (ap.status.equals(ActionPerformedStatus.RUNNING) || ap.status.equals(ActionPerformedStatus.TIMED_OUT)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes only the first entry with a matching id. A missing id is a no-op, and the activity
     * is not refreshed here.
     */
    public void removeAction(Long actionId) {
        boolean found = false;
        for (int i = 0; (i < actionPerformedList.size()) && !found; i++) {
            ActionPerformed actionPerformed = actionPerformedList.get(i);
            if (actionPerformed.id.equals(actionId)) {
                actionPerformedList.remove(i);
                found = true;
            }
        }
    }
}
