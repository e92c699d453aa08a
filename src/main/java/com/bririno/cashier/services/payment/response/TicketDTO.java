/*
 * Holds the per-ticket calculation result that CashierPaymentInfoDetails exposes as
 * amountCalculationResult. Fields are public, so callers read and write them directly; the five
 * setters only assign their matching field. The boxed Long fields can stay null when unset, while
 * the int, boolean and double fields default to zero or false.
 */
package com.bririno.cashier.services.payment.response;

import java.io.Serializable;

public class TicketDTO implements Serializable {
    public String detectedTicketNumber;
    public String ticketNumber;
    public String rawData;
    public Long deviceId;
    public Long dateIn;
    public int timeToExit;
    public int permanenceTime;
    public int dateInManagementSystemGmt;
    public boolean validToExit;
    public Long lastPaidTime;
    public int lastPaidTimeManagementSystemGmt;
    public boolean mustBePaid;
    public int totalDiscount;
    public String userCategoryName;
    public boolean alreadyPaid;
    public String tariffProfileName;
    public Long transactionId;
    public boolean differenceToPay;
    /**
     * A primitive, so an unset cost reads as 0.0, never null.
     */
    public double calculatedCost;
    public boolean prePaidTicket;
    public Long prePaidTicketTime;
    public Long shiftId;

    public void setDetectedTicketNumber(String detectedTicketNumber) {
        this.detectedTicketNumber = detectedTicketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public void setCalculatedCost(double calculatedCost) {
        this.calculatedCost = calculatedCost;
    }
}
