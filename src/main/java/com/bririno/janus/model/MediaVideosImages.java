/*
 * Holds one VideoStream and one ActualImage, each reachable through a plain getter and setter;
 * both stay null until set.
 */
package com.bririno.janus.model;

public class MediaVideosImages {

    private VideoStream video;

    private ActualImage actualImage;


    public VideoStream getVideo() {
        return video;
    }

    public void setVideo(VideoStream video) {
        this.video = video;
    }

    public ActualImage getActualImage() {
        return actualImage;
    }

    public void setActualImage(ActualImage actualImage) {
        this.actualImage = actualImage;
    }
}
