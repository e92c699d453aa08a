package com.bririno.janus.model;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A list of parameters of SubDevice.
 *
 */
public class SubDevice {

    /**
     * Jackson leaves id out of the output while it is null; name and identifier carry no such
     * rule.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Long id;
    public String name;
    public String identifier;

}
