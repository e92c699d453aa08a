/*
 * Package-private holder for one integer payment id, visible only inside this package.
 */
package com.bririno.cashier.services.payment.response;

class ActiveCashierPayment {
    public int activeCashierPaymentId;
}
