/*
 * Journal details task for plain log entries: it reads the JournalLog under item.log and gives the
 * dialog its label-to-value map.
 */
package com.bririno.janus.asynctask;

import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.JournalLog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetJournalLogDetails extends AsyncGetJournalDetails {
    private static final String LOG = "log";

    public AsyncGetJournalLogDetails(JournalDialog journalDialog, ActionJournals.Listener listener) {
        super(journalDialog, listener);
    }

    @Override
    public void populateDialog(JSONObject msg, Gson gson) throws JSONException {
        // getJSONObject throws JSONException when "item" or "log" is missing, and the base class
        // reports that to the listener.
        JournalLog log = gson.fromJson(msg.getJSONObject("item").getJSONObject(LOG).toString(), JournalLog.class);
        dialog.populateDialog(log.getHashMapValues(dialog.getContext()));
    }


}
