/*
 * Serializable alarm counts by priority for one node, with lookup keys built from the management
 * system id plus a parking or device id.
 */
package com.bririno.janus.model;

import java.io.Serializable;

public class NodeAlarmCounter implements Serializable {

    private static final String SEPARATOR = "_";
    private static final String NULL = "null";

    private Long managementSystemId;
    public Long virtualParkingId;
    public Long deviceId;
    public Long lowPriorityCount;
    public Long mediumPriorityCount;
    public Long highPriorityCount;

    /**
     * Computes the key relative to a node
     */
    public String getNodeKey() {
        // Stays null when managementSystemId is unset. Otherwise ids 4 and parking 12 give "4_12",
        // and a null parking id gives just "4".
        String key = null;
        if(managementSystemId != null) {
            key = "" + managementSystemId;
            if(virtualParkingId != null) {
                key += (SEPARATOR + virtualParkingId);
            }
        }
        return key;
    }

    /**
     * Computes the key relative to a device
     */
    public String getDeviceKey() {
        // Uses the same scheme with deviceId: ids 4 and device 30 give "4_30", and no device gives
        // "4".
        String key = null;
        if(managementSystemId != null) {
            key = "" + managementSystemId;
            if(deviceId != null) {
                key += (SEPARATOR + deviceId);
            }
        }
        return key;
    }

    public Long getAlarmsCountersSum() {
        // All three counts are unboxed, so any null count throws NullPointerException.
        return lowPriorityCount + mediumPriorityCount + highPriorityCount;
    }

}
