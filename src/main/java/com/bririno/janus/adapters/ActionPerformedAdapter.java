/*
 * Turns a list of ActionPerformed records into list rows, each showing the action name, its detail
 * text, a timestamp prefixed with the matching parking node name, and a status icon. getView
 * inflates a new row on every call and ignores the recycled view. The context must be a
 * MenuActivity, because getView casts it to read the parking node tree. setActionsPerformed only
 * swaps the list reference; the adapter itself never calls notifyDataSetChanged.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ActionPerformed;
import com.bririno.janus.model.ActionPerformedStatus;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.List;

public class ActionPerformedAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * getCount or getView.
     */
    private List<ActionPerformed> actionsPerformed;
    private final Context context;

    public ActionPerformedAdapter(Context context, List<ActionPerformed> actionsPerformed) {
        this.context = context;
        this.actionsPerformed = actionsPerformed;
    }

    @Override
    public int getCount() {
        return actionsPerformed.size();
    }

    @Override
    public Object getItem(int pos) {
        return actionsPerformed.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.action_performed_list_item, null);

        ActionPerformed ap = actionsPerformed.get(pos);

        TextView actionName = rowView.findViewById(R.id.action_performed_name);
        actionName.setText(ap.name);

        TextView actionDetails = rowView.findViewById(R.id.action_performed_details);
        // A null or empty detail falls back to the localized "generic.no_details" text.
        if (ap.detail != null && !ap.detail.isEmpty())
            actionDetails.setText(ap.detail);
        else
            actionDetails.setText(LocalizationManager.getLocalizedValue(context, "generic.no_details"));

        TextView dateTime = rowView.findViewById(R.id.action_performed_datetime);
        String stringFormat = LocalizationManager.getLocalizedValue(context, "date.format.inline", "dd.MM.yyyy hh:mm a");
        String formattedDate = Utils.getDateFormatted(stringFormat, ap.timestamp, ap.getGmt(context), context);
        // Looks up the node by virtual parking id and device id. A node named "Level 1" turns the
        // text into "Level 1 - " followed by the date; with no match only the date is shown.
        ParkingTreeNode nodeVP = ParkingTreeNode.findNodeById(((MenuActivity) context).getAllNodes(), ap.virtualParkingId, ap.deviceId, null);
        dateTime.setText((nodeVP != null ? nodeVP.name + " - " : "") + formattedDate);

        ImageView actionStatus = rowView.findViewById(R.id.action_performed_status);
        // RUNNING and TIMED_OUT get their own icons; a null status or any other value shows the
        // error icon.
        if (ap.status != null && ap.status.equals(ActionPerformedStatus.RUNNING))
            actionStatus.setImageResource(R.drawable.btn_notifications_running);
        else if (ap.status != null && ap.status.equals(ActionPerformedStatus.TIMED_OUT))
            actionStatus.setImageResource(R.drawable.icon_performing_actions_timed_out);
        else
            actionStatus.setImageResource(R.drawable.btn_notifications_error);

        return rowView;
    }

    public void setActionsPerformed(List<ActionPerformed> actionsPerformed) {
        this.actionsPerformed = actionsPerformed;
    }
}
