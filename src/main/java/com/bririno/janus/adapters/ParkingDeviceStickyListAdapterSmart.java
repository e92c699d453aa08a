/*
 * Puts a caller-supplied master view at the top of the parking list by inserting a null
 * placeholder at index 0 of the shared node list. Position 0 is answered here, and the superclass
 * handles every other position. Call setMasterHeader before row 0 is drawn.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bririno.janus.model.ParkingTreeNode;

import java.util.List;

public class ParkingDeviceStickyListAdapterSmart extends ParkingDeviceStickyListAdapter {
	private View m_pie;
	
	public ParkingDeviceStickyListAdapterSmart(Context context, List<ParkingTreeNode> 	nodes, List<Long> nodesWithHeader, ParkingTreeNode father) {
		super(context, nodes, nodesWithHeader, father);
		
		// This is the same list object the superclass holds, so getCount includes the placeholder
		// and position 1 maps to the first real node.
		nodes.add(0, null);
	}
	
	@Override
	public Object getItem(int position) {
		return ((position == 0) ? null : super.getItem(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View root;
		
		if (position != 0)
			root = super.getView(position, convertView, parent);
		else
			root = m_pie;
		
		return root;
	}
	
	@Override
	public synchronized View getHeaderView(int position, View convertView,
			ViewGroup parent) {

		View root;
		
		if (position != 0)
			root = super.getHeaderView(position, convertView, parent);
		else
			root = new View(parent.getContext());
		
		return root;
	}
	
	@Override
	public long getHeaderId(int position) {
		// The -1 id gives the placeholder its own header group and keeps the null node away from
		// getCurrentHeaderNode.
		return ((position == 0) ? -1 : super.getHeaderId(position));
	}
	
	public synchronized void setMasterHeader(View pie) {
		m_pie = pie;
	}

}
