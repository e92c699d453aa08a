/* Stand-in for the Android-PullToRefresh library: a small working replacement written from the
 * app's calls. A pull-to-refresh ListView. The loading rows are the ListView's header and footer,
 * so the list's first item is at position 1, as the app's click handlers expect. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.addHeaderView(wrap(context, startLayout), null, false);
        list.addFooterView(wrap(context, endLayout), null, false);
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);
        return list;
    }

    private static View wrap(Context context, View row) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(row, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    @Override
    boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        // position 0 is the (empty) header row
        return list.getFirstVisiblePosition() <= 1
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        if (count == 0) {
            return true;
        }
        // the last position is the (empty) footer row, which may lie just below the edge
        return list.getLastVisiblePosition() >= list.getCount() - 2
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** The adapter the app set (without the header and footer rows). */
    public ListAdapter getAdapter() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
