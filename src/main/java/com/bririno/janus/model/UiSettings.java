package com.bririno.janus.model;

import java.util.Map;

/**
 * A named group of interface settings of the tenant, such as "TENANT" with its "choice_gmt".
 */
public class UiSettings {

    private String name;

    private Map<String, String> value;

    public String getName() {
        return name;
    }

    public Map<String, String> getValue() {
        return value;
    }
}
