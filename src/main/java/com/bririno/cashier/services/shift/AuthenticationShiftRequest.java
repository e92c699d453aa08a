/*
 * Credentials plus device and shift ids, passed with each CashierShiftService call.
 */
package com.bririno.cashier.services.shift;

import java.io.Serializable;

public class AuthenticationShiftRequest implements Serializable {
    public String username;
    public String password;
    public Long deviceId;
    public Long shiftId;
}
