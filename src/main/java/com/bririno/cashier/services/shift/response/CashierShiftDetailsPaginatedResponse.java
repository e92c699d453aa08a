/*
 * ResponsePaginateditems of ShiftDetailsDTO; the callback type of getAll and getAllSuper.
 */
package com.bririno.cashier.services.shift.response;

import com.bririno.janus.services.ResponsePaginateditems;

public class CashierShiftDetailsPaginatedResponse extends ResponsePaginateditems<ShiftDetailsDTO> {
}
