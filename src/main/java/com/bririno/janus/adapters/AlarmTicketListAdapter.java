/*
 * Lists alarm tickets as rows showing the identifier, the parking name resolved from the
 * MenuActivity node tree, the local date and a coloured status bar. The adapter owns a single
 * internal list that is never replaced. The set, clear and add methods change its contents in
 * place, and getAlarmTickets hands out that same live list. Text sizes switch between tablet and
 * phone values on every getView call.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.services.alarmticket.response.AlarmTicket;
import com.faac.jms.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class AlarmTicketListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Because this is a LinkedList, each get(position) walks the list. getView calls it several
     * times per row.
     */
    private List<AlarmTicket> alarmTickets = new LinkedList<>();

    public AlarmTicketListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return alarmTickets.size();
    }

    @Override
    public Object getItem(int pos) {
        return alarmTickets.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so it changes when tickets are inserted or removed ahead of
        // a row.
        return pos;
    }


    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the row layout params from the parent
        // without adding it. requireNonNull throws if the inflater service is unavailable.
        View v = Objects.requireNonNull(inflater).inflate(R.layout.alarm_ticket_list_item, parent, false);

        // The device and sub-device ids are passed as null, so the lookup matches by virtual
        // parking id alone. If the ticket's parking is not present in the node tree, the
        // parking name is left empty.
        ParkingTreeNode nodeWithZones = ParkingTreeNode.findNodeById(
                ((MenuActivity) context).getAllNodes(), alarmTickets.get(position).getVirtualParkingId(), null, null);

        String stringFormat = LocalizationManager.getLocalizedValue(context, "date.format.inline", "dd.MM.yyyy hh:mm a");

        TextView identifier = v.findViewById(R.id.cardID);
        TextView vp = v.findViewById(R.id.virtualParking);
        TextView date = v.findViewById(R.id.date);

        if (Utils.isTablet()) {
            identifier.setTextSize(20);
            vp.setTextSize(20);
            date.setTextSize(18);
        } else {
            identifier.setTextSize(16);
            vp.setTextSize(13);
            date.setTextSize(13);
        }
        identifier.setText(String.valueOf(alarmTickets.get(position).getIdentifier()));
        vp.setText(nodeWithZones != null ? nodeWithZones.name : "");
        // The ticket's GMT offset is narrowed to a short for Utils.getDateFormatted; a null offset
        // throws NullPointerException here.
        date.setText(Utils.getDateFormatted(stringFormat, alarmTickets.get(position).getTimestamp(),
                Short.valueOf(alarmTickets.get(position).getLocalGmt().shortValue()), context));

        View leftView = v.findViewById(R.id.status);

        // A true status paints the bar green; false paints it the orange badge colour.
        if (alarmTickets.get(position).getStatus()) {
            leftView.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else leftView.setBackgroundColor(context.getResources().getColor(R.color.sip_orange_badge));
        return v;
    }

    /**
     * Replaces the contents but keeps the same list object, so references obtained from
     * getAlarmTickets see the new tickets.
     */
    public void setAlarmTickets(List<AlarmTicket> alarmTicketList) {
        alarmTickets.clear();
        alarmTickets.addAll(alarmTicketList);
    }

    public void clearAllList() {
        alarmTickets.clear();
    }

    /**
     * Appends after the existing tickets with no check for duplicates.
     */
    public void addAlarmTickets(List<AlarmTicket> alarmTicketList) {
        alarmTickets.addAll(alarmTicketList);
    }

    /**
     * Returns the live internal list; changes to it alter what the adapter shows.
     */
    public List<AlarmTicket> getAlarmTickets() {
        return alarmTickets;
    }
}
