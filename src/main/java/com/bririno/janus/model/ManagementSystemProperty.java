package com.bririno.janus.model;

/**
 * One setting of a management system. The value is usually a string ("active", or a JSON text for
 * "currencies").
 */
public class ManagementSystemProperty {

    private Long managementSystemId;

    private String propertyName;

    private Object propertyValue;

    public Long getManagementSystemId() {
        return managementSystemId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }
}
