package com.bririno.janus.model;

/**
 * Package-private, so usable only within com.bririno.janus.model.
 */
class DeviceType {

    public long deviceTypeId;
    public String description;

    public DeviceType() { }
}
