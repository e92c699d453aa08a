/*
 * Supplies one numbered cell per VideoStream to an adapter view and marks the selected one. Each
 * cell's label is its position index, not stream data. currentPosition is set from outside and
 * picks both the grey highlighted cell and the stream that getCurrentVideo returns.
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

import com.bririno.janus.model.VideoStream;
import com.bririno.janus.monitoring.CustomTextView;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends BaseAdapter{

    Context context;
    List<VideoStream> videoUrls = new ArrayList<>();
    int currentPosition = 0;

    public VideosAdapter(Context context, List<VideoStream> videoUrls) {
        this.context = context;
        this.videoUrls = videoUrls;
    }

    @Override
    public int getCount() {
        return videoUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return videoUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view is built on every call; convertView is not reused.
        CustomTextView textView=new CustomTextView(context);
        // The cell height equals the parent's width, so each cell is as tall as the list is wide.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView .LayoutParams.MATCH_PARENT,
                parent.getWidth());
        textView.setLayoutParams(params);
        textView.setTextColor(context.getResources().getColor(R.color.grey_words));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        textView.setText(position + "");
        if(position == currentPosition)
            textView.setBackgroundColor(Color.GRAY);
        else
            textView.setBackgroundColor(Color.TRANSPARENT);

        return textView;
    }

    /**
     * Does not redraw anything by itself; the adapter's notifyDataSetChanged is needed for the
     * highlight to move.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's original list changes
     * too.
     */
    public void setVideoUrls(List<VideoStream> videoUrls) {
        this.videoUrls.clear();
        this.videoUrls.addAll(videoUrls);
    }
    /**
     * Throws IndexOutOfBoundsException when the list is empty or currentPosition is past its end.
     */
    public VideoStream getCurrentVideo(){
        return this.videoUrls.get(this.currentPosition);
    }
}
