/*
 * Links a card to one management system: its own id, an identifier, the management system's id, a
 * card number, a sync flag and a CardManagementSystemStatus. It is Serializable so it can be
 * written inside a SeasonalCard, and that only succeeds if the status value is serializable too.
 */
package com.bririno.janus.model;

import java.io.Serializable;

public class SeasonalCardManagementSystem implements Serializable {
    /**
     * Ids are boxed Longs and stay null until assigned.
     */
    private Long id;
    private String identifier;
    private Long managementSystemId;
    private String cardNumber;
    private boolean isSynchronized;
    private CardManagementSystemStatus status;

    /**
     * Leaves every field at its default: null for objects, false for the sync flag.
     */
    public SeasonalCardManagementSystem() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Long getManagementSystemId() {
        return managementSystemId;
    }

    public void setManagementSystemId(Long managementSystemId) {
        this.managementSystemId = managementSystemId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setSynchronized(boolean aSynchronized) {
        isSynchronized = aSynchronized;
    }

    public CardManagementSystemStatus getStatus() {
        return status;
    }

    public void setStatus(CardManagementSystemStatus status) {
        this.status = status;
    }
}
