/* Stand-in for the Android-PullToRefresh library: a small working replacement written from the
 * app's calls. The texts and the drawable of the loading indicator of a pull-to-refresh view. */
package com.handmark.pulltorefresh.library;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setLoadingDrawable(Drawable drawable);

    void setTextColor(ColorStateList color);
}
