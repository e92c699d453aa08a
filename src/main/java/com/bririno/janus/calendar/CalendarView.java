/*
 * A calendar widget that shows one month as a grid of days, with a weekday header, previous and
 * next buttons, and a list of event names for the tapped day. Construction only inflates the
 * layout; a setSelectedDate call must run first, because create() builds the adapters, the Handler
 * and the click listeners. Until then, getOnlyDateSelected and getCalendar dereference a null
 * adapter. The navigation methods change the shared month object in place, and refreshCalendar
 * then asks the adapter to rebuild its days. calendarUpdater copies the event start dates from
 * Utility into the adapter as marker items.
 */
package com.bririno.janus.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.ApplicationContext;
import com.faac.jms.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

public class CalendarView extends RelativeLayout {

    /**
     * month is the displayed month and is changed by the navigation methods; itemmonth starts as a
     * clone of it and is advanced only by calendarUpdater.
     */
    private GregorianCalendar month, itemmonth; // calendar instances.

    private CalendarAdapter adapter;// adapter instance
    private Handler handler;// posts the calendar items update
    private ArrayList<String> items; // container to store calendar items which
    // needs showing the event marker
    private ArrayList<String> desc;
    private ArrayList<String> date;
    /**
     * Optional; receives dateChanged with the tapped day once its grid string parses.
     */
    private CalendarViewListener listener;
    /**
     * Holds one TextView per event of the tapped day, emptied at the start of each tap.
     */
    private LinearLayout rLayout;

    /**
     * Pattern for date strings exchanged with callers in setSelectedDate(String) and
     * getDateSelected; the grid itself works in yyyy-MM-dd.
     */
    private String dateFormat = ApplicationContext.getDateFormat();
    /**
     * Millis of the day create() opens on; starts at construction time and is replaced only by a
     * parsed string or a future long.
     */
    private long time = System.currentTimeMillis();
    private long minValue = System.currentTimeMillis();

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Adds the inflated calendar layout at wrap_content size; the grids stay without adapters
     * until create() runs.
     */
    private void init() {
        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View v = inflater.inflate(R.layout.calendar, null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(v, params);
    }

    /**
     * A null, empty or unparsable string keeps the previous time, and create() still rebuilds the
     * calendar around it.
     */
    public void setSelectedDate(String date) {

        if (date != null && !date.isEmpty()) {
            try {
                time = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(date).getTime();
            } catch (ParseException e) {
                Timber.e(e, "error parsing date");
            }
        }

        create();
    }

    /**
     * Only a time after now is accepted; a time an hour in the past is ignored, and the calendar
     * opens on the stored time instead.
     */
    public void setSelectedDate(long time) {
        if (new Date(time).after(new Date())) {
            this.time = time;
        }
        create();
    }

    /**
     * Each call replaces the adapter, the Handler and every listener, so the view can be rebuilt
     * by calling setSelectedDate again. new Handler() binds to the calling thread's Looper, so
     * create() must run on a thread that has one, such as the UI thread.
     */
    private void create() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(time));
        month = calendar;
        // The clone keeps calendarUpdater's day-by-day advancing of itemmonth from moving the
        // displayed month.
        itemmonth = (GregorianCalendar) calendar.clone();
        items = new ArrayList<>();

        GridView gridView = findViewById(R.id.week_days);
        WeekDaysAdapter weekDaysAdapter = new WeekDaysAdapter(getContext(), weekDays);
        gridView.setAdapter(weekDaysAdapter);

        adapter = new CalendarAdapter(getContext(), month);
        rLayout = findViewById(R.id.text);
        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        handler = new Handler();
        // Posting defers loading the markers until after the current message, when the grid
        // already has its adapter.
        handler.post(calendarUpdater); // load the calendar items
        TextView title = findViewById(R.id.title);
        // Title is the full month name followed by the four-digit year.
        title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

        findViewById(R.id.previous).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setPreviousMonth();
                refreshCalendar();
            }
        });

        findViewById(R.id.next).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(android.widget.AdapterView<?> parent, final View v, int position, long id) {
                                                // dayString and dateTime are static lists on
                                                // CalendarAdapter, indexed by grid position and
                                                // parallel to each other.
                                                String selectedGridDate = CalendarAdapter.dayString.get(position);
                                                Calendar selectedDate = Calendar.getInstance();
                                                Calendar yesterday = Calendar.getInstance();
                                                yesterday.set(Calendar.DAY_OF_YEAR, yesterday.get(Calendar.DAY_OF_YEAR) - 1);
                                                try {
                                                    // A ParseException here jumps to the catch, which
                                                    // skips the selection, the listener and the event
                                                    // list.
                                                    selectedDate.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(selectedGridDate));
                                                    if (rLayout.getChildCount() > 0) {
                                                        rLayout.removeAllViews();
                                                    }
                                                    desc = new ArrayList<>();
                                                    date = new ArrayList<>();
                                                    Calendar c = CalendarAdapter.dateTime.get(position);
                                                    CalendarAdapter curAdapter = (CalendarAdapter) parent.getAdapter();
                                                    // A cell from pmonth (a leading cell of the previous
                                                    // month) steps back a month. A month and year no
                                                    // later than the shown ones select the day in place.
                                                    // Any other cell, such as a trailing cell of the
                                                    // next month, steps forward.
                                                    if (c.get(Calendar.MONTH) == curAdapter.pmonth.get(Calendar.MONTH)) {
                                                        setPreviousMonth();
                                                        refreshCalendar();
                                                    } else if (c.get(Calendar.MONTH) <= curAdapter.month.get(Calendar.MONTH) &&
                                                            c.get(Calendar.YEAR) <= curAdapter.month.get(Calendar.YEAR)) {
                                                        // selectedDateString feeds getDateSelected;
                                                        // selectedDate feeds getOnlyDateSelected and
                                                        // getCalendar.
                                                        curAdapter.selectedDateString = selectedGridDate;
                                                        curAdapter.setSelected(v, selectedGridDate);
                                                        curAdapter.selectedDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                                                    } else {
                                                        setNextMonth();
                                                        refreshCalendar();
                                                    }
                                                    // changing the color
                                                    curAdapter.setSelected(v, selectedGridDate);

                                                    if (listener != null) {
                                                        // selectedDate holds midnight of the tapped day in
                                                        // the default time zone, because setTime used the
                                                        // parsed date.
                                                        listener.dateChanged(selectedDate);
                                                    }

                                                    // startDates and nameOfEvent are used as parallel
                                                    // lists; each index whose start date equals the
                                                    // tapped yyyy-MM-dd string adds its name, so two
                                                    // events on one day give two rows.
                                                    for (int i = 0; i < Utility.startDates.size(); i++) {
                                                        if (Utility.startDates.get(i).equals(selectedGridDate)) {
                                                            desc.add(Utility.nameOfEvent.get(i));
                                                        }
                                                    }
                                                    if (desc.size() > 0) {
                                                        for (int i = 0; i < desc.size(); i++) {
                                                            TextView rowTextView = new TextView(getContext());
                                                            rowTextView.setText("Event:" + desc.get(i));
                                                            rowTextView.setTextColor(Color.BLACK);
                                                            rLayout.addView(rowTextView);
                                                        }
                                                    }
                                                    desc = null;
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

        );

    }

    /**
     * In the last month of the year, the calendar jumps to day 1 of the first month of the next
     * year; for example, December moves to January 1 of year + 1.
     */
    private void setNextMonth() {
        if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
            month.set(month.get(GregorianCalendar.YEAR) + 1, month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            // Only MONTH changes and the day of month is kept where it fits. A day past the end of
            // the new month is pinned to its last day, e.g. the 31st moved into a 30-day month.
            month.add(GregorianCalendar.MONTH, 1);
        }

    }

    /**
     * From the first month of the year, the calendar jumps to day 1 of the last month of the
     * previous year. In other months, MONTH steps back and the day of month is pinned to the new
     * month's last day where needed.
     */
    private void setPreviousMonth() {
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            month.set(month.get(GregorianCalendar.YEAR) - 1, month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, -1);
        }
    }

    private GregorianCalendar getPreviousMonth() {
        GregorianCalendar cal = new GregorianCalendar();
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            cal.set(month.get(GregorianCalendar.YEAR) - 1, month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            cal.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
        }
        return cal;
    }

    /**
     * Callers change month first; this then rebuilds the adapter's days, reposts the marker load
     * and retitles from the same month object.
     */
    private void refreshCalendar() {
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        handler.post(calendarUpdater); // generate some calendar items

        TextView title = findViewById(R.id.title);
        title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
    }

    /**
     * Clears items, then appends every Utility.startDates entry in order and hands the list to the
     * adapter for the event markers. itemmonth moves forward one day per entry and is not reset
     * between runs.
     */
    private final Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            items.clear();

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            Timber.d(Utility.startDates.toString());
            for (int i = 0; i < Utility.startDates.size(); i++) {
                df.format(itemmonth.getTime());
                itemmonth.add(GregorianCalendar.DATE, 1);
                items.add(Utility.startDates.get(i));

            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Converts the adapter's yyyy-MM-dd selection into dateFormat. It returns "" when create() has
     * not run or parsing fails.
     */
    public String getDateSelected() {
        if (adapter != null) {

            try {
                DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
                long selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(adapter.selectedDateString).getTime();
                return formatter.format(selectedDate);
            } catch (ParseException e) {
                Timber.e(e, "error parsing data");
            }

            return "";
        } else {
            return "";
        }
    }

    /**
     * Changes the adapter's selectedDate in place, so later getCalendar calls see the same time.
     * For example, hour 14 and minute 30 give 14:30:00.000 on the selected day.
     */
    public long getOnlyDateSelected(int hour, int minute) {
        Calendar calendar = adapter.selectedDate;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public void setListener(CalendarViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own selectedDate object, so changes made by the caller show up in the
     * view's selection.
     */
    public Calendar getCalendar() {
        return adapter.selectedDate;
    }

    /**
     * Sunday-first labels, passed to WeekDaysAdapter in create().
     */
    private final String[] weekDays = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
}
