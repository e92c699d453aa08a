/*
 * ResponseItem of CashierShiftDetails, answering getShift, open, suspend and resume.
 */
package com.bririno.cashier.services.shift.response;

import com.bririno.janus.services.ResponseItem;

public class CashierShiftResponse extends ResponseItem<CashierShiftDetails> {
}
