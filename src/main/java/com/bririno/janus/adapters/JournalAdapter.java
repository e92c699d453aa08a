/*
 * Shows journal entries as rows with the area name, the local date and the details text, plus a
 * status bar coloured by validation result and an icon chosen by journal type and event. Sizes and
 * layout depend on the device. Text sizes and row height change on tablets, and column weights
 * change for high and extra-high screen densities. The parking name comes from the MenuActivity
 * node tree, so the context must be that activity. setJournals refills the list received in the
 * constructor, so the caller's list changes as well.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.JournalDetails;
import com.bririno.janus.model.JournalEventType;
import com.bririno.janus.model.JournalType;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

public class JournalAdapter extends BaseAdapter {

    private final static String TAG = "journal_adapter";

    private final Context context;
    private List<Journal> journals;

    public JournalAdapter(List<Journal> journals, Context context) {
        this.journals = journals;
        this.context = context;
    }

    @Override
    public int getCount() {
        return journals.size();
    }

    @Override
    public Object getItem(int pos) {
        return journals.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position in the current list.
        return pos;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the parent without attaching it gives the row layout params, so
        // getLayoutParams below is non-null.
        View v = Objects.requireNonNull(inflater).inflate(R.layout.alarms_list_item, parent, false);
        TextView area = v.findViewById(R.id.alarm_area);
        TextView date = v.findViewById(R.id.alarm_date);
        TextView details = v.findViewById(R.id.alarm_details);

        if (Utils.isTablet()) {
            area.setTextSize(20);
            date.setTextSize(20);
            details.setTextSize(18);
        } else {
            area.setTextSize(16);
            date.setTextSize(13);
            details.setTextSize(13);
        }

        ViewGroup.LayoutParams params = v.getLayoutParams();

        if (Utils.isTablet()) {
            // On tablets the row height is fixed at 70 dp converted to pixels. At a display
            // density factor of 2.0 that gives 140 px.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
        }

        Journal journal = (Journal) getItem(position);

        View status = v.findViewById(R.id.status);

        // A VALID result gives a green bar, any other non-null result a red one, and missing
        // details or a null result leave the bar transparent.
        JournalDetails journalDetails = journal.getJournalDetailsFromDetails(journal.event);
        if (journalDetails != null) {
            if (journalDetails.getValidationResult() != null) {
                switch (journalDetails.getValidationResult()) {
                    case VALID:
                        status.setBackgroundColor(context.getResources().getColor(R.color.status_green));
                        break;
                    default:
                        status.setBackgroundColor(context.getResources().getColor(R.color.red));
                        break;
                }
            } else {
                status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        } else {
            status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // Read here and used at the end to pick the column weights.
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        Utils.setWidthAccordingResolutionAndDevice(status, context);

        ImageView icon = v.findViewById(R.id.icon);
        icon.setPadding(10, 10, 10, 10);

        // A null type, or a type other than the three checked, leaves the layout's default image.
        if (journal.type != null) {
            if (journal.type.equals(JournalType.LOGGER)) {
                icon.setImageResource(R.drawable.icon_log);
            } else if (journal.type.equals(JournalType.MANAGEMENT_SYSTEM_LOG)) {
                icon.setImageResource(R.drawable.icon_management_system_log);
            } else if (journal.type.equals(JournalType.OPERATION)) {
                // Each constant comes first in the equals call, so a null event does not throw and
                // falls through to the generic operation icon.
                if (JournalEventType.cashier.equals(journal.event))
                    icon.setImageResource(R.drawable.icon_operation_cashier);
                else if (JournalEventType.payment.equals(journal.event))
                    icon.setImageResource(R.drawable.icon_operation_payment);
                else if (JournalEventType.entrance.equals(journal.event))
                    icon.setImageResource(R.drawable.icon_operation_entrance);
                else if (JournalEventType.exit.equals(journal.event))
                    icon.setImageResource(R.drawable.icon_operation_exit);
                else if (JournalEventType.custom.equals(journal.event))
                    icon.setImageResource(R.drawable.icon_operation_custom);
                else if (JournalEventType.validation.equals(journal.event))
                    icon.setImageResource(R.drawable.icon_operation_validation);
                else
                    icon.setImageResource(R.drawable.icon_operation);
            }
        }

        // Resolves the name from the virtual parking, device and sub-device ids.
        String parkName = ParkingTreeNode.getNodeName(((MenuActivity) context).getAllNodes(), journal.virtualParkingId,
                journal.deviceId, journal.subDeviceId);
        area.setText(parkName);

        // Uses the "date.format" key instead of "date.format.inline"; its default pattern contains
        // a newline, so the date and time sit on two lines.
        String stringFormat = LocalizationManager.getLocalizedValue(context, "date.format", "dd.MM.yyyy\n hh:mm a");
        String dateTime = Utils.getDateFormatted(stringFormat, journal.timestamp, journal.getGmt(context), context);
        date.setText(dateTime);
        details.setText(Journal.getDetails(context, journal));

        // Only high and extra-high densities override the weights, as 6/10/10 and 7/8/11 for area,
        // date and details; both sets sum to 26. Other densities keep the layout's weights.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                LinearLayout.LayoutParams laparams = (LinearLayout.LayoutParams) area.getLayoutParams();
                laparams.weight = 6;
                area.setLayoutParams(laparams);
                laparams = (LinearLayout.LayoutParams) date.getLayoutParams();
                laparams.weight = 10;
                date.setLayoutParams(laparams);
                laparams = (LinearLayout.LayoutParams) details.getLayoutParams();
                laparams.weight = 10;
                details.setLayoutParams(laparams);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                LinearLayout.LayoutParams laparams1 = (LinearLayout.LayoutParams) area.getLayoutParams();
                laparams1.weight = 7;
                area.setLayoutParams(laparams1);
                laparams1 = (LinearLayout.LayoutParams) date.getLayoutParams();
                laparams1.weight = 8;
                date.setLayoutParams(laparams1);
                laparams1 = (LinearLayout.LayoutParams) details.getLayoutParams();
                laparams1.weight = 11;
                details.setLayoutParams(laparams1);
                break;
        }

        return v;
    }

    /**
     * Returns the live list backing the adapter.
     */
    public List<Journal> getJournals() {
        return journals;
    }

    /**
     * Clears and refills the existing list object rather than replacing the reference, so holders
     * of the old reference see the new journals.
     */
    public void setJournals(List<Journal> journals) {
        this.journals.clear();
        this.journals.addAll(journals);
    }
}
