/*
 * List adapter for tickets in a MenuActivity, where each row is a horizontal LinearLayout of five
 * equal-width text columns: identifier, device name, formatted update time, media type and plate.
 * The device column resolves the ticket's parking and device ids against the activity's full node
 * tree, and addTickets appends to the same list the adapter reads.
 */
package com.bririno.janus.adapters;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.Ticket;
import com.faac.jms.R;

import java.util.List;

public class TicketAdapter extends BaseAdapter {
	private final MenuActivity context;
	private List<Ticket> tickets;

	public TicketAdapter(final MenuActivity context, final List<Ticket> tickets) {
		this.context = context;
		this.tickets = tickets;
	}

	/**
	 * Appends in place and does not call notifyDataSetChanged, so the caller must notify the
	 * adapter for the new rows to appear.
	 */
	public void addTickets(final List<Ticket> tickets) {
		this.tickets.addAll(tickets);
	}

	@Override
	public int getCount() {
		return this.tickets.size();
	}

	@Override
	public Object getItem(final int i) {
		return this.tickets.get(i);
	}

	@Override
	public long getItemId(final int i) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int i, final View view, final ViewGroup viewGroup) {

		View viewRow = new LinearLayout(this.context);
		final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		viewRow.setLayoutParams(params);

		final Ticket ticket = this.tickets.get(i);
		// build row
		LinearLayout row = (LinearLayout) viewRow;
		row.addView(this.getInfo(ticket.getIdentifier()));
		// A node with no device is named by its own short name; otherwise its father's short name
		// is prefixed, e.g. father P1 and node E2 give P1-E2.
		final ParkingTreeNode ticketDevice = ParkingTreeNode.findNodeById(this.context.getAllNodes(),
				ticket.getVirtualParkingId(), ticket.getDeviceId(), null);
		row.addView(this.getInfo(ticketDevice.getDevice() == null ? ticketDevice.getShortName()
				: ticketDevice.getFather().getShortName() + "-" + ticketDevice.getShortName()));
		// The pattern comes from the localized date.format key, falling back to a 12-hour
		// day.month.year pattern, and the time is shown in the ticket's GMT offset.
		row.addView(this.getInfo(Utils.getDateFormatted(
				LocalizationManager.getLocalizedValue(this.context, "date.format", "dd.MM.yyyy hh:mm a"),
				ticket.getUpdateTimestamp(), ticket.getGmt(this.context), this.context)));
		row.addView(this.getInfo(ticket.getMediaType()));
		row.addView(this.getInfo(ticket.getPlate() == null ? "" : ticket.getPlate()));

		viewRow = row;

		return viewRow;
	}

	private TextView getInfo(final String value) {
		final int padding = (int) Utils.convertDpToPixels(this.context, 5);
		final TextViewCustom tv = new TextViewCustom(this.context);
		// Zero width with weight 1 gives each of the five columns an equal share of the row's
		// width; padding is 5 dp on top, right and bottom, none on the left.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		tv.setLayoutParams(params);
		tv.setText(value);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(0, padding, padding, padding);
		tv.setTextColor(this.context.getResources().getColor(R.color.grey_read));
		if (Utils.isTablet()) {
			tv.setTextSize(20);
		}
		return tv;
	}

}
