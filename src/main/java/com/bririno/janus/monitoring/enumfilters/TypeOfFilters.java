/*
 * Names three filter kinds: pass type, card status and reliability.
 */
package com.bririno.janus.monitoring.enumfilters;

public enum TypeOfFilters {

    PASS_TYPE,
    CARD_STATUS,
    RELIABILITY

}
