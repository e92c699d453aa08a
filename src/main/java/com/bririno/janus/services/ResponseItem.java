package com.bririno.janus.services;

/**
 * Model of server answer with single item
 */
public class ResponseItem<T> extends Response {

    /**
     * Null when the server omits it. The errors and status fields come from Response.
     */
    public T item;
}
