package com.bririno.janus.model;

/**
 * One option of an advanced filter: its id in the option list and the text shown.
 */
public class AdvanceFilterForLPR {

    private long id;
    private String description;

    public AdvanceFilterForLPR(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
