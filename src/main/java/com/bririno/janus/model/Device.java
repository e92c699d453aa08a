/*
 * A device node extending Node. It holds a description, type id, owning management system and
 * parking, sub-devices, action identifiers and a force presence status.
 */
package com.bririno.janus.model;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class Device extends Node {

    public String description;
    public String qualifier;
    public int deviceTypeId;
    public Long managementSystemId;
    /**
     * Jackson leaves updateTimestamp, virtualParkingId and actionIdentifiers out of its output
     * whenever they are null.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Long updateTimestamp;
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Long virtualParkingId;
    public List<SubDevice> subDevices;

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public List<String> actionIdentifiers;

    public DeviceForcePresenceStatus forcePresenceStatus;

    public Device() {
    }

    /**
     * Writes the id field inherited from Node.
     */
    public void setId(Long id) {
        this.id = id;
    }
}
