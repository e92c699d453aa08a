/*
 * A tab strip for event types. It adds one CustomTabMsEvents per entry to a header row in the
 * container, keeps the selected index and notifies the listener on each click. Unlike the cashier
 * tab host, it loads nothing itself; that is left to the listener, which can call getSelectedTab.
 */
package com.bririno.janus.content;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class CustomTabHostMsEvents {

	private final Context context;
	private final ViewGroup container;

	private LinearLayout header;
	private CustomTabHostMsEventsListener listener;

	private List<CustomTabMsEvents> tabs;

	private PullToRefreshListView listView;

	private int selected = 0;

	public CustomTabHostMsEvents(Context context, ViewGroup container, List<CustomTabMsEvents> tabs, CustomTabHostMsEventsListener listener) {
		this.context = context;
		this.container = container;
		this.tabs = tabs;
		this.listener = listener;

		setContent();

	}

	private void setContent() {
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		header = new LinearLayout(context);
		header.setLayoutParams(headerParams);
		header.setId(R.id.tab_header);
		header.setBackgroundResource(R.drawable.tab_host_background);
		// The weight sum equals the tab count and each tab gets weight 1, so the tabs share the
		// width equally.
		header.setWeightSum(tabs.size());
		header.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		header.setDividerDrawable(context.getResources().getDrawable(R.drawable.tab_host_divider));
		header.setPadding(1, 1, 1, 1);

		container.addView(header);

		for (int i = 0; i < tabs.size(); i++) {

			CustomTabMsEvents customTab = tabs.get(i);

			// This index must match the child position, since getSelectedTab and the click handler
			// compare it with selected.
			customTab.setIndex(i);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.gravity = Gravity.BOTTOM;
			customTab.setLayoutParams(params);

			header.addView(customTab);

			customTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CustomTabMsEvents tab = (CustomTabMsEvents) v;
					tab.setSelected(true);
					// Reclicking the selected tab only re-marks it; a new tab becomes selected and
					// all other children are deselected.
					if (tab.getIndex() != selected) {

						selected = tab.getIndex();

						int childs = header.getChildCount();
						for (int j = 0; j < childs; j++) {
							if (j != selected) {
								View v1 = header.getChildAt(j);
								v1.setSelected(false);
							}

						}

					}
					// Runs on every click, including a click on the tab that is already selected.
					listener.onTabChange();
				}

			});
		}

		// The first tab starts selected without a listener call; at least one tab must exist or
		// this throws.
		header.getChildAt(0).setSelected(true);

	}

	/**
	 * Returns null if selected is outside the child range.
	 */
	public CustomTabMsEvents getSelectedTab() {

		int count = header.getChildCount();
		CustomTabMsEvents result = null;
		for (int i = 0; i < count; i++) {

			if (i == selected)
				result = (CustomTabMsEvents) header.getChildAt(i);

		}

		return result;
	}

	/**
	 * The click callback takes no arguments, so the selected tab must be read from getSelectedTab.
	 */
	public interface CustomTabHostMsEventsListener {
		public void onTabChange();
	}

}
