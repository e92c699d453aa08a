/*
 * Lists congress tickets with their status, update date and identifier, plus an optional checkbox
 * column for multi-selection. Checked tickets are tracked by id in listIdChecked rather than by
 * position, so selections survive re-inflation and list replacement. Each newly inflated row
 * restores its checkbox state from that list. Each row's click listener keeps the list in step
 * with the checkbox. Checkbox visibility is read at getView time, so a change applies to rows
 * drawn afterwards.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.services.congressticket.response.CongressTicket;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class CongressTicketListAdapter extends BaseAdapter {

    private Context context;
    private List<CongressTicket> congressTickets = new LinkedList<>();
    /**
     * When true, each row shows the select column and the container's weight sum becomes 35
     * instead of 30.
     */
    private boolean visiblityCheckBox = false;
    /**
     * Ids of the checked tickets. setCongressTickets and clearAllList do not clear it, so checks
     * persist across reloads.
     */
    private List<Integer> listIdChecked = new ArrayList<>();

    public CongressTicketListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return congressTickets.size();
    }

    @Override
    public Object getItem(int i) {
        return congressTickets.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = Objects.requireNonNull(inflater).inflate(R.layout.congress_ticket_list_item, parent, false);
        if (visiblityCheckBox) {
            LinearLayout container = v.findViewById(R.id.congressTicketContainer);
            container.setWeightSum(35);
        } else {
            LinearLayout container = v.findViewById(R.id.congressTicketContainer);
            container.setWeightSum(30);
        }
        String stringFormat = LocalizationManager.getLocalizedValue(context, "date.format.inline", "dd.MM.yyyy hh:mm a");
        TextView status = v.findViewById(R.id.status);
        TextView date = v.findViewById(R.id.date);
        TextView identifier = v.findViewById(R.id.identifier);
        LinearLayout selectContainer = v.findViewById(R.id.selectContainer);
        selectContainer.setVisibility(visiblityCheckBox ? View.VISIBLE : View.GONE);
        CheckBox checkBox = v.findViewById(R.id.select);
        // Rows are inflated fresh each time, so the checked state must be rebuilt from the stored
        // ids.
        checkBox.setChecked(listIdChecked.contains(congressTickets.get(position).getId()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a click the checkbox already holds its new state: checked adds the ticket
                // id, unchecked removes the first matching id.
                if (checkBox.isChecked()) {
                    listIdChecked.add(congressTickets.get(position).getId());
                } else {
                    int counter = 0;
                    for (Integer id : listIdChecked) {
                        // Compares intValue because == on two Integer objects compares references.
                        // The removal is followed by break so the for-each iterator is never
                        // advanced after the list changes, which would throw
                        // ConcurrentModificationException.
                        if (id.intValue() == congressTickets.get(position).getId().intValue()) {
                            listIdChecked.remove(counter);
                            break;
                        }
                        counter++;
                    }
                }
            }
        });
        if (Utils.isTablet()) {
            status.setTextSize(20);
            date.setTextSize(20);
            identifier.setTextSize(18);
        } else {
            status.setTextSize(16);
            date.setTextSize(13);
            identifier.setTextSize(13);
        }
        // Builds the localization key from the status enum name. For example, a constant named
        // EXPIRED looks up "card_status.expired".
        status.setText(LocalizationManager.getLocalizedValue(context, "card_status." + congressTickets.get(position).getStatus().name().toLowerCase()));
        // Shows the update timestamp, not a creation time, with the ticket's GMT offset narrowed
        // to a short.
        date.setText(Utils.getDateFormatted(stringFormat, congressTickets.get(position).getUpdateTimestamp(),
                Short.valueOf(congressTickets.get(position).getLocalGmt().shortValue()), context));
        identifier.setText(String.valueOf(congressTickets.get(position).getIdentifier()));

        return v;
    }

    public void setVisiblityCheckBox(boolean visiblity) {
        visiblityCheckBox = visiblity;
    }

    /**
     * Replaces the ticket contents in place; the checked ids are left as they are.
     */
    public void setCongressTickets(List<CongressTicket> congressTicketList) {
        congressTickets.clear();
        congressTickets.addAll(congressTicketList);
    }

    public void clearAllList() {
        congressTickets.clear();
    }

    public void addCongressTickets(List<CongressTicket> congressTicketList) {
        congressTickets.addAll(congressTicketList);
    }

    /**
     * Returns the live id list, so callers read the current selection and any change they make
     * affects the checkboxes.
     */
    public List<Integer> getListIdChecked() {
        return listIdChecked;
    }

    public List<CongressTicket> getCongressTickets() {
        return congressTickets;
    }
}
