/*
 * Carries one plate-read event: three integer identifiers plus a StatusPlateRead, whose JSON key
 * is bound explicitly by Gson's SerializedName. Events order by the text form of their status's
 * event type.
 */
package com.bririno.janus.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class PlateReadEvent implements Comparable<PlateReadEvent> {

    int managementSystemId;

    int virtualParkingId;

    int deviceId;

    @SerializedName("status")
    StatusPlateRead status;

    public PlateReadEvent() {
    }

    public int getManagementSystemId() {
        return managementSystemId;
    }

    public void setManagementSystemId(int managementSystemId) {
        this.managementSystemId = managementSystemId;
    }

    public int getVirtualParkingId() {
        return virtualParkingId;
    }

    public void setVirtualParkingId(int virtualParkingId) {
        this.virtualParkingId = virtualParkingId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }


    public StatusPlateRead getStatus() {
        return status;
    }

    public void setStatus(StatusPlateRead status) {
        this.status = status;
    }


    /**
     * Compares the String.valueOf forms of both event types, so a null event type compares as the
     * text "null". A null status on either side throws NullPointerException before any comparison.
     */
    @Override
    public int compareTo(@NonNull PlateReadEvent event) {
        return String.valueOf(getStatus().getMsEventType())
                .compareTo(String.valueOf(event.getStatus().getMsEventType()));
    }
}
