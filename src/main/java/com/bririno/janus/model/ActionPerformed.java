/*
 * Record of one performed action, extending Time, with status, detail text and device, parking and
 * user ids.
 */
package com.bririno.janus.model;

public class ActionPerformed extends Time {
    public Long id;
    public String name;
    public String detail;
    public ActionPerformedStatus status;

    public boolean isNotifiable;

    public Long deviceId;
    public Long virtualParkingId;
    public Long userId;

}
