package com.bririno.janus.calendar;

import java.util.ArrayList;

/**
 * Events shown by the calendar: startDates (yyyy-MM-dd) and nameOfEvent are parallel lists, so
 * event i starts on startDates.get(i). Both are empty until someone fills them.
 */
public class Utility {
    public static ArrayList<String> startDates = new ArrayList<>();
    public static ArrayList<String> nameOfEvent = new ArrayList<>();
}
