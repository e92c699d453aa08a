/*
 * A named counter with a current value and an optional limit, extending Time. getTimestamp reports
 * updateTimestamp. The static getLabel picks display text from the counter type.
 */
package com.bririno.janus.model;

public class Counter extends Time {

    public long id;
    public long managementSystemId;
    public Long virtualParkingId;
    public Long deviceId;
    public CounterType type;
    public String name;
    public int actualValue;
    public boolean isCanChangeCounters;
    /**
     * Boxed, so it can be null when no limit is set. actualValue is a primitive int and defaults
     * to 0 instead.
     */
    public Integer limitValue;
    public long updateTimestamp;
    public boolean calculatedByJms;
    public boolean isActive;

    /**
     * Three occupancy types get fixed English labels. Any other type, for example EXTERNAL, falls
     * back to the counter's own name, which may be null. A null counter, or a null type, throws
     * NullPointerException at the switch.
     */
    public static String getLabel(Counter counter) {
        String result;
        switch (counter.type) {
            case TOTAL_OCCUPANCY:
                result = "Total occupancy";
                break;
            case SINGLESTAY_OCCUPANCY:
                result = "Single stay occupancy";
                break;
            case SUBSCRIPTION_OCCUPANCY:
                result = "Subscription occupancy";
                break;
            default:
                result = counter.name;
                break;
        }
        return result;
    }

    /**
     * Overrides Time's timestamp with updateTimestamp, a primitive long that reads 0 if it was
     * never set.
     */
    @Override
    public long getTimestamp() {
        return updateTimestamp;
    }

    public long getId() {
        return id;
    }

    public long getManagementSystemId() {
        return managementSystemId;
    }

    public Long getVirtualParkingId() {
        return virtualParkingId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public CounterType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getActualValue() {
        return actualValue;
    }

    public boolean isCanChangeCounters() {
        return isCanChangeCounters;
    }

    public Integer getLimitValue() {
        return limitValue;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public boolean isCalculatedByJms() {
        return calculatedByJms;
    }

    public boolean isActive() {
        return isActive;
    }
}
