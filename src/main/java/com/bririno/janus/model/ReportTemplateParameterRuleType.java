/*
 * Validation rule kinds, mapped by Gson from "mandatory" and "dateFormat".
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum ReportTemplateParameterRuleType {
    @SerializedName("mandatory")
    MANDATORY,
    @SerializedName("dateFormat")
    DATE_FORMAT
}
