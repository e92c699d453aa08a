/*
 * Serializable public-field record for a validation operation, covering shop, discount, voucher,
 * payment and web validation data.
 */
package com.bririno.janus.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OperationValidation implements Serializable {

    public long id;
    public Integer cardNumber;
    public Long shopId;
    public String shopName;
    public Long discountId;
    public String discountName;
    public Long voucherId;
    public Long voucherNumber;
    public Long voucherRangeId;
    public String voucherRangeName;
    public Double percentageCharge;
    /**
     * appliedDiscount and merchantAmount are BigDecimal, while percentageCharge, vatAmount and
     * amount are Double, so arithmetic across them needs a conversion.
     */
    public BigDecimal appliedDiscount;
    public BigDecimal merchantAmount;
    public MediaTypeIdentifier mediaType;
    public String cardIdentifier;
    public PaymentOperationType paymentType;
    public CardType cardType;
    public Double vatAmount;
    public Double amount;
    public String transactionId;
    public String cashierId;
    public Long webValidationId;
    public String webValidationName;

}
