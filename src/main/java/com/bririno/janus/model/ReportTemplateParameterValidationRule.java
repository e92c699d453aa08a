/*
 * One parameter validation rule: its kind, string key-value data and error message.
 */
package com.bririno.janus.model;

import java.util.Map;

public class ReportTemplateParameterValidationRule {
    public final static String dateFormat = "format";

    public ReportTemplateParameterRuleType type;
    public Map<String,String> data;
    public String errorMessage;
}
