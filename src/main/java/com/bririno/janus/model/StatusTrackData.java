/*
 * Holds track data status fields: a status code, region code, kpPhNumber, the ticket's date-time
 * as a long with a short GMT field, two boolean states, an amount status, a station address and an
 * event type. The event type can only be set from text and is converted on entry. All other fields
 * have plain getters and setters.
 */
package com.bririno.janus.model;

public class StatusTrackData {

    MsEventType msEventType;
    int status;
    int regionCode;
    int kpPhNumber;
    /**
     * Stored as received, together with the short GMT field below. Nothing here converts between
     * the two or applies one to the other.
     */
    long dateTimeOnTicket;
    short dateTimeOnTicketGmt;
    boolean apbStateNeutral;
    boolean incarPark;
    int amountStatus;
    String stationAddress;

    /**
     * A new instance has zeros, false and null until setters fill it.
     */
    public StatusTrackData() {
    }

    /**
     * Null until setMsEventType succeeds.
     */
    public MsEventType getMsEventType() {
        return msEventType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(int regionCode) {
        this.regionCode = regionCode;
    }

    public int getKpPhNumber() {
        return kpPhNumber;
    }

    public void setKpPhNumber(int kpPhNumber) {
        this.kpPhNumber = kpPhNumber;
    }

    public long getDateTimeOnTicket() {
        return dateTimeOnTicket;
    }

    public void setDateTimeOnTicket(long dateTimeOnTicket) {
        this.dateTimeOnTicket = dateTimeOnTicket;
    }

    public short getDateTimeOnTicketGmt() {
        return dateTimeOnTicketGmt;
    }

    public void setDateTimeOnTicketGmt(short dateTimeOnTicketGmt) {
        this.dateTimeOnTicketGmt = dateTimeOnTicketGmt;
    }

    public boolean isApbStateNeutral() {
        return apbStateNeutral;
    }

    public void setApbStateNeutral(boolean apbStateNeutral) {
        this.apbStateNeutral = apbStateNeutral;
    }

    public boolean isIncarPark() {
        return incarPark;
    }

    public void setIncarPark(boolean incarPark) {
        this.incarPark = incarPark;
    }

    public int getAmountStatus() {
        return amountStatus;
    }

    public void setAmountStatus(int amountStatus) {
        this.amountStatus = amountStatus;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    /**
     * Converts through MsEventType.valueOf. A failing call throws and leaves the previous type in
     * place.
     */
    public void setMsEventType(String msEventType) {
        this.msEventType = MsEventType.valueOf(msEventType);
    }
}
