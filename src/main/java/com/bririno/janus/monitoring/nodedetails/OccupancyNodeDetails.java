/*
 * Builds the pages of the occupancy node-details pager: general fragments that receive the node,
 * its previous status and the status JSON, followed by pages of counters. On tablets one fragment
 * fills both the info and the status/video roles, so reference checks keep it from being added
 * twice. The order of the general pages depends on where the view was opened from. Counter pages
 * are sized by device type and orientation.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bririno.janus.Utils;
import com.bririno.janus.model.Counter;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public class OccupancyNodeDetails extends ParkingNodeDetails {
	
	@Override
	protected void setViewPager() {
		// ViewPager
		ViewPager viewPager = (ViewPager) this.relativeLayout.findViewById(R.id.occupancy_view_pager);
		List<Fragment> fragments = new ArrayList<>();
		
		if (Utils.isTablet()) {
			infoOccupancyFragment = new OccupancyNodeDetailsGeneralFragment(R.layout.node_details_details, true);
			// On tablets the same instance holds both roles, so the setters below run twice on one
			// object and the list logic must compare references.
			statusVideoFragment = infoOccupancyFragment;
		} else {
			// WITH OCCUPANCY
			infoOccupancyFragment = new OccupancyNodeDetailsGeneralFragment(R.layout.node_details_info_occupancy, false);
			statusVideoFragment = new OccupancyNodeDetailsGeneralFragment(R.layout.node_details_status_video, false);
		}
		infoOccupancyFragment.setNode(node);
		infoOccupancyFragment.setOldStatus(status);
		infoOccupancyFragment.setStatusJson(statusJsonObject);
		statusVideoFragment.setNode(node);
		statusVideoFragment.setVideos(node.getVideos());
		statusVideoFragment.setOldStatus(status);
		statusVideoFragment.setStatusJson(this.statusJsonObject);
		
		// With no origin the info page comes first. With a MONITORING or PARKING origin,
		// status/video comes first and info second. On tablets each branch adds a single page.
		if (from == null) {
			fragments.add(this.infoOccupancyFragment);
			if (this.infoOccupancyFragment != this.statusVideoFragment) {
				fragments.add(this.statusVideoFragment);
			}
		} else if (from == From.MONITORING) {
			if (this.infoOccupancyFragment != this.statusVideoFragment) {
				fragments.add(this.statusVideoFragment);
			} else {
				fragments.add(this.infoOccupancyFragment);
			}
			if (this.infoOccupancyFragment != this.statusVideoFragment) {
				fragments.add(this.infoOccupancyFragment);
			}
		} else if (from == From.PARKING) {
			if (this.infoOccupancyFragment != this.statusVideoFragment) {
				fragments.add(this.statusVideoFragment);
			} else {
				fragments.add(this.infoOccupancyFragment);
			}
			if (this.infoOccupancyFragment != this.statusVideoFragment) {
				fragments.add(this.infoOccupancyFragment);
			}
		}

		// Counter pages are appended after the general pages.
		addCounters(fragments);
		
		this.setAdapter(viewPager, fragments);
	}

	private void addCounters(List<Fragment> fragments) {
		OccupancyUtils counterUtils = new OccupancyUtils();
		List<Counter> parkingCounters;
		if (getActivity() != null) {
			// Uses the attached activity when there is one, otherwise falls back to the activity
			// field.
			parkingCounters = counterUtils.getOccupancyDetailsCounters(node, getActivity());
		} else {
			parkingCounters = counterUtils.getOccupancyDetailsCounters(node, activity);
		}
		// Smartphones show 2 counters per page; other devices show 6 in portrait and 4 in
		// landscape.
		int countersPerPage = Utils.isSmartphone() ? 2 : Utils.isPortait(getActivity() != null ? getActivity() : activity) ? 6 : 4;
		// For example, 7 counters at 2 per page give pages of 2, 2, 2 and 1 counters; an empty
		// list adds no counter pages.
		for (int c = 0; c < parkingCounters.size(); c += countersPerPage) {
			List<Counter> filteredCounters = new ArrayList<>();
			for (int i = c; i < parkingCounters.size() && i < c + countersPerPage; i++) {
				filteredCounters.add(parkingCounters.get(i));
			}

			CounterFragment counterFragment = new CounterFragment();
			counterFragment.setCounters(filteredCounters);
			fragments.add(counterFragment);
		}
	}

}
