/*
 * Pairs a take-in-care operation type with its actions; Jackson leaves out a null actions list.
 */
package com.bririno.janus.model;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TakeInCareDetail {
    public TakeInCareOperationType operationType;
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public List<Action> actions;
}
