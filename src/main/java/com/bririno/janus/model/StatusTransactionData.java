/*
 * Holds transaction status data: type, date-time as a long with a short GMT field, error text,
 * ticket identifier, amount, previous station, user category, payment type, cashier and shift
 * numbers, validation identifier and event type. Every field has a getter and a setter. Only the
 * event type is converted, from its name through MsEventType.valueOf.
 */
package com.bririno.janus.model;

public class StatusTransactionData {

    MsEventType msEventType;
    String transactionType;
    /**
     * Kept apart from the short GMT field; this class never combines the two.
     */
    long transactionDateTime;
    short transactionDateTimeGmt;
    String transactionError;
    String ticketIdentifier;
    /**
     * Held as a double, so decimal amounts are approximate. For example, 0.1 plus 0.2 yields
     * 0.30000000000000004.
     */
    double amount;
    String previousStationEntityId;
    long userCategoryIdentifier;
    String paymentType;
    int cashierId;
    int shiftId;
    long validationIdentifier;

    /**
     * A new instance has null strings and event type, and zero numbers, until setters fill it.
     */
    public StatusTransactionData() {
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public long getTransactionDateTime() {
        return transactionDateTime;
    }

    public void setTransactionDateTime(long transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public short getTransactionDateTimeGmt() {
        return transactionDateTimeGmt;
    }

    public void setTransactionDateTimeGmt(short transactionDateTimeGmt) {
        this.transactionDateTimeGmt = transactionDateTimeGmt;
    }

    public String getTransactionError() {
        return transactionError;
    }

    public void setTransactionError(String transactionError) {
        this.transactionError = transactionError;
    }

    public String getTicketIdentifier() {
        return ticketIdentifier;
    }

    public void setTicketIdentifier(String ticketIdentifier) {
        this.ticketIdentifier = ticketIdentifier;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getPreviousStationEntityId() {
        return previousStationEntityId;
    }

    public void setPreviousStationEntityId(String previousStationEntityId) {
        this.previousStationEntityId = previousStationEntityId;
    }

    public long getUserCategoryIdentifier() {
        return userCategoryIdentifier;
    }

    public void setUserCategoryIdentifier(long userCategoryIdentifier) {
        this.userCategoryIdentifier = userCategoryIdentifier;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public int getCashierId() {
        return cashierId;
    }

    public void setCashierId(int cashierId) {
        this.cashierId = cashierId;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public long getValidationIdentifier() {
        return validationIdentifier;
    }

    public void setValidationIdentifier(long validationIdentifier) {
        this.validationIdentifier = validationIdentifier;
    }

    public MsEventType getMsEventType() {
        return msEventType;
    }

    /**
     * If valueOf rejects the text, it throws and the previous event type remains unchanged.
     */
    public void setMsEventType(String msEventType) {
        this.msEventType = MsEventType.valueOf(msEventType);
    }
}
