package com.bririno.janus.services;

import java.util.List;

/**
 * Model of server answer containing list of items
 */
public class ResponseItems<T> extends Response {

    /**
     * Null, not empty, when the server omits the list.
     */
    public List<T> items;
}
