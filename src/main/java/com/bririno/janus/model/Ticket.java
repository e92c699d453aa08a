/*
 * Carries one transient ticket from the lost-ticket search: its card id, identifier and plate, the
 * virtual parking and device it belongs to, its media type and its update timestamp, plus what
 * Time holds. The numeric fields are boxed, so missing values read as null.
 */
package com.bririno.janus.model;

/**
 * A transient ticket as the lost-ticket search returns it.
 */
public class Ticket extends Time {

    private Long transientCardId;
    private String identifier;
    private String plate;
    private Long virtualParkingId;
    private Long deviceId;
    private Long updateTimestamp;
    private String mediaType;

    public Long getTransientCardId() {
        return transientCardId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPlate() {
        return plate;
    }

    public Long getVirtualParkingId() {
        return virtualParkingId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getMediaType() {
        return mediaType;
    }
}
