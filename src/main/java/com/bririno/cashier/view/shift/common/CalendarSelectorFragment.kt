/*
 * Lets the user pick a day on a CalendarView and a time on a CustomTimePicker, and combines them
 * into one millisecond value that getDate wraps as a Date. Both widgets start from the
 * "prePaidTime" argument. Picking a day on the calendar resets the time picker to that calendar's
 * time.
 */
package com.bririno.cashier.view.shift.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririno.cashier.view.BaseFragment
import com.bririno.janus.CustomTimePicker
import com.bririno.janus.calendar.CalendarView
import com.bririno.janus.calendar.CalendarViewListener
import com.faac.jms.R

import java.util.Calendar
import java.util.Date

class CalendarSelectorFragment : BaseFragment(), CalendarViewListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.calendar_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CalendarView>(R.id.calendar_view).setListener(this)
    }

    /**
     * The calendar supplies the day, and the picker's hours and minutes are passed in. Every
     * view!! throws if the fragment's view has not been created yet.
     */
    fun getDateLong(): Long {
        return view!!.findViewById<CalendarView>(R.id.calendar_view)!!.getOnlyDateSelected(
            view!!.findViewById<CustomTimePicker>(R.id.custom_time_picker)!!.selectedHours,
            view!!.findViewById<CustomTimePicker>(R.id.custom_time_picker)!!.selectedMinutes)
    }

    fun getDate(): Date{
        return Date(getDateLong())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val customTimePickerView = view!!.findViewById<CustomTimePicker>(R.id.custom_time_picker)!!
        // With no arguments bundle this falls back to 0L, and Bundle.getLong also returns 0 when
        // the key is absent, so both cases start at time 0.
        customTimePickerView.setTime(arguments?.getLong("prePaidTime") ?: 0L)
        val calendarViewLayer = view!!.findViewById<CalendarView>(R.id.calendar_view)!!
        calendarViewLayer.setSelectedDate(arguments?.getLong("prePaidTime") ?: 0L)
    }

    /**
     * Called by the CalendarView once onViewCreated has registered this fragment as its listener.
     */
    override fun dateChanged(calendar: Calendar) {
        view!!.findViewById<CustomTimePicker>(R.id.custom_time_picker)!!.setTime(calendar.getTimeInMillis())
    }

}
