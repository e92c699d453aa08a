/*
 * One candidate value of an action parameter. The value stays an untyped Object, and isPredefined
 * marks the entry that getPredefine picks.
 */
package com.bririno.janus.model;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ActionParameterValue {

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Long id;
    public String name;
    public Object value;
    public boolean isPredefined;

}
