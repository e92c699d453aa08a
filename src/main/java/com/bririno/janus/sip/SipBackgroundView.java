/*
 * Shows an ongoing call as a green banner inside the sliding menu's contextual area, so the call
 * popup can sit in the background and be reopened. backgroundPopup builds the banner, adds it to
 * the contextual_menu_content layout, shows the call button or badge and sets isPopupBackground;
 * hideBackgroundPopup reverses this by clearing that layout, closing the menu if open, and
 * optionally asking the listener to reopen the popup. Tapping the banner calls
 * hideBackgroundPopup(true). Every view lookup goes through the current activity field, which
 * setActivity can replace.
 */
package com.bririno.janus.sip;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bririno.janus.ChronometerCustom;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.linphone.core.LinphoneCall;

import timber.log.Timber;

class SipBackgroundView {

	public interface Listener {
		void openSipPopup();
	}

	private MenuActivity activity;
	private final Listener listener;

	private boolean isPopupBackground = false;
	/**
	 * Counter for view ids, raised twice per banner build (container, then icon) so the RIGHT_OF
	 * rule can point at the icon; it is never reset, so the first build uses 0 and 1 and the
	 * second uses 2 and 3.
	 */
	private int id = 0;

	SipBackgroundView(MenuActivity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	void backgroundPopup() {
		backgroundPopup(true);
	}


	/**
	 * With openDialog true the listener is asked to reopen the full call popup after the banner is
	 * gone; with false the banner just disappears.
	 */
	void hideBackgroundPopup(boolean openDialog) {
		showCallButton(false);
		SlidingMenu menu = activity.getSlidingMenu();
		// toggle runs only while the menu is showing, so here it always closes it.
		if (menu.isMenuShowing())
			menu.toggle();

		ViewGroup menuView = (ViewGroup) activity.menuView;
		RelativeLayout rl = (RelativeLayout) menuView.findViewById(R.id.contextual_menu_content);
		// Removes every child of the contextual area, not only the banner.
		rl.removeAllViews();

		// The menu view is set again so the sliding menu picks up its changed content.
		activity.getSlidingMenu().setMenu(menuView);
		if (openDialog && this.listener != null) {
			this.listener.openSipPopup();
		}
		this.isPopupBackground = false;
	}

	/**
	 * Each call adds one more banner without removing any, so it is expected to alternate with
	 * hideBackgroundPopup.
	 */
	private void backgroundPopup(boolean canAnswer) {
		showCallButton(true);
		ViewGroup menuView = (ViewGroup) activity.menuView;
		RelativeLayout rl = (RelativeLayout) menuView.findViewById(R.id.contextual_menu_content);
		rl.addView(getBackgroundView());

		activity.getSlidingMenu().setMenu(menuView);
		this.isPopupBackground = true;
	}

	/**
	 * On tablets the btn_call view is toggled and wired to open the sliding menu, which holds the
	 * banner; on other devices only the call_badge is toggled, with no click handler. GONE also
	 * frees its layout space.
	 */
	private void showCallButton(boolean show) {
		if (Utils.isTablet(activity)) {
			Timber.i("show call button: %s", show);
			View callButton = activity.findViewById(R.id.btn_call);
			if (show) {
				callButton.setVisibility(View.VISIBLE);
			} else {
				callButton.setVisibility(View.GONE);
			}
			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.getSlidingMenu().showMenu();
				}
			});
		} else {
			View callButton = activity.findViewById(R.id.call_badge);
			if (show) {
				callButton.setVisibility(View.VISIBLE);
			} else {
				callButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a RelativeLayout with the call icon on the left and, to its right, a vertical
	 * LinearLayout holding the title and a row with the caller name and a running call timer.
	 */
	private View getBackgroundView() {
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		relativeLayout.setBackgroundColor(activity.getResources().getColor(R.color.sip_green_background));
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setId(id++);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		// 5 dp in pixels, reused for the padding, the icon margins and (doubled) the row's right
		// padding.
		int padding = (int) Utils.convertDpToPixels(activity, 5f);
		linearLayout.setPadding(padding, padding, padding, padding);
		ImageView imageView = new ImageView(activity);
		imageView.setId(id++);
		imageView.setImageResource(R.drawable.btn_call_in_action);
		int size = (int) Utils.convertDpToPixels(activity, Utils.getIconSize(activity));
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = padding;
		lp.leftMargin = padding;
		lp.topMargin = padding;
		lp.bottomMargin = padding;
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		relativeLayout.addView(imageView);

		TextViewCustom txtTitle = new TextViewCustom(activity);
		txtTitle.setTextAppearance(activity, R.style.myTextViewTitlesDashboard);
		txtTitle.setText(LocalizationManager.getLocalizedValue(activity, "sip.calling"));
		txtTitle.setTextColor(activity.getResources().getColor(R.color.white));
		linearLayout.addView(txtTitle);

		LinearLayout linearLayout2 = new LinearLayout(activity);
		linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);


		TextViewCustom txtCaller = new TextViewCustom(activity);
		txtCaller.setTextAppearance(activity, R.style.myTextView);
		// With no current call the caller name stays empty and the timer counts from zero.
		LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
		if (call != null) {
			txtCaller.setText(call.getRemoteAddress().getUserName());
		}
		txtCaller.setTextColor(activity.getResources().getColor(R.color.white));
		linearLayout2.addView(txtCaller);
		linearLayout2.setPadding(0, 0, padding * 2, 0);

		ChronometerCustom chronometer = new ChronometerCustom(activity);
		chronometer.setText("00:00");
		chronometer.setTextAppearance(activity, R.style.myTextView);
		chronometer.setTextColor(activity.getResources().getColor(R.color.white));
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer tickedChronometer) {
				SipPopup.setChronometerText(tickedChronometer);
			}
		});
		if (call != null) {
			// Moves the timer base into the past by the call's duration in seconds; for a call
			// already 42 s long the base is now minus 42000 ms, so the timer shows 00:42 and keeps
			// counting.
			chronometer.setBase(SystemClock.elapsedRealtime() - call.getDuration() * 1000);
		}
		// Formats the text right away so it is correct before the first tick arrives.
		SipPopup.setChronometerText(chronometer);
		chronometer.start();
		chronometer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		chronometer.setGravity(Gravity.END);
		((LinearLayout.LayoutParams) chronometer.getLayoutParams()).gravity = Gravity.END;
		linearLayout2.addView(chronometer);

		linearLayout.addView(linearLayout2);
		// The container was given RelativeLayout params above, so this cast holds and RIGHT_OF
		// places it after the icon.
		lp = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
		lp.addRule(RelativeLayout.RIGHT_OF, imageView.getId());

		relativeLayout.addView(linearLayout);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideBackgroundPopup(true);
			}
		});
		return relativeLayout;
	}


	boolean isPopupBackground() {
		return isPopupBackground;
	}

	public void setActivity(MenuActivity activity) {
		this.activity = activity;
	}
}
