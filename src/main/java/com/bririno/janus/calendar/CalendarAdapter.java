package com.bririno.janus.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.faac.jms.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The day cells of one month, in whole weeks from Sunday: the tail of the previous month, the
 * month, and the head of the next one. dayString and dateTime hold, per grid position, the date as
 * yyyy-MM-dd and as a Calendar; they are static so the calendar's click listener reads them by
 * position.
 */
public class CalendarAdapter extends BaseAdapter {

    public static List<String> dayString = new ArrayList<>();
    public static List<Calendar> dateTime = new ArrayList<>();

    private static final int WEEK_DAYS = 7;

    private final Context context;
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The month shown. It is the caller's instance, which the caller moves between months before
     * refreshDays.
     */
    public GregorianCalendar month;
    /**
     * The month before the one shown.
     */
    public GregorianCalendar pmonth;
    /**
     * The picked day; it starts at the day the month was opened on.
     */
    public Calendar selectedDate;
    public String selectedDateString;

    private View previousView;
    private List<String> items = new ArrayList<>();

    public CalendarAdapter(Context context, GregorianCalendar monthCalendar) {
        this.context = context;
        this.month = monthCalendar;
        this.selectedDate = (Calendar) monthCalendar.clone();
        this.selectedDateString = df.format(selectedDate.getTime());
        refreshDays();
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    /**
     * Rebuilds the cells for the month now held by month.
     */
    public void refreshDays() {
        dayString.clear();
        dateTime.clear();

        pmonth = (GregorianCalendar) month.clone();
        pmonth.set(Calendar.DAY_OF_MONTH, 1);
        pmonth.add(Calendar.MONTH, -1);

        GregorianCalendar day = (GregorianCalendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int monthDays = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        int leading = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        day.add(Calendar.DATE, -leading);

        int cells = leading + monthDays;
        if (cells % WEEK_DAYS != 0) {
            cells += WEEK_DAYS - cells % WEEK_DAYS;
        }
        for (int i = 0; i < cells; i++) {
            dayString.add(df.format(day.getTime()));
            dateTime.add((Calendar) day.clone());
            day.add(Calendar.DATE, 1);
        }
    }

    @Override
    public int getCount() {
        return dayString.size();
    }

    @Override
    public Object getItem(int position) {
        return dayString.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);

        Calendar date = dateTime.get(position);
        String dateString = dayString.get(position);
        cell.setTag(dateString);
        cell.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));

        boolean inMonth = date.get(Calendar.MONTH) == month.get(Calendar.MONTH)
                && date.get(Calendar.YEAR) == month.get(Calendar.YEAR);
        // Dark on the calendar's own white background, whichever screen it stands on.
        cell.setTextColor(context.getResources().getColor(inMonth ? android.R.color.black : R.color.grey_words));

        if (dateString.equals(selectedDateString)) {
            select(cell);
        } else {
            cell.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        if (items.contains(dateString)) {
            cell.setText(cell.getText() + "\u2022");
        }
        return cell;
    }

    /**
     * Highlights the tapped cell and clears the one highlighted before.
     */
    public void setSelected(View view, String date) {
        if (previousView != null && previousView != view) {
            previousView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            ((TextView) previousView).setTextColor(dayColor((String) previousView.getTag()));
        }
        select(view);
    }

    private int dayColor(String date) {
        int position = dayString.indexOf(date);
        Calendar day = position < 0 ? month : dateTime.get(position);
        boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH)
                && day.get(Calendar.YEAR) == month.get(Calendar.YEAR);
        return context.getResources().getColor(inMonth ? android.R.color.black : R.color.grey_words);
    }

    private void select(View view) {
        view.setBackgroundColor(context.getResources().getColor(R.color.blue_background));
        ((TextView) view).setTextColor(context.getResources().getColor(R.color.white));
        previousView = view;
    }
}
