/*
 * Four plain constants with no fields, methods or serialized names.
 */
package com.bririno.janus.model;

public enum JournalCashierTab {
    BILLS, HOPPERS, MIXED_COINS, AMMOUNTS
}
