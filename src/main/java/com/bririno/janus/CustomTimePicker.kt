/*
 * A compound view that edits a time of day in an hours field and a minutes field, and copies the
 * numbers read back from those fields into calendar. The arrow buttons first round the minutes to
 * the nearest multiple of 5. They then step the hours by 1, wrapping between 23 and 0, or the
 * minutes by 5, wrapping between 55 and 0. Typed text reaches calendar through the text watchers.
 * setTime loads a future timestamp, or otherwise the current time, and stringTime formats calendar
 * with the app's time format.
 */
package com.bririno.janus

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.faac.jms.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CustomTimePicker : RelativeLayout {
    /**
     * Only the hour of day and the minute are written by the setters, so the date and seconds stay
     * as they were when the calendar was created or last replaced.
     */
    var calendar: Calendar = Calendar.getInstance()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The value is read from the field on every access through getNumber, so it reflects typed
     * text rather than calendar.
     */
    val selectedHours: Int
        get() {
            val hour = findViewById<View>(R.id.time_picker_hours) as EditText
            return getNumber(hour)
        }

    val selectedMinutes: Int
        get() {
            val minute = findViewById<View>(R.id.time_picker_minutes) as EditText
            return getNumber(minute)
        }

    /**
     * Formats the whole calendar with timeFormat, which is fetched once from ApplicationContext
     * when the view is constructed.
     */
    val stringTime: String
        get() = SimpleDateFormat(timeFormat, Locale.getDefault()).format(calendar.time)

    private var timeFormat = ApplicationContext.getTimeFormat()
    private var MIN_HOUR = 0
    private var MIN_MINUTE = 0
    private val INTERVALL = 5
    private val MAX_MINUTE = 55
    private val MAX_HOUR = 23

    private val listenerHours = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            setHours(selectedHours, false)
        }
    }

    private val listenerMinutes = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            setMinutes(selectedMinutes, false)
        }
    }

    /**
     * This block must stay below the listener properties, because Kotlin runs initializers from
     * top to bottom and init() attaches those listeners.
     */
    init {
        init()
    }

    private fun init() {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        addView(vi.inflate(R.layout.custom_time_picker, null))
        val hour = findViewById<View>(R.id.time_picker_hours) as EditText
        hour.addTextChangedListener(listenerHours)
        val minute = findViewById<View>(R.id.time_picker_minutes) as EditText
        minute.addTextChangedListener(listenerMinutes)
        setUpArrowHour()
        setDownArrowHour()
        setUpArrow()
        setDownArrow()
        val aktuell = Calendar.getInstance()
        val hours = aktuell.get(Calendar.HOUR_OF_DAY)
        val minutes = aktuell.get(Calendar.MINUTE)
        // setText fires the watchers, which call setMinutes or setHours again with updateView
        // false. That path only re-reads the field, so it does not loop.
        setMinutesAndHours(minutes, hours)
    }

    /**
     * Searches upward and downward from the typed minutes for the nearest multiple of INTERVALL.
     * For 23, right is 2 and left is 3, giving 25. For 22 the result is 20, and for 58 it is 60.
     */
    private val intervalMinutes: Int
        get() {
            var right = 0
            var left = 0
            var rechts = false
            var links = false
            val minutes = selectedMinutes

            // right test
            while (!rechts) {
                val test = minutes + right
                if (test % INTERVALL == 0) {
                    rechts = true
                } else {
                    right++
                }
            }
            // left test
            while (!links) {
                val test = minutes - left
                if (test % INTERVALL == 0) {
                    links = true
                } else {
                    left++
                }
            }

            // check which way is better to go
            return if (right < left) {
                minutes + right
            } else {
                minutes - left
            }
        }

    private fun setUpArrowHour() {
        val arrowUp = findViewById<View>(R.id.arrow_up_clock_hour) as ImageButton
        arrowUp.setOnClickListener { view ->
            val hours = selectedHours
            // minOf keeps a rounded 60, from 58 or 59, from becoming the minute value.
            val minutes = minOf(intervalMinutes, MAX_MINUTE)
            // check hours overflow 23->24  := 0
            var newHours = hours + 1
            if (newHours > MAX_HOUR) {
                newHours = MIN_HOUR
            }
            setMinutesAndHours(minutes, newHours)
        }
    }

    private fun setDownArrowHour() {
        val arrowDownHour = findViewById<View>(R.id.arrow_down_clock_hour) as ImageButton
        arrowDownHour.setOnClickListener { view ->
            val minutes = minOf(intervalMinutes, MAX_MINUTE)
            // check hours underflow 0->-1  := 23
            var newHours = selectedHours - 1
            if (newHours < MIN_HOUR) {
                newHours = MAX_HOUR
            }
            setMinutesAndHours(minutes, newHours)
        }
    }

    private fun setUpArrow() {
        val arrowUp = findViewById<View>(R.id.arrow_up_clock) as ImageButton
        arrowUp.setOnClickListener { view ->
            var minutes = intervalMinutes
            val hours = selectedHours
            // From 53: it rounds to 55, adding 5 gives 60, which is above MAX_MINUTE and wraps to
            // 0. The hour is not carried.
            minutes += INTERVALL
            if (minutes > MAX_MINUTE) {
                minutes = MIN_MINUTE
            }
            setMinutesAndHours(minutes, hours)
        }
    }

    private fun setDownArrow() {
        val arrowDown = findViewById<View>(R.id.arrow_down_clock) as ImageButton
        arrowDown.setOnClickListener { view ->
            var minutes = intervalMinutes
            val hours = selectedHours
            // From 2: it rounds to 0, subtracting gives -5, which wraps to 55 with the hour
            // unchanged.
            minutes -= INTERVALL
            if (minutes < MIN_MINUTE) {
                minutes = MAX_MINUTE
            }
            setMinutesAndHours(minutes, hours)
        }
    }

    private fun setMinutesAndHours(minutes: Int, hours: Int, setView: Boolean) {
        setMinutes(minutes, setView)
        setHours(hours, setView)
    }

    fun setMinutesAndHours(minutes: Int, hours: Int) {
        setMinutesAndHours(minutes, hours, true)
    }

    /**
     * The zero-padded text is only written to the field. calendar takes the value read back
     * through selectedMinutes, so with updateView false the argument itself is not used.
     */
    fun setMinutes(minutes: Int, updateView: Boolean = true) {
        var minutesView = minutes.toString()
        if (minutes < 10) {
            minutesView = "0$minutesView"
        }
        if (updateView) {
            val minute = findViewById<View>(R.id.time_picker_minutes) as EditText
            minute.setText(minutesView)
        }
        calendar.set(Calendar.MINUTE, selectedMinutes)
    }

    fun setHours(hours: Int, updateView: Boolean = true) {
        var hoursView = hours.toString()
        if (hours < 10) {
            hoursView = "0$hoursView"
        }
        if (updateView) {
            val hour = findViewById<View>(R.id.time_picker_hours) as EditText
            hour.setText(hoursView)
        }
        calendar.set(Calendar.HOUR_OF_DAY, selectedHours)
    }

    /**
     * Drops one leading zero, removes non-digits and parses what remains; text with no digits
     * gives 0. For example, "07" gives 7, "1a2" gives 12 and "" gives 0.
     */
    private fun getNumber(editText: EditText): Int {

        val tmpString = editText.text.toString()
        var number = 0

        var withoutZeros = tmpString
        if (withoutZeros.startsWith("0")) {
            withoutZeros = tmpString.substring(1, tmpString.length)
        }

        val onlyNumbers = withoutZeros.replace(("[^\\d]").toRegex(), "")

        if (onlyNumbers.matches(("\\d+(\\d+)?").toRegex())) {
            number = Integer.parseInt(onlyNumbers)
        }

        return number
    }

    /**
     * Only a timestamp after now is applied, and its minutes are not rounded. Otherwise calendar
     * is replaced by a new current-time instance, so a Calendar reference taken earlier no longer
     * follows the picker.
     */
    fun setTime(timeToSet: Long) {
        val dateToSetObj = Date(timeToSet)
        val currentDate = Date()
        if (dateToSetObj.after(currentDate)) {
            calendar.time = Date(timeToSet)
            setMinutesAndHours(calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR_OF_DAY))
        } else {
            calendar = Calendar.getInstance()
            setMinutesAndHours(calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR_OF_DAY))
        }
    }
}
