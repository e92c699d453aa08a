/*
 * Extends Card with a transient card's plate and identifier and with the ids of the virtual
 * parking where it is present, of its operation and of the card itself. The id fields are boxed
 * Longs, so each stays null until set.
 */
package com.bririno.janus.model;

import java.io.Serializable;

public class TransientCard extends Card implements Serializable {

    /**
     * Public, and also reachable through getPlate and setPlate.
     */
    public String plate;
    private String identifier;
    private Long presenceVirtualParkingId;
    private Long operationId;
    private Long transientCardId;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Long getPresenceVirtualParkingId() {
        return presenceVirtualParkingId;
    }

    public void setPresenceVirtualParkingId(Long presenceVirtualParkingId) {
        this.presenceVirtualParkingId = presenceVirtualParkingId;
    }

    public Long getOperationId() {
        return operationId;
    }

    public void setOperationId(Long operationId) {
        this.operationId = operationId;
    }

    public Long getTransientCardId() {
        return transientCardId;
    }

    public void setTransientCardId(Long transientCardId) {
        this.transientCardId = transientCardId;
    }
}
