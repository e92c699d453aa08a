/*
 * Gson target for a journal entry's detail, holding both camelCase and snake_case variants of
 * several keys. Fields without @SerializedName bind by field name under a default Gson, so
 * incoming JSON may use either spelling. The getters for join type, validation result, card ids
 * and card number merge the two variants with a fixed precedence. event is filled from the "event"
 * key that Journal.getJournalDetailsFromDetails injects.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JournalDetails extends Time implements Serializable {

    @SerializedName("id")
    private Long id;

    private Long managementSystemId;

    private Long virtualParkingId;

    private Long deviceId;

    private JournalEventType event;

    /**
     * Typed as JournalEventType, like event; setType writes here despite its parameter being named
     * event.
     */
    private JournalEventType type;

    private String additionalInformation;

    private CashierOperationType cashierOperationType;

    private CustomOperationType customOperationType;

    @SerializedName("joinType")
    private JoinType joinType;

    @SerializedName("validationResult")
    private ValidationResult validationResult;

    @SerializedName("transientCardId")
    private Long transientCardId;

    @SerializedName("anonymousCardId")
    private Long anonymousCardId;

    @SerializedName("seasonalCardId")
    private Long seasonalCardId;

    @SerializedName("prebooking_card_id")
    private Long prebookingCardId;

    @SerializedName("cardNumber")
    private String cardNumber;

    private String creditCardId;

    private com.bririno.janus.model.PaymentOperationType paymentOperationType;

    private Long customerId;
    private String plate;
    /**
     * Snake_case twins of the camelCase fields above; the getters below decide which one wins.
     */
    @SerializedName("join_type")
    private JoinType joinTypeValue;
    @SerializedName("validation_result")
    private Integer validationResultValue;
    @SerializedName("transient_card_id")
    private Long transientCardIdValue;
    @SerializedName("anonymous_card_id")
    private Long anonymousCardIdValue;
    @SerializedName("seasonal_card_id")
    private Long seasonalCardIdValue;
    @SerializedName("card_number")
    private String cardNumberValue;

    public JournalEventType getEvent() {
        return event;
    }

    public void setEvent(JournalEventType event) {
        this.event = event;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getManagementSystemId() {
        return managementSystemId;
    }

    public void setManagementSystemId(Long managementSystemId) {
        this.managementSystemId = managementSystemId;
    }

    public Long getVirtualParkingId() {
        return virtualParkingId;
    }

    public void setVirtualParkingId(Long virtualParkingId) {
        this.virtualParkingId = virtualParkingId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public JournalEventType getType() {
        return type;
    }

    public void setType(JournalEventType event) {
        this.type = event;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public CashierOperationType getCashierOperationType() {
        return cashierOperationType;
    }

    public CustomOperationType getCustomOperationType() {
        return customOperationType;
    }

    /**
     * Prefers the camelCase joinType and falls back to join_type; null when neither is present.
     */
    public JoinType getJoinType() {
        if (joinType != null) {
            return joinType;
        } else if (joinTypeValue != null) {
            return joinTypeValue;
        } else {
            return null;
        }
    }

    public com.bririno.janus.model.PaymentOperationType getPaymentOperationType() {
        return paymentOperationType;
    }

    /**
     * Returns the enum bound from validationResult when present. Otherwise it converts the
     * validation_result ordinal through fromOrdinal, and returns null when neither key was
     * present.
     */
    public ValidationResult getValidationResult() {
        if (validationResult != null) {
            return validationResult;
        }
        if (validationResultValue == null) {
            return null;
        }
        return ValidationResult.fromOrdinal(validationResultValue);
    }

    /**
     * Precedence is reversed from getJoinType: with transientCardId 5 and transient_card_id 7 this
     * returns 7. The anonymous and seasonal getters follow the same rule.
     */
    public Long getTransientCardId() {
        if (transientCardIdValue != null) {
            return transientCardIdValue;
        } else if (transientCardId != null) {
            return transientCardId;
        } else {
            return null;
        }
    }

    public Long getAnonymousCardId() {
        if (anonymousCardIdValue != null) {
            return anonymousCardIdValue;
        } else if (anonymousCardId != null) {
            return anonymousCardId;
        } else {
            return null;
        }
    }

    public Long getSeasonalCardId() {
        if (seasonalCardIdValue != null) {
            return seasonalCardIdValue;
        } else if (seasonalCardId != null) {
            return seasonalCardId;
        } else {
            return null;
        }
    }

    /**
     * Treats an empty string the same as a missing one and returns "" instead of null, so callers
     * never receive null from it.
     */
    public String getCardNumber() {
        if (cardNumber != null && cardNumber.compareTo("") != 0) {
            return cardNumber;
        } else if (cardNumberValue != null && cardNumberValue.compareTo("") != 0) {
            return cardNumberValue;
        } else {
            return "";
        }
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public Long getPrebookingCardId() { return prebookingCardId; }
}
