/*
 * Shows a form row that, when tapped with both date and time enabled, opens a dialog combining a
 * CalendarView and a CustomTimePicker. The dialog is preloaded from the current value, which is
 * parsed with the application's date and time patterns. On OK, the combined "date time" text
 * becomes the new value through SelectCustom.setNewValue, with an empty id. Cancel restores the
 * last saved value, and back just closes the dialog.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.CustomTimePicker;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.calendar.CalendarView;
import com.bririno.janus.dialog.GenericDialogContents;
import com.faac.jms.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;

/**
 * Contains a form item to select a date or a time or both.
 */
public class DateFormCustom extends SelectCustom {
    /**
     * Both patterns are read once when the item is built; the parser below joins them with a space
     * to read the stored value.
     */
    private String dateFormat = ApplicationContext.getDateFormat();
    private String timeFormat = ApplicationContext.getTimeFormat();
    /**
     * The click listener reads these flags only at tap time. The listener is created during the
     * superclass constructor, before these fields are assigned, so reading them later is what lets
     * the constructor arguments take effect.
     */
    private boolean date;
    private boolean time;

    public DateFormCustom(Context context, String key, String value, String header, String id, boolean date, boolean time) {
        super(context, key, value, header, id);
        this.date = date;
        this.time = time;
    }

    @Override
    protected OnClickListener getOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the combined mode opens a dialog; a date-only or time-only item does
                // nothing on tap.
                if (date && time) {
                    getDateAndTimeDialog();
                }
            }
        };
    }

    private void getDateAndTimeDialog() {
        final View completeDateAndTime = LayoutInflater.from(getContext()).inflate(
                R.layout.reporting_datepicker, null);
        final GenericDialogContents dialog = new GenericDialogContents(getContext(), R.style.myDialog, R.layout.dialog) {
            @Override
            public void onClickCloseDialog() {
                // Cancel reverts to the saved value and id and notifies the listener through
                // SelectCustom.resetValue.
                resetValue();
                dismiss();
            }

            @Override
            public void onBackPressed() {
                dismiss();
            }

            @Override
            public void onClickOkDialog() {
                CustomTimePicker timePicker = (CustomTimePicker) findViewById(R.id.time_picker);
                CalendarView calendarView = (CalendarView) completeDateAndTime.findViewById(R.id.DatePicker1);
                // Stores the calendar's date string, a space, then the picker's time string. The
                // empty id sets SelectCustom's id, so getValue, overridden below, is what returns
                // the text.
                setNewValue("", calendarView.getDateSelected() + " " + timePicker.getStringTime());
                dismiss();
            }
        };
        dialog.setTextCloseButton(LocalizationManager.getLocalizedValue(getContext(),
                getContext().getResources().getResourceName(R.string.settings_cancel)));
        TextView titleText = (TextView) completeDateAndTime.findViewById(R.id.date_time_title);
        titleText.setText("");
        CalendarView calendarView = (CalendarView) completeDateAndTime.findViewById(R.id.DatePicker1);
        String dateSelected = calendarView.getDateSelected();
        // A null or empty value leaves the calendar on its own current selection.
        calendarView.setSelectedDate(value == null || value.isEmpty() ?
                dateSelected : value);
        CustomTimePicker timePicker = (CustomTimePicker) completeDateAndTime
                .findViewById(R.id.time_picker);
        Calendar cal = Calendar.getInstance();
        // The calendar starts at now and the parsed value replaces it. If parsing fails, the error
        // is logged and the picker shows the current hour and minute; a value whose time part is
        // 14:30 gives hour 14, minute 30.
        if (value != null && !value.isEmpty()) {
            try {
                SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat + " " + timeFormat, Locale.getDefault());
                cal.setTime(sdfDate.parse(value));
            } catch (Exception e) {
                Timber.e(e, "error formatting time");
            }
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The argument order is minute first, then hour.
        timePicker.setMinutesAndHours(minute, hour);
        TextView textView = (TextView) completeDateAndTime.findViewById(R.id.date_time_title);
        // This is the same title view that was cleared above, so it ends up showing the header.
        textView.setText(header);

        completeDateAndTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContent(completeDateAndTime);
        dialog.show();
    }

    /**
     * Returns the displayed text, unlike SelectCustom, which returns the id; this dialog sets that
     * id to an empty string.
     */
    @Override
    public String getValue() {
        return value;
    }

    public boolean getDate() {
        return date;
    }
}
