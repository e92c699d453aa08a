/*
 * Plain field holder for a cashier operation record, with a BigDecimal total amount.
 */
package com.bririno.janus.model;

import java.math.BigDecimal;

public class OperationCashier {

    public long id;
    public String protocolNumber;
    public String cashierId;
    public String shiftId;
    public Long sessionId;
    public BigDecimal totalAmount;

}
