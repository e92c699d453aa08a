/*
 * Holds one localized text entry: an id, a code and its value.
 */
package com.bririno.janus.model;

public class LocalizedResource {

    public Long id;
    public String code;
    public String value;

}
