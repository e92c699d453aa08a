/*
 * Shows priority counter icons (high, low, normal) and, on a tap, opens a message list filtered by
 * that priority for the current parking node. Each icon's listener first resolves the node,
 * falling back to the MonitoringSuper fragment on screen. openFragment then either re-filters a
 * MessagesFilteredFragment that is already showing, or replaces the content area with a new one
 * and adds it to the back stack. The node field is shared by all three listeners and can also be
 * set from outside through setNode.
 */
package com.bririno.janus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.MessagePriority;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.faac.jms.R;

import timber.log.Timber;

public class CounterView extends LinearLayout {

	/**
	 * Node handed to the message list. Once it is set, by setNode or by the first lookup in a
	 * click, later clicks reuse it and skip the lookup.
	 */
	private ParkingTreeNode node;

	public CounterView(Context context) {
		super(context);
		initialize();
	}

	public CounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * Both constructors end here, so the icons and their listeners exist however the view is
	 * built.
	 */
	private void initialize() {
		View.inflate(getContext(), R.layout.alarms_icons_counters_no_border, this);
		findViewById(R.id.high_priority).setOnClickListener(getClickListener(MessagePriority.HIGH));
		findViewById(R.id.low_priority).setOnClickListener(getClickListener(MessagePriority.LOW));
		findViewById(R.id.normal_priority).setOnClickListener(getClickListener(MessagePriority.NORMAL));
	}

	private View.OnClickListener getClickListener(final MessagePriority priority) {
		return new View.OnClickListener() {

			public void onClick(View view) {
				// Stays null unless the lookup finds a MonitoringSuper whose current node is null;
				// in that case the fragment's node key is sent instead.
				String nodeKey = null;
				if (node == null) {
					boolean error = false;
					Context context = view.getContext();
					if (context instanceof MenuActivity) {
						MenuActivity menuActivity = (MenuActivity) context;
						Fragment fragment = Utils.getCurrentFragment(menuActivity);
						if (fragment instanceof MonitoringSuper) {
							MonitoringSuper monitoringSuper = (MonitoringSuper) fragment;
							node = monitoringSuper.getCurrentNode();
							if (node == null) nodeKey = monitoringSuper.getNodeKey();
						}
					} else {
						error = true;
					}
					if (error) {
						ManageDialog.openDialog(LocalizationManager.getLocalizedValue(context, "generic.error"), context);
					}
				}
				Timber.i("node key: %s", nodeKey);
				// Runs even after the error dialog; openFragment checks this view's context for
				// MenuActivity again and does nothing when it is not one.
				openFragment(priority, nodeKey);
			}
		};
	}
	
	private void openFragment(MessagePriority priority, String nodeKey) {
		Context context = getContext();
		if (context instanceof MenuActivity) {
			MessagesFilteredFragment fragment = new MessagesFilteredFragment();

			Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) getContext());
			// A filtered list that is already open is updated in place, so repeated taps don't
			// pile copies onto the back stack.
			if (currentFragment instanceof MessagesFilteredFragment) {
				MessagesFilteredFragment messagesFilteredFragment = (MessagesFilteredFragment) currentFragment;
				messagesFilteredFragment.setPriority(priority);
				messagesFilteredFragment.setListView();
			} else {
				if (currentFragment instanceof MonitoringSuper) {
					MonitoringSuper monitoringSuper = (MonitoringSuper) currentFragment;
					MonitoringSuper.setTilesList(MonitoringSuper.getTilesList());
					fragment.setTileFunction(monitoringSuper.getTileFunction());
					fragment.setFooterIconHover(monitoringSuper.getFooterIconHover());
				}
				// The new fragment reads node, key and priority from these arguments; node and key
				// may be null.
				Bundle args = new Bundle();
				args.putSerializable("node", node);
				args.putSerializable("node_key", nodeKey);
				args.putSerializable("priority", priority);
				fragment.setArguments(args);
				FragmentManager fragmentManager = ((MenuActivity) context).getSupportFragmentManager();
				FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		}
	}

	public void setNode(ParkingTreeNode node) {
		this.node = node;
	}
}
