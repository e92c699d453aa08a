package com.bririno.janus.model;

import java.util.List;

/**
 * A node of a virtual parking as the server sends it: the flags and names of Node, plus its place
 * in the tree (path "1.2.10."), its devices and where it stands. ParkingTreeNode builds the linked
 * tree from these.
 */
public class VirtualParkingNode extends Node {

    public List<String> actionIdentifiers;

    public List<Device> devices;

    public Long managementSystemId;

    public String path;

    public String qualifier;

    public Double latitude;

    public Double longitude;

    public String address;

    public String description;

    public VirtualParkingType type;

    private Boolean isDeviceGroup;

    /**
     * Events running on this node; null when none is reported.
     */
    public List<EventParkingRunning> eventParkingRunning;

    public VirtualParkingNode() {
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Long getManagementSystemId() {
        return managementSystemId;
    }

    public VirtualParkingType getType() {
        return type;
    }

    /**
     * Like the flags of Node, an unset value reads as false.
     */
    public Boolean getDeviceGroup() {
        return getValue(isDeviceGroup);
    }

    public void setDeviceGroup(Boolean deviceGroup) {
        isDeviceGroup = deviceGroup;
    }

    public boolean isCompany() {
        return VirtualParkingType.COMPANY.equals(type);
    }

    public boolean isSite() {
        return VirtualParkingType.SITE.equals(type);
    }

    public boolean isParking() {
        return VirtualParkingType.PARKING.equals(type);
    }

    /**
     * A parking event running on the node, known by its name.
     */
    public static class EventParkingRunning {
        public String name;
    }
}
