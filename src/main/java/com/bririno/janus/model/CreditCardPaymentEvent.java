package com.bririno.janus.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class CreditCardPaymentEvent implements Comparable<CreditCardPaymentEvent>{
    int managementSystemId;
    int virtualParkingId;
    int deviceId;
    @SerializedName("status")
    StatusCreditCardPayment status;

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

    public StatusCreditCardPayment getStatus() {
        return status;
    }

    public void setStatus(StatusCreditCardPayment status) {
        this.status = status;
    }

    /**
     * Returns 0 only when both statuses report the same getMsEventType() under ==. Otherwise it
     * returns -1 whatever the argument order. Both events need a non-null status.
     */
    @Override
    public int compareTo(@NonNull CreditCardPaymentEvent creditCardPaymentEvent) {
        if(creditCardPaymentEvent.getStatus().getMsEventType() == this.getStatus().getMsEventType()){
            return 0;
        }
        return -1;
    }
}
