/*
 * One page of cashier items together with its page number, size and totals.
 */
package com.bririno.janus.model;

public class JournalCashierPage {

    public JournalCashierItem[] items;
    public int page;
    public int totalPages;
    public int pageSize;
    public int totalItems;
}
