/*
 * Typed ResponseItem whose payload is the closed shift's details wrapper.
 */
package com.bririno.cashier.services.shift.response;

import com.bririno.janus.services.ResponseItem;

public class CashierShiftCloseDetailsResponse extends ResponseItem<CashierShiftClosedDetails> {
}
