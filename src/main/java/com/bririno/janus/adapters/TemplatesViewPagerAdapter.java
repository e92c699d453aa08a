/*
 * Pages report template objects that each keep their own layout, so a page's view is built once
 * and then reattached each time the pager shows it.
 */
package com.bririno.janus.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bririno.janus.reporting.TemplatePageLandscape;
import com.bririno.janus.reporting.TemplatePagePortrait;

import java.util.List;

/**
 * The pages of report templates (portrait or landscape pages); each page builds its layout when
 * it is first shown.
 */
public class TemplatesViewPagerAdapter extends PagerAdapter {

    private final List<?> pages;

    public TemplatesViewPagerAdapter(List<?> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Any page that is not a TemplatePagePortrait is cast to TemplatePageLandscape, so a list
        // holding other objects throws ClassCastException here.
        Object page = pages.get(position);
        View layout;
        if (page instanceof TemplatePagePortrait) {
            TemplatePagePortrait portrait = (TemplatePagePortrait) page;
            if (portrait.getLayout() == null) portrait.create();
            layout = portrait.getLayout();
        } else {
            TemplatePageLandscape landscape = (TemplatePageLandscape) page;
            if (landscape.getLayout() == null) landscape.create();
            layout = landscape.getLayout();
        }
        // A cached layout may still sit in an earlier container, and a View with a parent cannot
        // be added again, so it is detached first.
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only the view is removed; the page keeps its layout for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
