/*
 * Describes one input of a report template: identifier, label, type, display and requirement
 * flags, selectable options, validation rules, dependency lists and a description.
 */
package com.bririno.janus.model;

import java.util.List;

public class ReportTemplateParameter {
    public String id;
    public String label;
    public ReportTemplateParameterType type;
    public boolean isNothing;
    public boolean isVisible;
    public boolean isReadOnly;
    public boolean isMandatory;
    public List<ReportTemplateParameterOption> options;
    public List<ReportTemplateParameterValidationRule> validationRules;
    public List<String> masterDependencies;
    public List<String> slaveDependencies;
    public String description;
    
    /**
     * Holds the value as a string whatever the parameter type.
     */
    public String value;
}
