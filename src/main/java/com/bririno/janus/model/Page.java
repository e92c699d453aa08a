/*
 * One page of JournalOperation items plus paging counters, all boxed and null until set.
 */
package com.bririno.janus.model;

public class Page {

    public JournalOperation[] items;
    public Integer page;
    public Integer pageSize;
    public Integer totalPages;
    public Integer totalItems;

}
