/* Stand-in for the Android-PullToRefresh library: a small working replacement written from the
 * app's calls. The loading indicator row (drawable and label) shown at one end of the list: the
 * pull label while being pulled, the refreshing label while refreshing, hidden otherwise. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final ProgressBar spinner;
    private final ImageView image;
    private final TextView label;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Loading...";

    LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context);
        image = new ImageView(context);
        image.setVisibility(GONE);
        label = new TextView(context);
        label.setPadding(pad, 0, 0, 0);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /** state: 0 hidden, 1 pulling, 2 past the release point, 3 refreshing. */
    void show(int state) {
        CharSequence text = state == 1 ? pullLabel : state == 2 ? releaseLabel : refreshingLabel;
        label.setText(text);
        label.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        setVisibility(state == 0 ? GONE : VISIBLE);
        Drawable d = image.getDrawable();
        if (d instanceof Animatable) {
            if (state == 3) {
                ((Animatable) d).start();
            } else {
                ((Animatable) d).stop();
            }
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
        image.setVisibility(drawable == null ? GONE : VISIBLE);
        // With no drawable the spinner shows in every visible state, pulling included; the library
        // shows its image while pulling and its progress bar only while refreshing.
        spinner.setVisibility(drawable == null ? VISIBLE : GONE);
    }

    @Override
    public void setTextColor(ColorStateList color) {
        label.setTextColor(color);
    }
}
