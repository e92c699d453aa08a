/*
 * Package-private ResponseItems specialisation whose elements are CashierShiftDetails wrappers.
 */
package com.bririno.cashier.services.shift.response;

import com.bririno.janus.services.ResponseItems;

class CashierShiftDetailsItemsResponse extends ResponseItems<CashierShiftDetails> {
}
