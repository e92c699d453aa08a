/*
 * Lets the user pick a date and time for a prepaid ticket and passes it to the shared presenter.
 * onCreateView inflates the layout, sets the labels and back button, and seeds the calendar and
 * time picker from presenter.prePaidTime. Done opens a confirmation dialog. Its OK handler accepts
 * the chosen moment only if it is later than one minute before now, then stores it and pops back.
 * Going back instead resets the stored time to 0.
 */
package com.bririno.cashier.view.shift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bririno.cashier.view.CashierDashboardActivity
import com.bririno.janus.CustomTimePicker
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.calendar.CalendarView
import com.bririno.janus.calendar.CalendarViewListener
import com.bririno.janus.dialog.GenericDialogOkCancel
import com.faac.jms.R
import java.util.Calendar
import java.util.Date

class CalendarFragment : ShiftBaseFragment(), CalendarViewListener {
    private lateinit var rootView: View
    private lateinit var customTimePicker: CustomTimePicker
    private lateinit var calendarView: CalendarView
    /**
     * Built lazily on first use. onCreateView attaches its OK handler, so every Done tap reuses
     * this one dialog.
     */
    private val startScanningDialog by lazy {
        GenericDialogOkCancel(activity, LocalizationManager.getLocalizedValue(activity, R.string.prepaid_start_scanning_message))
    }

    override fun getLayout(): Int {
        return R.layout.pre_paid_fragment
    }

    override fun setScanner() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.pre_paid_fragment, container, false)
        setLabels()
        showBackBtn()

        // Leaving through back clears the prepaid time before popping, so an unconfirmed selection
        // is discarded.
        setGoBackClickListener(View.OnClickListener {
            presenter.setPrePaidTime(0)
            fragmentManager?.popBackStack()
        })
        initCalendar()
        hideLoaderView()
        startScanningDialog.setOkButton(View.OnClickListener {
            startScanningDialog.dismiss()

            // Combines the calendar's selected date with the picker's hours and minutes into one
            // moment.
            val calendarSelectedTime = Calendar.getInstance()
            calendarSelectedTime.time = Date(calendarView.getOnlyDateSelected(customTimePicker.selectedHours, customTimePicker.selectedMinutes))
            val currentTime = Calendar.getInstance()
            // Moving now back one minute lets a pick in the current minute pass. At 10:30:40, a
            // 10:30:00 pick is after 10:29:40. At minute 0 the lenient Calendar rolls back into
            // the previous hour.
            currentTime.set(Calendar.MINUTE, currentTime.get(Calendar.MINUTE) - 1)
            if (calendarSelectedTime.after(currentTime)) {
                        // Recomputes the same value rather than reusing calendarSelectedTime, then
                        // stores it on the presenter.
                        presenter.setPrePaidTime(calendarView.getOnlyDateSelected(customTimePicker.selectedHours, customTimePicker.selectedMinutes))
                        fragmentManager?.popBackStack()
            } else {
                showError("Selected time must be after current time!")
            }
        })

        return rootView
    }

    /**
     * Each date tapped on the calendar is pushed to the time picker as a full timestamp.
     */
    override fun dateChanged(calendar: Calendar) {
        customTimePicker.setTime(calendar.timeInMillis)

    }

    override fun populateInfo(strings: MutableMap<Int, String>) {

    }

    override fun onResume() {
        super.onResume()
        if (activity != null) {
            showBackBtn()
        }
    }

    private fun initCalendar() {
        customTimePicker = rootView.findViewById(R.id.custom_time_picker)
        // Both views start from the presenter's last stored time.
        customTimePicker.setTime(presenter.prePaidTime)
        calendarView = rootView.findViewById(R.id.calendar_view)
        calendarView.setSelectedDate(presenter.prePaidTime)
        calendarView.setListener(this)
        // Done only opens the dialog. Validation and saving happen in the dialog's OK handler.
        rootView.findViewById<TextViewCustom>(R.id.done).setOnClickListener {
            startScanningDialog.show()
        }
    }

    private fun setLabels() {
        (activity as CashierDashboardActivity).setStatusBar(LocalizationManager.getLocalizedValue(activity, R.string.prepaid_title))
        rootView.findViewById<TextViewCustom>(R.id.done).text = LocalizationManager.getLocalizedValue(context, R.string.generic_done)
    }

    override fun showPrinterMessage(message: String) {
    }
}
