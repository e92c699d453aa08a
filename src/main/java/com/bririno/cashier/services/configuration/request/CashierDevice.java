/*
 * Carries the values sent when a cashier device is created or updated. The four-argument
 * constructor is the only public way to build one. createDevice reads the description, mobile
 * identifier and father node id, and updateDevice also reads deviceId.
 */
package com.bririno.cashier.services.configuration.request;

public class CashierDevice {
    private final String description;
    private final String mobileIdentifier;
    private final Long fatherNodeId;
    /**
     * Not final, because it is assigned in the public constructor after the this(...) delegation,
     * and Java does not allow a delegating constructor to assign a final field.
     */
    private Long deviceId;

    private CashierDevice(String description, String mobileIdentifier,
                          Long fatherNodeId) {
        this.description = description;
        this.mobileIdentifier = mobileIdentifier;
        this.fatherNodeId = fatherNodeId;
    }

    public CashierDevice(String description,
                         String mobileIdentifier,
                         Long fatherNodeId,
                         Long deviceId) {
        this(description, mobileIdentifier, fatherNodeId);
        this.deviceId = deviceId;
    }

    public String getDescription() {
        return description;
    }

    public String getMobileIdentifier() {
        return mobileIdentifier;
    }

    public Long getFatherNodeId() {
        return fatherNodeId;
    }

    public Long getDeviceId() {
        return deviceId;
    }
}
