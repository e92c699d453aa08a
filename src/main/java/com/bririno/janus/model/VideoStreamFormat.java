/*
 * Pairs a stream format with the URL that serves it.
 */
package com.bririno.janus.model;

class VideoStreamFormat {
    public VideoStreamFormatEnum format;
    public String url;
}
