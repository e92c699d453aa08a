/*
 * Gson maps the lowercase names integer, string, stringlist and integerlist onto these constants.
 * UNKNOWN has no serialized name.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum ActionParameterType {
    @SerializedName("integer")
    INTEGER,

    @SerializedName("string")
    STRING,

    @SerializedName("stringlist")
    STRING_LIST,

    @SerializedName("integerlist")
    INTEGER_LIST,

    UNKNOWN
}
