/*
 * Holds one error's code, message text and type in public mutable fields.
 */
package com.bririno.janus.model;

public class Error {
    public ErrorCode code;
    public String message;
    public ErrorType type;
}
