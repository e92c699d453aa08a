/*
 * Holds the details of a journal's custom media-player operation: the area and resource it ran on,
 * the resource URL, the media type, and the program and channel with their ids and names. There
 * are getters only, and the ids are boxed Longs, so a missing value reads as null, not 0.
 */
package com.bririno.janus.model;

/**
 * Details of a custom (media player) operation of the journal.
 */
public class CustomOperationInfo {

    private String areaId;
    private String resourceId;
    private String resourceName;
    private String resourceUrl;
    private String redVMediaType;
    private Long programId;
    private String programName;
    private Long channelId;
    private String channelName;

    public String getAreaId() {
        return areaId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getRedVMediaType() {
        return redVMediaType;
    }

    public Long getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public Long getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
