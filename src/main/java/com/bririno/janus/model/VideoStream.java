/*
 * Describes a camera stream with its formats and associations, and offers a URL lookup by format
 * and an in-place sort of stream lists by id.
 */
package com.bririno.janus.model;

import java.util.List;

public class VideoStream {

    String baseUrl;

    public VideoStreamAssociations[] associations;

    VideoStreamFormat[] formats;
    public Long id;
    Long managementSystemId;

    VideoStreamCameraType cameraType;



    /**
     * Returns the URL of the last format equal to the one asked for, or an empty string when none
     * match; formats must be non-null.
     */
    public String getVideoStreamFormat(VideoStreamFormatEnum videoStreamFormat) {
        String videoStreamUrl = "";
        for (int i = 0; i < formats.length; i++) {
            if (videoStreamFormat.equals(formats[i].format)) {
                videoStreamUrl = formats[i].url;
            }
        }

        return videoStreamUrl;
    }

    /**
     * Sorts by rising id in place; each outer pass moves the smallest remaining id to i. Example:
     * ids 5, 2, 8 become 2, 5, 8.
     */
    public static void orderVideoStreamingList(List<VideoStream> videoStreamList) {
        VideoStream temp;

        for (int i = 0; i < videoStreamList.size(); i++) {
            for (int j = i; j < videoStreamList.size(); j++) {
                if (videoStreamList.get(i).id > videoStreamList.get(j).id) {
                    temp = videoStreamList.get(i);
                    videoStreamList.set(i, videoStreamList.get(j));
                    videoStreamList.set(j, temp);
                }
            }
        }
    }
}
