/*
 * Lists the input kinds a report template parameter can have. Gson maps each constant to and from
 * its SerializedName string, not its Java name. A constant can therefore be renamed without
 * changing the JSON, while editing an annotation changes which text is accepted.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum ReportTemplateParameterType {
    @SerializedName("bool")
    BOOLEAN,
    @SerializedName("singleSelect")
    SINGLE_SELECT,
    @SerializedName("singleSelectRadio")
    SINGLE_SELECT_RADIO,
    @SerializedName("multiSelectCheckbox")
    MULTI_SELECT_CHECKBOX,
    @SerializedName("multiSelect")
    MULTI_SELECT,
    @SerializedName("singleValue")
    SINGLE_VALUE,
    @SerializedName("singleValueText")
    SINGLE_VALUE_TEXT,
    @SerializedName("singleValueNumber")
    SINGLE_VALUE_NUMBER,
    @SerializedName("singleValueDate")
    SINGLE_VALUE_DATE,
    @SerializedName("singleValueDatetime")
    SINGLE_VALUE_DATETIME,
    @SerializedName("singleValueTime")
    SINGLE_VALUE_TIME
}
