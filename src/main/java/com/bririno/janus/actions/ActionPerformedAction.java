/*
 * Sends a force-completed request for one performed action by appending its id to the endpoint and
 * starting a task with the session id, activity and confirmation dialog; a null id sends nothing.
 */
package com.bririno.janus.actions;

import com.bririno.janus.asynctask.AsyncActionPerformedForceCompleted;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.DialogConfirmation;

public class ActionPerformedAction {

    private static final String ACTION_PERFORMED_FORCE_COMPLETED = "%s/janus/api/action/forceCompleted?actionPerformedId=";

    public void forceActionCompleted(final String ipBaseUrl, final String sessionId, final Long actionPerformedId,
                                     MenuActivity activity, DialogConfirmation dialog) {
        if (actionPerformedId != null) {
            String endpoint = String.format(ACTION_PERFORMED_FORCE_COMPLETED, ipBaseUrl) + actionPerformedId;
            new AsyncActionPerformedForceCompleted(activity, actionPerformedId, dialog).execute(new String[]{endpoint, sessionId});
        }
    }
}
