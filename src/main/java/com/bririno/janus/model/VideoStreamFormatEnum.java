/*
 * Lists stream formats, which Gson reads from "jpeg" and "mjpeg".
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum VideoStreamFormatEnum {
    @SerializedName("jpeg")
    JPEG,
    @SerializedName("mjpeg")
    MJPEG;
}
