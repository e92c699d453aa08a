/*
 * Renders alarms and ordinary messages as rows with a coloured status bar, a priority icon, area,
 * date and text, plus a counter for grouped alarms. getView inflates a fresh row and hands it to
 * showAlarms. showAlarms sets the bar colour and icon, then calls showMessage to size and fill the
 * texts. The icon flag chosen at construction decides whether priority appears as an icon or as
 * the bar colour. setMessages replaces the rows.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.model.AlarmType;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.MessagePriority;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MessagesAdapter extends BaseAdapter {
    private final static  String TAG = "message_adapter";
    private final Context context;
    /**
     * Private copy of the messages; the caller's list is only read while copying.
     */
    private final List<Message> messages = new ArrayList<>();

    /**
     * True shows the priority icon. False hides it and lets priority decide the status colour
     * instead.
     */
    private boolean iconAlarmVisibility = true;
    public enum MessagesType {
        ALARM,
        NORMAL_MESSAGE
    }

    List<String> strings = new ArrayList<String >();

    /**
     * Icons stay visible with this constructor.
     */
    public MessagesAdapter(Context context, List<Message> alarms, MessagesType type) {
        this.context = context;
        messages.clear();
        messages.addAll(alarms);
    }

    /**
     * Same as the three-argument constructor, but the caller chooses whether the priority icon is
     * shown.
     */
    public MessagesAdapter(Context context, List<Message> alarms, MessagesType type, boolean iconAlarmVisibility) {
        this.context = context;
        messages.clear();
        messages.addAll(alarms);
        this.iconAlarmVisibility = iconAlarmVisibility;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View listItem = Objects.requireNonNull(inflater).inflate(R.layout.alarms_list_item, parent, false);
        showAlarms(listItem, position);
        return listItem;
    }

    private void showAlarms(View convertView, int position) {
        // alarmType and priority are compared by calling equals on the message's fields, so both
        // must be non-null.
        Message message = (Message)getItem(position);

        View view_status = convertView.findViewById(R.id.status);
        // Alarm rows are red, cleared rows green and any other type grey, unless priority
        // overrides this below.
        if (message.alarmType.equals(AlarmType.ALARM) || message.alarmType.equals(AlarmType.CLEARED)) {
            if (message.alarmType.equals(AlarmType.ALARM)) {
                view_status.setBackgroundColor(context.getResources().getColor(R.color.red));
            } else
                view_status.setBackgroundColor(context.getResources().getColor(R.color.status_green));
        } else  {
            view_status.setBackgroundColor(context.getResources().getColor(R.color.grey_login));
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

        // With icons hidden, the priority colour replaces the type colour set above: HIGH is red,
        // NORMAL yellow and anything else green. A cleared alarm of high priority therefore shows
        // red.
        if (message.priority.equals(MessagePriority.HIGH)) {
            icon.setImageResource(R.drawable.icon_alert_red);
            if (!iconAlarmVisibility)
                view_status.setBackgroundColor(context.getResources().getColor(R.color.red));
        } else if (message.priority.equals(MessagePriority.NORMAL)) {
            icon.setImageResource(R.drawable.icon_alert_yellow);
            if (!iconAlarmVisibility)
                view_status.setBackgroundColor(context.getResources().getColor(R.color.yellow));
        } else {
            icon.setImageResource(R.drawable.icon_alert_green);
            if (!iconAlarmVisibility)
                view_status.setBackgroundColor(context.getResources().getColor(R.color.status_green));
        }

        if (iconAlarmVisibility)
            icon.setVisibility(View.VISIBLE);
        else {
            icon.setVisibility(View.GONE);
        }

        // The texts are filled last, after the colour and icon.
        showMessage(convertView, position);
    }

    private void showMessage(View convertView, int position) {
        Message message = (Message)getItem(position);
        int densityDpi = context.getResources()
                .getDisplayMetrics().densityDpi;

        TextView alarmArea = (TextView) convertView.findViewById(R.id.alarm_area);
        TextView alarmDate = (TextView) convertView.findViewById(R.id.alarm_date);
        TextView alarmDetails = (TextView) convertView.findViewById(R.id.alarm_details);
        TextView alarmGroupCounter = (TextView) convertView.findViewById(R.id.alarm_group_counter);

        // Tablets get fixed larger sizes. Phones get smaller sizes and, only at high and
        // extra-high density, new weights for area, date and details.
        if(Utils.isTablet()) {
            alarmArea.setTextSize(20);
            alarmDate.setTextSize(20);
            alarmDetails.setTextSize(18);
            alarmGroupCounter.setTextSize(18);
        } else {
            alarmArea.setTextSize(16);
            alarmDate.setTextSize(13);
            alarmDetails.setTextSize(13);
            alarmGroupCounter.setTextSize(13);
            if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
                LinearLayout.LayoutParams attrs = (LinearLayout.LayoutParams) alarmArea.getLayoutParams();
                attrs.weight = 6;
                alarmArea.setLayoutParams(attrs);
                attrs = (LinearLayout.LayoutParams) alarmDate.getLayoutParams();
                attrs.weight = 10;
                alarmDate.setLayoutParams(attrs);
                attrs = (LinearLayout.LayoutParams) alarmDetails.getLayoutParams();
                // Details get less weight when a group counter shares the row: 8 instead of 10
                // here.
                if (message.isAlarmGroup()) {
                    attrs.weight = 8;
                } else {
                    attrs.weight = 10;
                }
                alarmDetails.setLayoutParams(attrs);
            } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                LinearLayout.LayoutParams attrs = (LinearLayout.LayoutParams) alarmArea.getLayoutParams();
                attrs.weight = 7;
                alarmArea.setLayoutParams(attrs);
                attrs = (LinearLayout.LayoutParams) alarmDate.getLayoutParams();
                attrs.weight = 8;
                alarmDate.setLayoutParams(attrs);
                attrs = (LinearLayout.LayoutParams) alarmDetails.getLayoutParams();
                // Same rule at extra-high density: 9 with a counter, 11 without.
                if (message.isAlarmGroup()) {
                    attrs.weight = 9;
                } else {
                    attrs.weight = 11;
                }
                alarmDetails.setLayoutParams(attrs);
            }
        }

        alarmArea.setText(message.happenedAt);
        // The pattern comes from the localized "date.format" key, with a one-line date-and-time
        // pattern passed as the second value.
        alarmDate.setText(Utils.getDateFormatted(LocalizationManager.getLocalizedValue(context, "date.format"
                , "dd.MM.yyyy hh:mm a"), message.timestamp, message.getGmt(context), context));
        alarmDetails.setText(message.message);

        View view_status = convertView.findViewById(R.id.status);
        Utils.setWidthAccordingResolutionAndDevice(view_status, context);

        if (message.alarmType.equals(AlarmType.ALARM) || message.alarmType.equals(AlarmType.CLEARED)) {
            // Grouped alarm or cleared rows show the group size, capped for display: 42 shows "42"
            // and 150 shows "+99".
            if (message.isAlarmGroup()) {
                alarmGroupCounter.setVisibility(View.VISIBLE);
                alarmGroupCounter.setText(message.countGroup > 99 ? "+99" : message.countGroup + "" );
            } else {
                // Ungrouped alarm rows get a counter weight of 0, so it takes no share of the row
                // width.
                LinearLayout.LayoutParams attrs = (LinearLayout.LayoutParams) alarmGroupCounter.getLayoutParams();
                attrs.weight = 0;
                alarmGroupCounter.setLayoutParams(attrs);
            }
        } else {
            // Non-alarm rows also set the counter weight to 0.
            LinearLayout.LayoutParams attrs = (LinearLayout.LayoutParams) alarmGroupCounter.getLayoutParams();
            attrs.weight = 0;
            alarmGroupCounter.setLayoutParams(attrs);
        }
    }

    /**
     * Does not notify observers; call notifyDataSetChanged afterwards.
     */
    public void setMessages(List<Message> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
    }

}
