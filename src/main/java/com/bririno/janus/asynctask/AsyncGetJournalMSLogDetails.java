/*
 * Journal details task for management-system log entries: it reads the JournalMSLog under
 * item.managementsystemlog and fills the dialog with its values.
 */
package com.bririno.janus.asynctask;

import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.JournalMSLog;
import com.bririno.janus.model.ParkingTreeNode;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetJournalMSLogDetails extends AsyncGetJournalDetails {

    /**
     * Parking tree nodes passed to JournalMSLog.getHashMapValues, together with the context, when
     * the dialog is filled.
     */
    private final ArrayList<ParkingTreeNode> arrayListParkingTreeNode;
    private static final String MANAGEMENTSYSTEMLOG = "managementsystemlog";

    public AsyncGetJournalMSLogDetails(JournalDialog journalDialog, ActionJournals.Listener listener, ArrayList<ParkingTreeNode> arrayListParkingTreeNode) {
        super(journalDialog, listener);
        this.arrayListParkingTreeNode = arrayListParkingTreeNode;
    }

    @Override
    public void populateDialog(JSONObject msg, Gson gson) throws JSONException {
        // A missing "item" or managementsystemlog key throws JSONException, which the base class
        // reports to the listener.
        JournalMSLog log = gson.fromJson(msg.getJSONObject("item").getJSONObject(MANAGEMENTSYSTEMLOG).toString(),
                JournalMSLog.class);
        dialog.populateDialog(log.getHashMapValues(dialog.getContext(), arrayListParkingTreeNode));
    }
}
