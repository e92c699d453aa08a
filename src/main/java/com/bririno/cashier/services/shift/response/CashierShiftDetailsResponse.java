/*
 * Package-private ResponseItem carrying a bare ShiftDetailsDTO, without the wrapper object.
 */
package com.bririno.cashier.services.shift.response;

import com.bririno.janus.services.ResponseItem;

class CashierShiftDetailsResponse extends ResponseItem<ShiftDetailsDTO> {
}
