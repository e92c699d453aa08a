/*
 * Same wrapper shape as the closed-shift one, used as the payload of CashierShiftResponse.
 */
package com.bririno.cashier.services.shift.response;

import com.google.gson.annotations.SerializedName;

public class CashierShiftDetails {
    @SerializedName("cashierShiftDetails")
    private ShiftDetailsDTO cashierShiftDetails;

    public ShiftDetailsDTO getCashierShiftDetails() {
        return cashierShiftDetails;
    }
}
