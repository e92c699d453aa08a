package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a custom action run on the management system, such as a lost ticket issue.
 */
public class ResponseCustomAction {

    public enum Status {
        @SerializedName("ok")
        OK,
        @SerializedName("error")
        ERROR
    }

    private Status status;

    public Status getStatus() {
        return status;
    }
}
