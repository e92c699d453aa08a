/*
 * Extends Card with an update timestamp, entry and sync flags, a virtual card id, two parameter
 * strings and a link to a SeasonalCardManagementSystem. It implements Serializable, so writing it
 * out also writes the linked management-system object. That step fails if a field holds a value
 * that isn't serializable.
 */
package com.bririno.janus.model;

import java.io.Serializable;

public class SeasonalCard extends Card implements Serializable {
    /**
     * Boxed, so it stays null until set, unlike the primitive flags below.
     */
    private Long updateTimestamp;
    /**
     * Defaults to false when never set.
     */
    private boolean isEntered;
    /**
     * Boxed Long, null until assigned.
     */
    private Long virtualCardId;
    private boolean isSynchronized;
    private String extraParameters;
    private String parameters;
    /**
     * Carries the SeasonalCardManagementSystem, which is itself Serializable, so it travels along
     * when this card is serialized.
     */
    private SeasonalCardManagementSystem cardManagementSystem;

    public SeasonalCard() {
        super();
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public boolean isEntered() {
        return isEntered;
    }

    public void setEntered(boolean entered) {
        isEntered = entered;
    }

    public Long getVirtualCardId() {
        return virtualCardId;
    }

    public void setVirtualCardId(Long virtualCardId) {
        this.virtualCardId = virtualCardId;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public String getExtraParameters() {
        return extraParameters;
    }

    public void setExtraParameters(String extraParameters) {
        this.extraParameters = extraParameters;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public SeasonalCardManagementSystem getCardManagementSystem() {
        return cardManagementSystem;
    }

    public void setCardManagementSystem(SeasonalCardManagementSystem cardManagementSystem) {
        this.cardManagementSystem = cardManagementSystem;
    }
}
