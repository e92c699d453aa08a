/*
 * Feeds a ViewPager one page per VideoFragment, in list order. The adapter keeps the list it was
 * given instead of copying it, so getItem and getCount follow whatever that list holds.
 */
package com.bririno.janus.monitoring;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The video pages of a parking, one VideoFragment per stream.
 */
public class VideoViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<VideoFragment> fragments;

    public VideoViewPagerAdapter(FragmentManager fragmentManager, List<VideoFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
