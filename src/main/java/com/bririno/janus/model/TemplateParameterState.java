/*
 * Holds one template parameter's id, value, status, selection flag and options.
 */
package com.bririno.janus.model;

import java.util.List;

public class TemplateParameterState{
    public String id;
    public String value;
    public String status;
    public boolean isSelected;
    public List<ReportTemplateParameterOption> options;
}
