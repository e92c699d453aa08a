/*
 * Maps counter levels to wire names and numbers that don't follow declaration order: NOT_ACTIVE
 * -1, EMPTY 0, FULL 1, LOW 2.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum TicketCounterLevel {
    @SerializedName("NotActive")
    NOT_ACTIVE("NotActive", -1),
    @SerializedName("Full")
    FULL("Full", 1),
    @SerializedName("Low")
    LOW("Low", 2),
    @SerializedName("Empty")
    EMPTY("Empty", 0);
    private final String name;
    private final int value;

    TicketCounterLevel(String name, int value) {
        this.name = name;
        this.value = value;
    }
    /**
     * Case-sensitive, so equalsName("full") is false for FULL.
     */
    public boolean equalsName(String otherName){
        return name.equals(otherName);
    }
    public String toString(){
        return this.name;
    }

    public int getValue() {
        return value;
    }
}
