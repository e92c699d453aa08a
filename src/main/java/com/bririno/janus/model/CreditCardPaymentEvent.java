/*
 * Credit card payment event with management system, virtual parking and device ids as ints. It
 * also carries a status that Gson reads from the status key. compareTo orders events by the event
 * type of that status.
 */
package com.bririno.janus.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class CreditCardPaymentEvent implements Comparable<CreditCardPaymentEvent>{
    int managementSystemId;
    int virtualParkingId;
    int deviceId;
    /**
     * Gson binds the JSON status key to this field. It stays null until deserialized or set.
     */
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
     * Returns 0 when both statuses report the same getMsEventType() under ==. Otherwise it
     * orders the two by the text form of their event types. Both events need a non-null status.
     */
    @Override
    public int compareTo(@NonNull CreditCardPaymentEvent creditCardPaymentEvent) {
        // The early return catches two event types that are the same reference or equal primitive
        // values, so no text conversion is needed for them.
        if(creditCardPaymentEvent.getStatus().getMsEventType() == this.getStatus().getMsEventType()){
            return 0;
        }
        // The comparison is lexicographic on String.valueOf text. If the event type is numeric, 10
        // sorts before 9.
        return String.valueOf(this.getStatus().getMsEventType())
                .compareTo(String.valueOf(creditCardPaymentEvent.getStatus().getMsEventType()));
    }
}
