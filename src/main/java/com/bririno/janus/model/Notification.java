/*
 * Notification record extending Time; its package-private no-argument constructor limits direct
 * construction to code in this package.
 */
package com.bririno.janus.model;

public class Notification extends Time {

    public long id;
    public Short notificationPublisherGmt;
    public String source;
    public String mediaUrl;
    public String type;
    public String content;
    public boolean isNotifiable;

    Notification() {

    }

}
