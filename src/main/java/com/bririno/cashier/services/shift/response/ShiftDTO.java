package com.bririno.cashier.services.shift.response;

/**
 * Wrapper holding only the shift id.
 * Will be converted to json object with an attribute of shiftId.
 */
class ShiftDTO {
    /**
     * Primitive, so it serializes as 0 when never set.
     */
    public long shiftId;
}
