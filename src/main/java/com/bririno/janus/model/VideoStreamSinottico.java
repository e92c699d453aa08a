/*
 * Wraps a VideoStream with a label by copying its fields by reference, and adds an id check
 * against a list and the same rising-id sort for labelled streams.
 */
package com.bririno.janus.model;

import java.util.List;

//Used for impianti sinottici
public class VideoStreamSinottico extends VideoStream {
    private static final String TAG = VideoStreamSinottico.class.getCanonicalName();

    public final String label;

    /**
     * Copies references only, so the associations and formats arrays stay shared with the source
     * stream.
     */
    public VideoStreamSinottico(VideoStream videoStream, String label){
        super();
        this.associations = videoStream.associations;
        this.baseUrl = videoStream.baseUrl;
        this.cameraType = videoStream.cameraType;
        this.formats = videoStream.formats;
        this.id = videoStream.id;
        this.managementSystemId = videoStream.managementSystemId;

        this.label = label;

    }

    /**
     * Returns true when no element has an id equal to this one, and leaves the list unchanged;
     * this id must be non-null.
     */
    public boolean addVideoStreamSinottico(List<VideoStreamSinottico> videoStreamList){//not nullsafe!!
        boolean isInList = false;

        for (int i = 0; i < videoStreamList.size() && !isInList; i++) {
            if (id.equals(videoStreamList.get(i).id)) {
                isInList = true;
            }
        }
        return !isInList;
    }

    /**
     * Same in-place sort as orderVideoStreamingList, by rising id; for example, ids 9, 3 become 3,
     * 9.
     */
    public static void orderVideoStreamingListSinottico(List<VideoStreamSinottico> videoStreamList) {
        VideoStreamSinottico temp;

        for(int i=0; i<videoStreamList.size(); i++)
        {
            for(int j=i; j<videoStreamList.size(); j++)
            {
                if(videoStreamList.get(i).id>videoStreamList.get(j).id)
                {
                    temp = videoStreamList.get(i);
                    videoStreamList.set(i, videoStreamList.get(j));
                    videoStreamList.set(j, temp);
                }
            }
        }
    }
}
