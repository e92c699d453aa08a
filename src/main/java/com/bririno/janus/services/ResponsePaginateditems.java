package com.bririno.janus.services;

import java.util.List;

/**
 * Model of server answer containing list of paginated items
 */
public class ResponsePaginateditems<I> extends Response {

    public Page<I> page;

    public class Page<I> {
        public Integer page;
        public Integer pageSize;
        public Integer totalPages;
        public Integer totalItems;
        public List<I> items;
    }
}
