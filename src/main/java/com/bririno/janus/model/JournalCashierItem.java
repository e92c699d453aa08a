/*
 * Plain data holder for one cash device entry: value, number, type, currency, quantity and
 * capacity.
 */
package com.bririno.janus.model;

public class JournalCashierItem {

    public static final String JOURNAL_CASHIER_STRING = "journal.type.";

    public float value;
    public int number;
    public JournalCashierType type;
    public String currencyCode;
    public int quantity;
    public int capacity;
}
