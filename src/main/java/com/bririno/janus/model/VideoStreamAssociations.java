/*
 * Links an association id to a device and a virtual parking.
 */
package com.bririno.janus.model;

public class VideoStreamAssociations {
    public Long deviceId;
    public Long id;
    public Long virtualParkingId;
}
