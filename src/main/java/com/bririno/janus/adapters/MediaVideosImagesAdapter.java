/*
 * Lists a player's media as square labelled cells, videos first and then images, with the current
 * cell highlighted. setVideoUrls replaces the videos but keeps the current images. setImages
 * replaces the images but keeps the current videos. Both rebuild the shared list in place, so
 * videos always take the first indices. The position and current getters then report whether an
 * index holds a video or an image.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.ActualImage;
import com.bririno.janus.model.MediaVideosImages;
import com.bririno.janus.model.VideoStream;
import com.bririno.janus.monitoring.CustomTextView;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaVideosImagesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so the rebuilds below also change the list the caller passed in.
     */
    private List<MediaVideosImages> mediaVideosImages;
    /**
     * Index of the highlighted cell. The getCurrent methods read this index and throw if it lies
     * outside the list.
     */
    private int currentPosition = 0;

    public MediaVideosImagesAdapter(Context context, List<MediaVideosImages> mediaVideosImages) {
        this.context = context;
        this.mediaVideosImages = mediaVideosImages;
    }

    @Override
    public int getCount() {
        return mediaVideosImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaVideosImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomTextView label = new CustomTextView(context);
        // The height equals the parent's width, so each cell is square at the list's full width.
        label.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getWidth()
        ));
        label.setTextColor(context.getResources().getColor(R.color.grey_words));
        label.setGravity(Gravity.CENTER);
        label.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);


        // Video cells show their index and image cells show a localized car image type. An item
        // with neither stays blank.
        if(getVideoByPosition(position) != null) {
            label.setText(position + "");
        } else if(getImageByPosition(position) != null) {
            switch (getImageByPosition(position).getCarImageType()) {
                case LICENSE_PLATE:
                    label.setText(LocalizationManager.getLocalizedValue(context, R.string.carImageType_licensePlate));
                    break;
                case WHOLE_CAR:
                    label.setText(LocalizationManager.getLocalizedValue(context, R.string.carImageType_wholeCar));
                    break;
            }

        }

        if(position == currentPosition) {
            label.setBackgroundColor(Color.GRAY);
        } else {
            label.setBackgroundColor(Color.TRANSPARENT);
        }

        return label;

    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setVideoUrls(List<VideoStream> videoUrls) {


        List<ActualImage> images = new ArrayList<>();
        for (int i = 0; i < mediaVideosImages.size(); i++) {
            if(mediaVideosImages.get(i).getVideo() == null && mediaVideosImages.get(i).getActualImage() != null) {
                images.add(mediaVideosImages.get(i).getActualImage());
            }
        }
        if(images.size() > 0) {
            // Reversed so that the countdown indexing below restores the original order.
            Collections.reverse(images);
        }


        mediaVideosImages.clear();
        // This is the total minus one, because the loop runs up to and including count. With no
        // videos and no images it is -1 and nothing is added.
        int count = videoUrls.size() - 1 + images.size();

        for (int i = 0; i <= count; i++) {
            MediaVideosImages media = new MediaVideosImages();
            if(i < videoUrls.size()) {
                media.setVideo(videoUrls.get(i));
                mediaVideosImages.add(media);
            } else {
                // pos counts down from images.size()-1 to 0. Take 2 videos and images a, b, c,
                // reversed to c, b, a: count is 4, and indices 2, 3 and 4 take pos 2, 1 and 0,
                // which gives a, b, c.
                int pos = count - i;
                if(pos <= images.size() && pos >= 0) {
                    media.setActualImage(images.get(pos));
                    mediaVideosImages.add(media);
                }
            }
        }

    }

    public void setImages(List<ActualImage> actualImages) {

        List<VideoStream> videos = new ArrayList<>();
        for (int i = 0; i < mediaVideosImages.size(); i++) {
            if(mediaVideosImages.get(i).getVideo() != null) {
                videos.add(mediaVideosImages.get(i).getVideo());
            } else {
                ActualImage image = mediaVideosImages.get(i).getActualImage();
            }
        }
        mediaVideosImages.clear();

        if(actualImages != null && actualImages.size() > 0) {
            // Reverses the caller's list in place; the countdown below then yields the images in
            // the order given.
            Collections.reverse(actualImages);
        }

        // A null list counts as no images, so i always stays below videos.size() and actualImages
        // is never read.
        int count =  videos.size() + (actualImages != null ? actualImages.size() : 0) - 1;

        for (int i = 0; i <= count; i++) {
            MediaVideosImages media = new MediaVideosImages();
            if(i < videos.size()) {
                media.setVideo(videos.get(i));
                mediaVideosImages.add(media);
            } else {
                int pos = count - i;
                if(pos <= actualImages.size() && pos >= 0) {
                    media.setActualImage(actualImages.get(pos));
                    mediaVideosImages.add(media);
                }
            }
        }
    }

    public VideoStream getCurrentVideo() {
        // Returns the video at currentPosition, or null when that cell holds an image.
        if(mediaVideosImages.get(currentPosition).getVideo() != null) {
            return mediaVideosImages.get(currentPosition).getVideo();
        } else return null;
    }

    public VideoStream getVideoByPosition(int position) {
        if(mediaVideosImages.get(position).getVideo() != null) {
            return mediaVideosImages.get(position).getVideo();
        } else return null;
    }

    /**
     * Null when the cell holds a video, which is how getView tells the two kinds apart.
     */
    public ActualImage getImageByPosition(int position) {
        if(mediaVideosImages.get(position).getActualImage() != null) {
            return mediaVideosImages.get(position).getActualImage();
        } else return null;
    }

    public ActualImage getCurrentActualImage()
    {
        if(mediaVideosImages.get(currentPosition).getActualImage() != null) {
            return mediaVideosImages.get(currentPosition).getActualImage();
        } else return null;
    }
}
