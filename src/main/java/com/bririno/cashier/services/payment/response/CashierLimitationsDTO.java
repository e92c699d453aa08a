/*
 * Exposes two capability flags for the cashier; with no setters, both stay false unless set from
 * outside.
 */
package com.bririno.cashier.services.payment.response;

public class CashierLimitationsDTO {

    private boolean isManualDiscountSupported;
    private boolean isVoucherSupported;

    public boolean isManualDiscountSupported() {
        return isManualDiscountSupported;
    }

    public boolean isVoucherSupported() {
        return isVoucherSupported;
    }
}
