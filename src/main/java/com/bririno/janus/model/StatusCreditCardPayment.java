/*
 * Holds the outcome of a credit card payment: masked number, card data, expiry, authorisation and
 * transaction codes, issuer, service and result codes, request flags, two integer error codes and
 * an event type. Fields are package-private with plain getters and setters. Only the event type is
 * set from text and converted through MsEventType.valueOf.
 */
package com.bririno.janus.model;

public class StatusCreditCardPayment {

    /**
     * The getter returns the converted type while the setter takes a string. Copying this value
     * between objects therefore needs its name text, not the object itself.
     */
    MsEventType msEventType;
    String maskedCreditCardNumber;
    String creditCardData;
    String expiryDate;
    String authorisationCode;
    String transactionIdentifier;
    String shortIssuerCreditCardCompany;
    String serviceCode;
    String requestFlags;
    String resultCode;
    int inhibitError;
    int creditRequestError;

    /**
     * Starts with null strings and event type, and zero for both integer error codes.
     */
    public StatusCreditCardPayment() {

    }

    public String getShortIssuerCreditCardCompany() {
        return shortIssuerCreditCardCompany;
    }

    public void setShortIssuerCreditCardCompany(String shortIssuerCreditCardCompany) {
        this.shortIssuerCreditCardCompany = shortIssuerCreditCardCompany;
    }

    public String getMaskedCreditCardNumber() {
        return maskedCreditCardNumber;
    }

    public void setMaskedCreditCardNumber(String maskedCreditCardNumber) {
        this.maskedCreditCardNumber = maskedCreditCardNumber;
    }

    public String getCreditCardData() {
        return creditCardData;
    }

    public void setCreditCardData(String creditCardData) {
        this.creditCardData = creditCardData;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getAuthorisationCode() {
        return authorisationCode;
    }

    public void setAuthorisationCode(String authorisationCode) {
        this.authorisationCode = authorisationCode;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getRequestFlags() {
        return requestFlags;
    }

    public void setRequestFlags(String requestFlags) {
        this.requestFlags = requestFlags;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public int getInhibitError() {
        return inhibitError;
    }

    public void setInhibitError(int inhibitError) {
        this.inhibitError = inhibitError;
    }

    public int getCreditRequestError() {
        return creditRequestError;
    }

    public void setCreditRequestError(int creditRequestError) {
        this.creditRequestError = creditRequestError;
    }

    public MsEventType getMsEventType() {
        return msEventType;
    }

    /**
     * The string must be a name MsEventType.valueOf accepts. If the call throws, the assignment
     * never runs and the previous value stays.
     */
    public void setMsEventType(String msEventType) {
        this.msEventType = MsEventType.valueOf(msEventType);
    }
}
