/*
 * One selectable parameter choice: stored value, shown label and selection flag.
 */
package com.bririno.janus.model;

public class ReportTemplateParameterOption {
    public String value;
    public String label;
    public boolean isSelected;
}
