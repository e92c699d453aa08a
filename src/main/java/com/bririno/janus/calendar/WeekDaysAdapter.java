/*
 * Adapts a caller-supplied array of labels to one centred grey TextView per entry, in array order.
 * The number of cells equals days.length.
 */
package com.bririno.janus.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.faac.jms.R;

/**
 * The row of week day labels above the month grid.
 */
public class WeekDaysAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given, not copied, so later changes to the caller's array show on the next getView.
     */
    private final String[] days;

    public WeekDaysAdapter(Context context, String[] days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, as the labels carry none of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused. Gravity, colour and text are set on every call, so
        // nothing stale carries over from its last position.
        TextView day = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        day.setGravity(Gravity.CENTER);
        day.setTextColor(context.getResources().getColor(R.color.grey_words));
        day.setText(days[position]);
        return day;
    }
}
