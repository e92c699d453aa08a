/*
 * Serializable base record for a parking card, extending Time. It holds ids for the management
 * system, virtual parking and device, plus a media type and a card status, behind getters and
 * setters.
 */
package com.bririno.janus.model;

import java.io.Serializable;

public class Card extends Time implements Serializable {

    private Long id;
    private Long managementSystemId;
    private Long virtualParkingId;
    private Long deviceId;
    private MediaTypeIdentifier mediaType;
    /**
     * Stored exactly as set, possibly null. Read it through getStatus to get the UNDEFINED
     * fallback.
     */
    private CardStatus status;

    public Card() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getManagementSystemId() {
        return managementSystemId;
    }

    public void setManagementSystemId(Long managementSystemId) {
        this.managementSystemId = managementSystemId;
    }

    public Long getVirtualParkingId() {
        return virtualParkingId;
    }

    public void setVirtualParkingId(Long virtualParkingId) {
        this.virtualParkingId = virtualParkingId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public MediaTypeIdentifier getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaTypeIdentifier mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * A missing status reads as UNDEFINED, so this getter never returns null. After
     * setStatus(null), readers cannot tell the card apart from one explicitly set to UNDEFINED.
     */
    public CardStatus getStatus() {
        return (this.status != null) ? this.status : CardStatus.UNDEFINED;
    }

    public void setStatus(CardStatus status) {
        this.status = status;
    }
}
