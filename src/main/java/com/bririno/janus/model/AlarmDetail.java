/*
 * Pairs an alarm Message with the list of Actions offered for it, plus display names for the
 * device, the virtual parking and the sub-device.
 */
package com.bririno.janus.model;

import java.util.List;

public class AlarmDetail {

    private final Message message;
    public final List<Action> actions;

    /**
     * device and subDevice start as "-", so the two shorter constructors leave a dash in both.
     * virtualParking stays null unless a constructor receives it.
     */
    public String device = "-", virtualParking, subDevice = "-";

    public AlarmDetail(Message message, List<Action> actions) {
        this.message = message;
        this.actions = actions;
    }

    public AlarmDetail(String virtualParking, Message message, List<Action> actions) {
        this.message = message;
        this.actions = actions;
        this.virtualParking = virtualParking;
    }

    public AlarmDetail(String device, String virtualParking, String subDevice, Message message, List<Action> actions) {
        this.message = message;
        this.actions = actions;
        this.device = device;
        this.virtualParking = virtualParking;
        this.subDevice = subDevice;
    }
}
