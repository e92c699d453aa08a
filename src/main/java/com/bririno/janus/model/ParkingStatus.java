package com.bririno.janus.model;

/**
 * The node a real-time status payload belongs to; deviceId is null for a virtual parking.
 */
public class ParkingStatus {

    private Long virtualParkingId;
    private Long deviceId;

    public Long getVirtualParkingId() {
        return virtualParkingId;
    }

    public Long getDeviceId() {
        return deviceId;
    }
}
