/*
 * Holds an image as a MIME type string plus its content string.
 */
package com.bririno.janus.model;

public class PlateImage {

    public String mimeType;

    public String content;
}
