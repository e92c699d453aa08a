/*
 * Lists the one camera type a stream can carry, matched by exact name.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum VideoStreamCameraType {
    @SerializedName("AXIS_M1054")
    AXIS_M1054;
}
