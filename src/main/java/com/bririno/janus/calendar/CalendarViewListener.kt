/*
 * Receives the new Calendar each time dateChanged is called.
 */
package com.bririno.janus.calendar

import java.util.Calendar

interface CalendarViewListener {
    fun dateChanged(calendar: Calendar)
}
