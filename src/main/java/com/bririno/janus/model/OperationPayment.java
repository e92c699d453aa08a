/*
 * Public-field record for a payment operation. The amounts use mixed types: payed, toPay and
 * vatAmount are Double while amount is BigDecimal, so any sum across them needs a conversion
 * first.
 */
package com.bririno.janus.model;

import java.math.BigDecimal;

public class OperationPayment {

    public long id;
    public String managementSystemRejectionCode;
    public MediaTypeIdentifier mediaType;
    public Double payed;
    public Long shopId;
    public Long discountId;
    public Double toPay;
    public String cardIdentifier;
    public String facilityCode;
    public PaymentOperationType paymentType;
    public CardType cardType;
    public Double vatAmount;
    public BigDecimal amount;
    public String transactionId;
    public String protocolNumber;
    public String cashierId;
    public String shiftId;

}
