/*
 * Builds and drives a tabbed cashier-journal view inside a container. setContent adds a header row
 * of CustomTab children, a "no items" text and a hidden pull-to-refresh list, then requests page 1
 * for the first tab through ActionJournals. The caller stores each result with setPage and then
 * calls setPullToRefreshListView. That method fills the list only if the result's type still
 * matches the selected tab. The selected index and the current page are shared state that clicks,
 * refreshes and these callbacks read and change.
 */
package com.bririno.janus.content;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.adapters.JournalCashierListAdapter;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.JournalCashierPage;
import com.bririno.janus.model.JournalCashierTab;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

public class CustomTabHost {

	private final Context context;
	private final ViewGroup container;

	private LinearLayout header;
	private TextViewCustom textView;
	private PullToRefreshListView listView;

	private List<CustomTab> tabs;
	private final JournalDialog dialog;
	private JournalCashierPage page;

	/**
	 * Index of the selected tab; it equals the tab's child position because only tabs are added to
	 * the header, in order.
	 */
	private int selected = 0;

	public CustomTabHost(Context context, ViewGroup container, List<CustomTab> tabs, JournalDialog dialog) {
		this.context = context;
		this.container = container;
		this.tabs = tabs;
		this.dialog = dialog;

		setContent();
	}

	private void setContent() {

		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		header = new LinearLayout(context);
		header.setLayoutParams(headerParams);
		header.setId(R.id.tab_header);
		header.setBackgroundResource(R.drawable.tab_host_background);
		// Each tab gets weight 1 against a sum equal to the tab count, so all tabs share the width
		// equally.
		header.setWeightSum(tabs.size());
		header.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		header.setDividerDrawable(context.getResources().getDrawable(R.drawable.tab_host_divider));
		header.setPadding(1, 1, 1, 1);

		textView = new TextViewCustom(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextAppearance(context, R.style.myTextView);
		textView.setText(LocalizationManager.getLocalizedValue(context, "generic.no_items"));

		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The text and the list both sit below the header by its id and overlap; only one of them
		// is shown at a time.
		textViewParams.addRule(RelativeLayout.BELOW, R.id.tab_header);
		textView.setLayoutParams(textViewParams);

		listView = new PullToRefreshListView(context);
		Utils.hidePullToRefreshLabel(listView);
		Utils.setLoaderPullTorefresh(listView, context);

		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listViewParams.addRule(RelativeLayout.BELOW, R.id.tab_header);
		listViewParams.setMargins(0, 10, 0, 0);
		listView.setLayoutParams(listViewParams);
		listView.setVisibility(View.GONE);

		// Pulling from the end of the list is what loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setTextColor(context.getResources().getColorStateList(R.color.grey_words));

		container.addView(header);
		container.addView(textView);
		container.addView(listView);

		final String host = Utils.getServerUrl(context);
		final String token = Utils.getToken(context);

		for (int i = 0; i < tabs.size(); i++) {

			CustomTab customTab = tabs.get(i);

			// The click handler compares this index against selected.
			customTab.setIndex(i);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			customTab.setLayoutParams(params);

			header.addView(customTab);

			customTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CustomTab tab = (CustomTab) v;
					tab.setSelected(true);
					// Clicking the selected tab again only re-marks it. A different tab drops the
					// current page, requests its page 1 and deselects every other header child.
					if (tab.getIndex() != selected) {

						page = null;
						new ActionJournals().cashierOperation(host, token, dialog, tab.type, 1);

						selected = tab.getIndex();

						int childs = header.getChildCount();
						for (int j = 0; j < childs; j++) {
							if (j != selected) {
								View v1 = header.getChildAt(j);
								v1.setSelected(false);
							}

						}

					}
				}

			});
		}

		// Needs at least one tab: with none, getChildAt(0) returns null and this throws.
		header.getChildAt(0).setSelected(true);

		new ActionJournals().cashierOperation(host, token, dialog, ((CustomTab) header.getChildAt(0)).type, 1);

	}

	public void setPullToRefreshListView(JournalCashierTab type) {

		// Results for a tab that is no longer selected are ignored. setPage must be called first,
		// since page is read here.
		if (type.equals(getSelectedTab().type)) {
			if (page.items != null && page.items.length > 0) {
				textView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// Each delivered page replaces the adapter with that page's items only.
				JournalCashierListAdapter adapter = new JournalCashierListAdapter(Arrays.asList(page.items), context, getSelectedTab().type);

				listView.getRefreshableView().setAdapter(adapter);
				Utils.setLoaderPullTorefresh(listView, context);
				Utils.hidePullToRefreshLabel(listView);
				listView.onRefreshComplete();

				final String host = Utils.getServerUrl(context);
				final String token = Utils.getToken(context);
				
				
				listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// page is null right after a tab switch, so a refresh before the new page
						// arrives requests nothing; otherwise it asks for page.page + 1, e.g. 2
						// after page 1.
						if (page != null) {
							new ActionJournals().cashierOperation(host, token, dialog, getSelectedTab().type, page.page + 1);
						}
					}
				});

			} else {
				textView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returns the header child at the selected index, or null if selected is outside the child
	 * range.
	 */
	private CustomTab getSelectedTab() {

		int count = header.getChildCount();
		CustomTab result = null;
		for (int i = 0; i < count; i++) {

			if (i == selected)
				result = (CustomTab) header.getChildAt(i);

		}

		return result;
	}

	public void setPage(JournalCashierPage page) {
		this.page = page;
	}
	
	public JournalCashierPage getPage(){
		return page ;
	}
}
