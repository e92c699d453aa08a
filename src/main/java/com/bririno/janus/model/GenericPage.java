package com.bririno.janus.model;

/**
 * The counters of a "page" object; the items are read by the caller.
 */
public class GenericPage {

    private int page;
    private int pageSize;
    private int totalPages;

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
