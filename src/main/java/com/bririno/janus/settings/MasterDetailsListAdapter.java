/*
 * A list adapter that tracks one selected position. Subclasses build the rows, style the selected
 * one and supply the panel for the selection. getView delegates row creation and applies the
 * selected style only to the row at selectedPosition.
 */
package com.bririno.janus.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;

public abstract class MasterDetailsListAdapter extends  BaseAdapter{

	public static final String TAG = "com.bririno.janus.setting.MasterDetailsListAdapter";
	
	/**
	 * Starts at 0, so the first row is selected by default. A value of -1 matches no row.
	 */
	private int selectedPosition = 0;
	final LinkedList<?> items;

	//----------------------------- MasterDetailsListAdapter -------------------------- /

	MasterDetailsListAdapter(LinkedList<?> list)	
	{
		this.items =  list;
	}

	//----------------------------- getCount -------------------------- /

	public int getCount() {
		// A null list yields zero rows.
		return (items == null)?0:items.size();
	}

	//----------------------------- getView -------------------------- /

	public View getView(int position, View convertView, ViewGroup parent) {
		View v=this.getContentView(position, convertView, parent);
		if(position==selectedPosition)
			setSelectedView(v);
		return v;
	}

	protected abstract View getContentView(int position, View convertView,ViewGroup parent); 

	protected abstract void setSelectedView(View v);
	
	//----------------------------- setSelectedPosition -------------------------- /
	
	public void setSelectedPosition(int position)
	{
		// Only stores the value; callers must call notifyDataSetChanged to redraw, as
		// MasterDetailsFlow does.
		selectedPosition=position;
	}
	
	//----------------------------- getSelectedPosition -------------------------- /
	
	public int getSelectedPosition()
	{
		return selectedPosition;
	}
	
	//----------------------------- getSelectedDetailsPanel -------------------------- /

	protected abstract DetailsPanel getSelectedDetailsPanel();
	
}
