/*
 * Holds a transaction event for a device, management system and virtual parking, with a status
 * that Gson reads from "status".
 */
package com.bririno.janus.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class TransactionDataEvent implements Comparable<TransactionDataEvent> {

    int deviceId;
    int managementSystemId;
    int virtualParkingId;

    @SerializedName("status")
    StatusTransactionData status;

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

    public StatusTransactionData getStatus() {
        return status;
    }

    public void setStatus(StatusTransactionData status) {
        this.status = status;
    }

    /**
     * Returns 0 when both statuses report the same event type and -1 otherwise, never 1; both
     * statuses must be non-null.
     */
    @Override
    public int compareTo(@NonNull TransactionDataEvent o) {
        return o.getStatus().getMsEventType() == getStatus().getMsEventType() ? 0 : -1;
    }
}
