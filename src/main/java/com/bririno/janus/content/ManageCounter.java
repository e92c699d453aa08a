/*
 * Renders parking counters into the counters_layout container of the monitoring screen, and
 * attaches counters parsed from a JSON response to tree nodes. The tree-based setCounters sums the
 * TOTAL_OCCUPANCY counters into one summary card showing limit, actual and occupancy percent.
 * insertCounter shows one card for the node's current counter, with gesture handling and an
 * optional fade-in. removeCounter attaches a fade-out to the existing card, and its end listener
 * calls setCounters. Each rendering method clears the container first, so it holds one card at a
 * time, and titles go into the shared counter_label view.
 */
package com.bririno.janus.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.CounterType;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.Monitoring;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ManageCounter {
	
	/**
	 * A null itemsRecord hides the container and shows the no-selection text. Otherwise the node's
	 * TOTAL_OCCUPANCY counters are gathered into a fresh list and drawn as a single summary card.
	 */
	public static void setCounters(ParkingTreeNode itemsRecord,
			LayoutInflater layoutInflater, boolean isLimitSet, Context ctx) {
		
		List<Counter> counters = new ArrayList<>();
		
		if (itemsRecord == null) {
			setNoCountersRoots(layoutInflater);
		} else {
			Timber.i("counters: %s", new Object[] {itemsRecord.getCounters().size()});

			// The empty list is filled by getCounters for the TOTAL_OCCUPANCY type, and the sums
			// below cover whatever it adds.
			itemsRecord.getCounters(itemsRecord, counters,
					CounterType.TOTAL_OCCUPANCY);
			Timber.i("--- counters: %s", new Object[] {counters.size()});

			Properties properties = Data.loadProperties(ctx);
			ViewGroup parent = (ViewGroup) Monitoring.getRelativeLayout()
					.findViewById(R.id.counters_layout);
			
			// Visibility is restored here because setNoCountersRoots leaves the container GONE.
			parent.setVisibility(View.VISIBLE);
			// Remove all the previous views
			parent.removeAllViewsInLayout();
			
			// Inflated without attaching to parent, so the card appears only after the addView
			// call at the end.
			LinearLayout counterView = (LinearLayout) layoutInflater.inflate(
					R.layout.new_counter_item, parent, false);

			// Sum of the counter limits
			int counterLimit = 0;
			// Sum of the actual values
			int counterActual = 0;
			// Sum of the free places
			int counterFree = 0;
			// A counter with a null limitValue is skipped entirely, so its actual value is not
			// counted either. Example: limits 100 and 50 with actual values 40 and 50 give free
			// 60, limit 150 and actual 90.
			for (Counter counter : counters) {
				if (counter.limitValue != null) {
					counterFree += counter.limitValue - counter.actualValue;
					counterLimit += (counter.limitValue);
					counterActual += (counter.actualValue);
				}
			}
			// calculate occupancy percentage:
			double allCounters = (counterFree + counterActual);
			// counterFree plus counterActual equals counterLimit, so this is actual over limit as
			// a rounded percent: 9000 / 150.0 = 60.0, which rounds to 60. A zero total divides by
			// 1 instead of 0.
			int counterOccupied = (int) Math
					.round((counterActual * 100)
							/ (allCounters == 0 ? 1 : allCounters));
			
			
			// Label
			String counterTypeLabel = properties.getProperty(
					"total_occupancy", "Total occupancy");

			// The shared label shows the node's name.
			setCounterLabel(itemsRecord.name);
						
			// limit value
			TextView tv = (TextView) counterView
					.findViewById(R.id.counter_limit_value);
			// The localization key is the full resource name of the string id, and it is followed
			// by a space and the summed limit.
			String val = LocalizationManager
					.getLocalizedValue(ctx,
							ctx.getResources().getResourceName(
									R.string.counter_limit))
					+ " " + counterLimit;
			
			tv.setText(val);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			
			// actual value
			tv = (TextView) counterView.findViewById(R.id.counter_actual_value);
			val = LocalizationManager
					.getLocalizedValue(ctx,
							ctx.getResources().getResourceName(
									R.string.counter_actual))
					+ " " + counterActual;
			tv.setText(val);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			
			// percentage
			tv = (TextView) counterView.findViewById(R.id.counter_percent_value);
			
			String perc = counterOccupied + "%";
			// A non-positive limit sum shows "-" instead of a percentage, for example when no
			// counter has a limit and every sum stays 0.
			if (counterLimit <= 0) {
				perc = "-";
			}
			val = LocalizationManager
					.getLocalizedValue(ctx,
							ctx.getResources().getResourceName(
                                    R.string.counter_occupied))
					+ " " + perc;
			tv.setText(val);
			tv.setEllipsize(TextUtils.TruncateAt.END);

			parent.addView(counterView);
		}
	}

	/**
	 * Shows one card for the counter at index itemsRecord.currentCounter and replaces any card
	 * already in the container. Unlike the summary card, values are joined with ": " and the card
	 * is centered.
	 */
	public static void insertCounter(final ParkingTreeNode itemsRecord,
			final LayoutInflater layoutInflater, boolean isLimitSet, Context ctx) {
		Data.loadProperties(ctx);
		Counter counter = itemsRecord.getCounters().get(
				itemsRecord.currentCounter);
				
		// Get the container layout
		ViewGroup parent = (ViewGroup) Monitoring.getRelativeLayout()
				.findViewById(R.id.counters_layout);
		// Remove all the previous views
		parent.removeAllViewsInLayout();

		String counterName;
		
		LinearLayout counterView = (LinearLayout) layoutInflater.inflate(
				R.layout.new_counter_item, parent, false);
		// Full width and content height, centered through a RelativeLayout rule.
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		counterView.setLayoutParams(tlp);
		
		counterName = counter.name;
				
		// The label is updated only for counters that have a type; otherwise it keeps its previous
		// text.
		if (counter.type != null) {
			setCounterLabel(itemsRecord.name);
		}

		TextView tv = (TextView) counterView
				.findViewById(R.id.counter_limit_value);
		
		String val = LocalizationManager
				.getLocalizedValue(ctx,
						ctx.getResources().getResourceName(
								R.string.counter_limit))
				+ ": " + counter.limitValue;
		tv.setText(val);
		
		tv = (TextView) counterView.findViewById(R.id.counter_actual_value);
		val = LocalizationManager
				.getLocalizedValue(ctx,
						ctx.getResources().getResourceName(
								R.string.counter_actual))
				+ ": " + counter.actualValue;
		tv.setText(val);
		
		// occupancy percentage, rounded to two decimals
		double per = counter.limitValue != null && counter.limitValue != 0
				? (counter.actualValue * 100.0 / counter.limitValue) : 1.00d;
		per = (double) Math.round(per * 100);
		per = per / 100;
		
		tv = (TextView) counterView.findViewById(R.id.counter_percent_value);
		val = LocalizationManager
				.getLocalizedValue(ctx,
						ctx.getResources().getResourceName(
								R.string.counter_total_occupancy))
				+ ": " + per + "%";
		tv.setText(val);
		// Touch events on the card go to a GestureDetector whose listener is a
		// CustomGestureDetector bound to this node, and its return value decides whether the event
		// is consumed.
		final GestureDetector gesture = new GestureDetector(
				layoutInflater.getContext(), new CustomGestureDetector(
						layoutInflater.getContext(), itemsRecord));
		
		counterView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
		
		counterView.setLongClickable(true);
		
		// When isLimitSet is true, the card fades in from transparent over 1500 ms with
		// deceleration. setAnimation means the fade plays once the added view is drawn.
		if (isLimitSet) {
			Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
			animation1.setInterpolator(new DecelerateInterpolator());
			animation1.setDuration(1500);
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(animation1);
			counterView.setAnimation(animation);
		}

		parent.addView(counterView);
	}
	
	/**
	 * Clears and hides the counters layout and shows the 'no selection' label
	 * 
	 * @param layoutInflater
	 */
	public static void setNoCountersRoots(LayoutInflater layoutInflater) {
		Timber.i("no counters");
		ViewGroup rootLayout = (ViewGroup) Monitoring.getRelativeLayout()
				.findViewById(R.id.counters_layout);
		rootLayout.removeAllViewsInLayout();
		rootLayout.setVisibility(View.GONE);

		// The text for generic.no_selection replaces whatever node name the label held.
		String message = LocalizationManager.getLocalizedValue(
				rootLayout.getContext(), "generic.no_selection");

		setCounterLabel(message);
	}
	
	/**
	 * Only the container's first child is faded: after an 800 ms delay it fades out over 800 ms,
	 * accelerating. The end listener calls setCounters with the captured node and isLimitSet true.
	 * An empty container does nothing and requests no rebuild.
	 */
	public static void removeCounter(ParkingTreeNode record,
			LayoutInflater layoutInflater, final Context ctx) {
		ViewGroup parent = (ViewGroup) Monitoring.getRelativeLayout()
				.findViewById(R.id.counters_layout);
		final View child = parent.getChildAt(0);
		
		if (child != null) {
			// end counter animation
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			alpha.setInterpolator(new AccelerateInterpolator());
			alpha.setStartOffset(800);
			alpha.setDuration(800);
			final AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(alpha);
			final ParkingTreeNode itemsRecord = record;
			final LayoutInflater inflater = layoutInflater;
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setCounters(itemsRecord, inflater, true, ctx);
				}
			});
			
			child.setAnimation(animation);
			parent.removeView(child);
		}
	}
	
	/**
	 * Every title change in this class goes through this method into the single counter_label
	 * view.
	 */
	private static void setCounterLabel(String val) {
		TextView label = (TextView) Monitoring.getRelativeLayout().findViewById(
				R.id.counter_label);
		label.setText(val);
	}
	
	/**
	 * Parses each entry of "items" into a Counter from its "counter" object. Throws JSONException
	 * if either key is missing. Each counter is attached to a node in one of two ways: to a node
	 * whose id equals virtualParkingId, when the counter has no deviceId, or to a node whose
	 * device id equals deviceId. When updatable is true it becomes an updatable counter. Counters that
	 * match no node are dropped.
	 */
	public static void setCounters(JSONObject response, MenuActivity menuActivity, boolean updatable) throws JSONException {
		Gson g = new Gson();
		JSONArray arr = response.getJSONArray("items");
		JSONObject obj;
		Counter cnt;
		List<Counter> list = new ArrayList<>();
		// All entries are parsed before any matching, so a malformed entry throws before any node
		// is changed.
		for (int i = 0; i < arr.length(); i++) {
			obj = arr.getJSONObject(i);
			cnt = g.fromJson(obj.getJSONObject("counter").toString(),
					Counter.class);
			list.add(cnt);
		}
		ArrayList<ParkingTreeNode> nodesOfTree = menuActivity.getAllNodes();
		ParkingTreeNode item;
		Counter counter;
		boolean isFound;
		for (int i = 0; i < list.size(); i++) {
			isFound = false;
			// The search stops at the first matching node, so each counter attaches to at most one
			// node even when several would match.
			for (int j = 0; j < nodesOfTree.size() && !isFound; j++) {
				item = nodesOfTree.get(j);
				counter = list.get(i);
				// The virtual-parking branch also needs a null deviceId and a node for which
				// isNode() is true. The device branch compares the node's device id with the
				// counter's deviceId.
				if ((item.id.equals(counter.virtualParkingId)
						&& counter.deviceId == null && item.isNode())
						|| (item.getDevice() != null && item
								.getDevice().id.equals(counter.deviceId))) {
					if (updatable) {
						item.addUpdatableCounter(counter);
					} else {
						item.addCounter(counter);
					}
					isFound = true;
				}		
			}	
		}
	}

}
