/*
 * Error categories Gson can read from JSON; RUNTIME is the only value.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum ErrorType {
    @SerializedName("RUNTIME")
    RUNTIME
}
