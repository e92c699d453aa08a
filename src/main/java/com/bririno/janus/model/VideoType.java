/*
 * Lists video types; Gson reads MJPEG from "mjpeg".
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum VideoType {
    @SerializedName("mjpeg")
    MJPEG
}
