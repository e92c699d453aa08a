/*
 * Wraps the ShiftDetailsDTO read from the JSON key cashierShiftDetails; the getter returns null if
 * that key is absent.
 */
package com.bririno.cashier.services.shift.response;

import com.google.gson.annotations.SerializedName;

public class CashierShiftClosedDetails {
    @SerializedName("cashierShiftDetails")
    private ShiftDetailsDTO cashierShiftDetails;

    public ShiftDetailsDTO getCashierShiftDetails() {
        return cashierShiftDetails;
    }
}
