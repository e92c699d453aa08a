/*
 * General node-details page whose only counter is the node's total occupancy; the layout id and
 * tablet flag are passed through to the superclass.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.annotation.SuppressLint;

import com.bririno.janus.model.Counter;
import com.bririno.janus.monitoring.OccupancyUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class OccupancyNodeDetailsGeneralFragment extends NodeDetailsGeneralFragment {

	public OccupancyNodeDetailsGeneralFragment() {
		super();
	}

	public OccupancyNodeDetailsGeneralFragment(int viewResourceId, boolean isTablet) {
		super(viewResourceId, isTablet);
	}

	@Override
	protected List<Counter> getCounters() {
		List<Counter> counters = new ArrayList<>();
		OccupancyUtils counterUtils = new OccupancyUtils();
		// Returns a one-element list, or an empty list when no total occupancy counter is
		// available.
		Counter occupancyCounter = counterUtils.getTotalOccupancyCounter(node, getActivity());
		if (occupancyCounter != null) {
			counters.add(occupancyCounter);
		}
		return counters;
	}

}
