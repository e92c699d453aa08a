package com.bririno.janus.services;

import com.bririno.janus.model.ErrorDetails;

import java.util.List;

/**
 * The envelope of every server reply: its status and the errors, if any.
 */
public class Response {
    public String status;
    public List<ErrorDetails> errors;
}
