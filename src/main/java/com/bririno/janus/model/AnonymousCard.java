/*
 * Card subtype that adds an update timestamp, an entered flag and an identifier. It reports the
 * update timestamp as its timestamp.
 */
package com.bririno.janus.model;

import java.io.Serializable;

public class AnonymousCard extends Card implements Serializable {
    private Long updateTimestamp;
    private Boolean isEntered;
    private String identifier;

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public Boolean getEntered() {
        return isEntered;
    }

    public void setEntered(Boolean entered) {
        isEntered = entered;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Unboxes updateTimestamp into a long. Calling this before setUpdateTimestamp, or after
     * setting it to null, throws NullPointerException.
     */
    @Override
    public long getTimestamp() {
        return updateTimestamp;
    }
}
