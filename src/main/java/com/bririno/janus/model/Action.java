/*
 * Public-field record for an operator action that belongs to a device and a virtual parking. Its
 * kind comes from the nested ActionType enum, and isNeedReason says whether a reason must be
 * given.
 */
package com.bririno.janus.model;

public class Action {

    public long id;
    public String deviceId;

    public String virtualParkingId;

    public ActionType type;

    public boolean isNeedReason;

    public String name;
    public String description;

    public enum ActionType {
        CHANGE_COUNTER_ADJUSTMENT,
        CHANGE_COUNTER,
        EXTENDED_LOST_TICKET,
        RESOLVE_PLATE_MISMATCH,
        FORCE_EXIT,
        FORCE_ENTRANCE,
        CLEAR_ALL_ALARMS,
        AUTOMATIC_PLATE_CORRECTION,
        GRACE_TIME,
        EVENT_START,
        EVENT_STOP,
        LOG
    }
}
