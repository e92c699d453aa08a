/*
 * One page of a paged report listing, with paging counts and its reports.
 */
package com.bririno.janus.model;

public class ReportsPage {
    public Integer page;
    public Integer pageSize;
    public Integer totalItems;
    public Integer totalPages;
    public Report[] items;
}
