/*
 * Hands ready-made ViewGroups from a caller-owned list to a ViewPager, reusing the same view
 * whenever a position is shown again.
 */
package com.bririno.janus.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are already built views.
 */
public class ViewPagerGenericAdapter extends PagerAdapter {

    private final List<? extends ViewGroup> pages;

    public ViewPagerGenericAdapter(List<? extends ViewGroup> pages) {
        this.pages = pages;
    }

    public List<? extends ViewGroup> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup page = pages.get(position);
        // A view may still be attached to this or another container, and addView throws
        // IllegalStateException for a child that has a parent, so it is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view stays in pages and is re-added later.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
