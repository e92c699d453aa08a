/*
 * Wraps the limitation flags under the JSON key cashierLimitations; the getter returns null when
 * that key is absent.
 */
package com.bririno.cashier.services.payment.response;

import com.google.gson.annotations.SerializedName;

public class CashierLimitationsDetails {

    @SerializedName("cashierLimitations")
    private CashierLimitationsDTO cashierLimitations;

    public CashierLimitationsDTO getCashierLimitations() {
        return cashierLimitations;
    }
}
