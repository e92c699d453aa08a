/* Stand-in for the Android-PullToRefresh library: a small working replacement written from the
 * app's calls. A view wrapping a scrollable view: pulling it past its start or end (as the mode
 * allows) by more than 48dp and letting go starts a refresh, which shows the loading row and calls
 * the OnRefreshListener; onRefreshComplete hides the row again. setRefreshing only shows the row
 * (the app calls it to show progress while it loads), it does not call the listener. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
     */
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    final LoadingLayout startLayout;
    final LoadingLayout endLayout;
    private final T refreshableView;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private float downY;
    private boolean canPullStart;
    private boolean canPullEnd;

    private final ILoadingLayout proxy = new ILoadingLayout() {
        @Override public void setPullLabel(CharSequence l) { startLayout.setPullLabel(l); endLayout.setPullLabel(l); }
        @Override public void setRefreshingLabel(CharSequence l) { startLayout.setRefreshingLabel(l); endLayout.setRefreshingLabel(l); }
        @Override public void setReleaseLabel(CharSequence l) { startLayout.setReleaseLabel(l); endLayout.setReleaseLabel(l); }
        @Override public void setLoadingDrawable(Drawable d) { startLayout.setLoadingDrawable(d); endLayout.setLoadingDrawable(d); }
        @Override public void setTextColor(ColorStateList c) { startLayout.setTextColor(c); endLayout.setTextColor(c); }
    };

    PullToRefreshBase(Context context, AttributeSet attrs) {
        // The attributes only reach LinearLayout: the library also reads its own XML attributes,
        // such as the mode and the loading drawable, and this stub ignores them.
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = 48 * context.getResources().getDisplayMetrics().density;
        startLayout = new LoadingLayout(context);
        endLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    abstract T createRefreshableView(Context context);

    abstract boolean isReadyForPullStart();

    abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        if (mode != Mode.BOTH && mode != Mode.DISABLED) {
            currentMode = mode;
        }
    }

    /** The end being (or last) pulled: PULL_FROM_START or PULL_FROM_END. */
    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the loading row at the current end; the listener is not called. */
    public final void setRefreshing() {
        if (mode == Mode.DISABLED) {
            return;
        }
        refreshing = true;
        layoutFor(currentMode).show(3);
    }

    public final void onRefreshComplete() {
        refreshing = false;
        startLayout.show(0);
        endLayout.show(0);
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return proxy;
    }

    private LoadingLayout layoutFor(Mode m) {
        return m == Mode.PULL_FROM_END ? endLayout : startLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!refreshing) {
            float dy = ev.getY() - downY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    canPullStart = (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart();
                    canPullEnd = (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (canPullStart && dy > 0) {
                        startLayout.show(dy > pullDistance ? 2 : 1);
                    } else if (canPullEnd && dy < 0) {
                        endLayout.show(-dy > pullDistance ? 2 : 1);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Mode pulled = canPullStart && dy > pullDistance ? Mode.PULL_FROM_START
                            : canPullEnd && -dy > pullDistance ? Mode.PULL_FROM_END : null;
                    canPullStart = canPullEnd = false;
                    onRefreshComplete();
                    if (pulled != null) {
                        currentMode = pulled;
                        refreshing = true;
                        layoutFor(pulled).show(3);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    canPullStart = canPullEnd = false;
                    onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
        // Each event still goes on to the children, so the list scrolls under a pull while the row
        // appears; the library intercepts the pull and moves the whole view, sliding the loading
        // row in, and takes the row's size rather than a fixed 48dp as the release point.
        return super.dispatchTouchEvent(ev);
    }
}
