/*
 * Abstract base holding a node's id, names, status and a set of optional Boolean flags. Most flags
 * are private and pass through getValue when read, so a flag that was never set reads as false.
 * Most setters also pass through getValue, which stores false when given null. setOpened instead
 * stores its value as given, though getOpened still reports null as false. isHasAnpr is public and
 * is read and written raw, so it can be null. Most setters and a few getters are package-private,
 * so only code in this package can call them.
 */
package com.bririno.janus.model;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public abstract class Node {

    /**
     * With Jackson's NON_NULL inclusion, a null id is left out of the serialized JSON instead of
     * being written as null.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Long id;

    public String name;

    public String shortName;

    public String identifier;

    public DeviceStatus status;

    private Boolean isOpened;

    private Boolean isBarrierPermanentlyUp;

    private Boolean isDoorOpened;

    private Boolean isInMantenance;

    private Boolean isStationOffline;

    private Boolean isParkingFull;

    private Boolean isTicketsBlocked;

    private Boolean isSeasonalCardsBlocked;

    private Boolean isStationDisabled;

    private Boolean isOverCapacity;

    private Boolean isParkingForcedFull;

    private Boolean isClosedBecauseOfFire;

    private Boolean isGraceTimeEnabled;

    private Boolean isExtendedLostTicketEnabled;

    private Boolean isAntiPassbackChanged;

    private Boolean isGraceTimeChanged;

    private Boolean isHasCounters;
    /**
     * Public and returned without getValue, so unlike the other flags it can come back as null.
     */
    public Boolean isHasAnpr;

    private Boolean isHasRealTimeStatus;

    public Boolean getHasAnpr() {
        return isHasAnpr;
    }

    public void setHasAnpr(Boolean hasAnpr) {
        isHasAnpr = hasAnpr;
    }

    /**
     * Setters that go through getValue never store null: passing null records false.
     */
    void setHasRealTimeStatus(Boolean hasRealTimeStatus) {
        isHasRealTimeStatus = getValue(hasRealTimeStatus);
    }

    void setHasCounters(Boolean hasCounters) {
        isHasCounters = getValue(hasCounters);
    }

    void setExtendedLostTicketEnabled(Boolean extendedLostTicketEnabled) {
        isExtendedLostTicketEnabled = getValue(extendedLostTicketEnabled);
    }

    void setAntiPassbackChanged(Boolean antiPassbackChanged) {
        isAntiPassbackChanged = getValue(antiPassbackChanged);
    }

    void setBarrierPermanentlyUp(Boolean barrierPermanentlyUp) {
        isBarrierPermanentlyUp = getValue(barrierPermanentlyUp);
    }

    void setClosedBecauseOfFire(Boolean closedBecauseOfFire) {
        isClosedBecauseOfFire = getValue(closedBecauseOfFire);
    }

    void setGraceTimeChanged(Boolean graceTimeChanged) {
        isGraceTimeChanged = getValue(graceTimeChanged);
    }

    void setGraceTimeEnabled(Boolean graceTimeEnabled) {
        isGraceTimeEnabled = getValue(graceTimeEnabled);
    }

    /**
     * Stores the value raw, so isOpened may stay null; getOpened still reports false for it.
     */
    void setOpened(Boolean opened) {
        isOpened = opened;
    }

    void setOverCapacity(Boolean overCapacity) {
        isOverCapacity = getValue(overCapacity);
    }

    void setParkingForcedFull(Boolean parkingForcedFull) {
        isParkingForcedFull = getValue(parkingForcedFull);
    }

    void setParkingFull(Boolean parkingFull) {
        isParkingFull = getValue(parkingFull);
    }

    void setSeasonalCardsBlocked(Boolean seasonalCardsBlocked) {
        isSeasonalCardsBlocked = getValue(seasonalCardsBlocked);
    }

    void setStationDisabled(Boolean stationDisabled) {
        isStationDisabled = getValue(stationDisabled);
    }

    void setTicketsBlocked(Boolean ticketsBlocked) {
        isTicketsBlocked = getValue(ticketsBlocked);
    }

    void setStationOffline(Boolean stationOffline) {
        isStationOffline = getValue(stationOffline);
    }

    void setDoorOpened(Boolean doorOpened) {
        isDoorOpened = getValue(doorOpened);
    }

    void setInMantenance(Boolean inMantenance) {
        isInMantenance = getValue(inMantenance);
    }

    /**
     * Each getter from here on returns false when its flag was never set or was set to null, so
     * callers can unbox the result without a null check.
     */
    public Boolean getBarrierPermanentlyUp() {
        return getValue(isBarrierPermanentlyUp);
    }

    Boolean getAntiPassbackChanged() {
        return getValue(isAntiPassbackChanged);
    }

    public Boolean getClosedBecauseOfFire() {
        return getValue(isClosedBecauseOfFire);
    }

    Boolean getGraceTimeChanged() {
        return getValue(isGraceTimeChanged);
    }

    public Boolean getGraceTimeEnabled() {
        return getValue(isGraceTimeEnabled);
    }

    public Boolean getOpened() {
        return getValue(isOpened);
    }

    public Boolean getOverCapacity() {
        return getValue(isOverCapacity);
    }

    public Boolean getParkingForcedFull() {
        return getValue(isParkingForcedFull);
    }

    public Boolean getParkingFull() {
        return getValue(isParkingFull);
    }

    public Boolean getSeasonalCardsBlocked() {
        return getValue(isSeasonalCardsBlocked);
    }

    public Boolean getStationDisabled() {
        return getValue(isStationDisabled);
    }

    public Boolean getTicketsBlocked() {
        return getValue(isTicketsBlocked);
    }

    public Boolean getStationOffline() {
        return getValue(isStationOffline);
    }

    public Boolean getDoorOpened() {
        return getValue(isDoorOpened);
    }

    public Boolean getInMantenance() {
        return getValue(isInMantenance);
    }

    public Boolean getExtendedLostTicketEnabled() { return getValue(isExtendedLostTicketEnabled); }

    Boolean getHasCounters() {
        return getValue(isHasCounters);
    }

    public Boolean getHasRealTimeStatus() {
        return getValue(isHasRealTimeStatus);
    }

    /**
     * Helper method to handle boolean values not explicitly set, defaulting them to false
     */
    boolean getValue(Boolean propVal) {
        // For example, TRUE gives true, FALSE gives false, and null gives false.
        return propVal != null ? propVal : false;
    }
}
