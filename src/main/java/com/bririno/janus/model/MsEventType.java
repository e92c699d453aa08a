/*
 * Event type constants, plus a lookup table filled once from values() when the enum loads.
 */
package com.bririno.janus.model;

import java.util.HashMap;
import java.util.Map;

public enum MsEventType {
    PLATE_READ, TRANSACTION_DATA, TRACK_DATA, CREDIT_CARD_PAYMENT;
    private static final Map<String, MsEventType> map = new HashMap<>();
    static {
        for (MsEventType type : MsEventType.values()) {
            map.put(type.name(), type);
        }
    }
    /**
     * Unlike valueOf, which throws, this returns null for an unknown, wrongly cased or null name.
     */
    public static MsEventType valueFor(String name) {
        return map.get(name);
    }
}
