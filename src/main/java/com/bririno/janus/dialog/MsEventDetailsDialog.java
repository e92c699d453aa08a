/*
 * Shows a dialog that lets the user page, one tab at a time, through the details of a group of
 * events: plate reads, track data, transaction data and credit card payments. The constructor
 * records one tab type for each recognised event. It then builds the window, sizes it to a
 * fraction of the screen, sets the localized close button and title, and fills the body for the
 * selected tab. The tab host calls back through onTabChange, which reruns setInfo. setInfo reuses
 * the tab list and tab host made on its first call, and each time it clears and refills two
 * parallel columns, labels in titles and values in info. Every value is turned into text, and the
 * literal string "null" is shown as empty.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.CustomTabHostMsEvents;
import com.bririno.janus.content.CustomTabMsEvents;
import com.bririno.janus.model.CreditCardPaymentEvent;
import com.bririno.janus.model.MsEventType;
import com.bririno.janus.model.PlateReadEvent;
import com.bririno.janus.model.TrackDataEvent;
import com.bririno.janus.model.TransactionDataEvent;
import com.bririno.janus.monitoring.CustomTextView;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public class MsEventDetailsDialog extends Dialog implements CustomTabHostMsEvents.CustomTabHostMsEventsListener {

	/**
	 * Fractions of the screen's width and height that the dialog takes on phones; the tablet pairs
	 * below are split by orientation. On a 1080 by 1920 phone screen the dialog becomes 720 wide
	 * (1080 × .66666667, truncated) and 1728 tall (1920 × .9).
	 */
	private static final float SMARTPHONE_WIDTH = .66666667f;
	private static final float SMARTPHONE_HEIGHT = .9f;
	private static final float TABLET_LANDSCAPE_WIDTH = .66666667f;
	private static final float TABLET_LANDSCAPE_HEIGHT = .66666667f;
	/**
	 * In portrait a tablet dialog is wide but short: on a 1200 by 1920 screen it is 960 wide and
	 * 640 tall.
	 */
	private static final float TABLET_PORTRAIT_WIDTH = .8f;
	private static final float TABLET_PORTRAIT_HEIGHT = .33333333f;
	private static final String HTML_TEXT = "<p><b>%s</b>%s</p>";
	private static final int ADDITIONAL_FIELDS_LINES = 2;

	/**
	 * Root view inflated from the dialog layout; setMainContent rewrites its layout params to size
	 * the window.
	 */
	private View mContentView;
	/**
	 * The event list passed in, held by reference, so setInfo sees whatever the caller's list
	 * contains when a tab changes.
	 */
	private List<Object> mMsEvents;
	/**
	 * One entry for each recognised event, in list order, so two events of the same class give two
	 * entries and two tabs of that type.
	 */
	private List<MsEventType> mAvailableMsType;
	/**
	 * Created on the first setInfo and then kept, so later calls only read its selected tab.
	 */
	private CustomTabHostMsEvents mCustomTabHost;
	/**
	 * Tabs built once from mAvailableMsType and then reused; see getCustomTabs.
	 */
	private List<CustomTabMsEvents> mCustomTab;

	public int count = 0;

	/**
	 * Builds the tab types and the whole view during construction, so the dialog is ready to show
	 * once this returns.
	 */
	public MsEventDetailsDialog(Activity activity, List<Object> msEvents) {
		super(activity, R.style.myDialog);

		mMsEvents = msEvents;
		// Must come before setMainContent, which reads the owner activity for the screen size and
		// for the tablet and orientation checks.
		setOwnerActivity(activity);
		mAvailableMsType = new ArrayList<MsEventType>();

		// Classifies each object by its runtime class. An object of any other class adds no tab,
		// and in setInfo its type stays null, so it is never picked for display.
		for (Object object : msEvents) {
			if (object instanceof PlateReadEvent) {
				mAvailableMsType.add(MsEventType.PLATE_READ);
			} else if (object instanceof TrackDataEvent) {
				mAvailableMsType.add(MsEventType.TRACK_DATA);
			} else if (object instanceof TransactionDataEvent) {
				mAvailableMsType.add(MsEventType.TRANSACTION_DATA);
			} else if (object instanceof CreditCardPaymentEvent) {
				mAvailableMsType.add(MsEventType.CREDIT_CARD_PAYMENT);
			}
		}

		setMainContent();

	}

	/**
	 * Hook called by the tab host; it rebuilds the rows for whichever tab is now selected, reusing
	 * the existing host and tabs.
	 */
	@Override
	public void onTabChange() {
		setInfo();
	}

	/**
	 * Order matters here: setContentView must run before the layout params are read, and the title
	 * and info steps need the inflated views to exist.
	 */
	private void setMainContent() {

		// Inflated with no parent, so the view has no layout params until setContentView attaches
		// it to the dialog.
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.ms_events_dialog, null);
		setContentView(mContentView);

		View noDataButton = findViewById(R.id.no_data_button);
		noDataButton.setVisibility(View.GONE);

		// The cast to FrameLayout params relies on the dialog placing the content view inside a
		// FrameLayout. The params object is edited here and then set back so the new size takes
		// effect.
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mContentView.getLayoutParams();
		Point size = Utils.getScreenDimensions(getOwnerActivity());
		// There are three size cases: tablet portrait, tablet landscape, and everything else
		// treated as a phone regardless of orientation. The int cast truncates, so 1920 ×
		// .66666667 = 1280.0000064 gives 1280.
		if (Utils.isTablet(getOwnerActivity())) {
			if (Utils.isPortait(getOwnerActivity())) {
				params.height = (int) (size.y * TABLET_PORTRAIT_HEIGHT);
				params.width = (int) (size.x * TABLET_PORTRAIT_WIDTH);
			} else {
				// Tablet landscape example: a 1920 by 1200 screen gives a dialog 1280 wide and 800
				// tall.
				params.height = (int) (size.y * TABLET_LANDSCAPE_HEIGHT);
				params.width = (int) (size.x * TABLET_LANDSCAPE_WIDTH);
			}
		} else {
			params.height = (int) (size.y * SMARTPHONE_HEIGHT);
			params.width = (int) (size.x * SMARTPHONE_WIDTH);
		}
		// Setting the edited params back resizes the content to the computed pixel size.
		mContentView.setLayoutParams(params);

		TextView close = (TextView) findViewById(R.id.close_journal);
		// The cast assumes the close label sits in a LinearLayout; whatever margins the layout
		// file gave it are cleared on every side.
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) close.getLayoutParams();
		lparams.setMargins(0, 0, 0, 0);
		close.setLayoutParams(lparams);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only dismisses the dialog; no result is passed back to the activity.
				dismiss();
			}
		});

		// The text is looked up through LocalizationManager by the full resource name that
		// getResourceName returns, in package:type/entry form, rather than by getString.
		String text = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources()
				.getResourceName(R.string.generic_close));
		close.setText(text);

		// The title is set before the info; setInfo also builds the tab host, so the body is
		// filled only after the content view is in place.
		setTitle();
		setInfo();

	}

	/**
	 * The title string is parsed as HTML, so markup in the localized text shows as formatting.
	 * This lookup passes the owner activity as context, while the close label passes getContext.
	 */
	private void setTitle() {
		String text = LocalizationManager.getLocalizedValue(getOwnerActivity(), getContext().getResources()
				.getResourceName(R.string.msEvent_popup_title));
		TextView title = (TextView) findViewById(R.id.journal_dialog_title);
		title.setText(Html.fromHtml(text));
		// Smartphones get a fixed 20 sp title; other devices keep the size set in the layout.
		if (Utils.isSmartphone()) {
			title.setTextSize(20.0f);
		}
	}

	/**
	 * On the first call, builds one CustomTabMsEvents for each type, in order. Later calls return
	 * the same list and ignore the argument, so the tabs always reflect the types present at the
	 * first call.
	 */
	private List<CustomTabMsEvents> getCustomTabs(List<MsEventType> availableMsEventType) {

		if (mCustomTab == null) {
			mCustomTab = new ArrayList<CustomTabMsEvents>();
			for (MsEventType t : availableMsEventType) {
				mCustomTab.add(new CustomTabMsEvents(getContext(), t));
			}
			return mCustomTab;
		} else {
			return mCustomTab;
		}
	}

	/**
	 * Fills the body for the selected tab. It finds the event to show, clears both columns, then
	 * adds one label to titles and one value to info for each field, so row n in each column
	 * belongs to the same field.
	 */
	private void setInfo() {

		View journalTabHost = findViewById(R.id.journal_tabhost);
		// Made visible on every call, which overrides whatever visibility the layout gives the tab
		// host.
		journalTabHost.setVisibility(View.VISIBLE);

		List<CustomTabMsEvents> listOfTabs = getCustomTabs(mAvailableMsType);

		// Built only once, with this dialog as its listener and the cached tab list.
		if (mCustomTabHost == null) {
			mCustomTabHost = new CustomTabHostMsEvents(getContext(), (ViewGroup) journalTabHost, listOfTabs, this);
		}

		// Type of the tab the user is on; on the first call this is whatever the newly built host
		// reports as selected.
		MsEventType selectedSource = mCustomTabHost.getSelectedTab().getType();

		Object displayedObject = null;
		// Takes the first event whose status reports the selected type and stops there. With two
		// plate reads, both PLATE_READ tabs therefore show the first plate read.
		for (Object object : mMsEvents) {
			MsEventType type = null;
			// Matching uses the type reported by the status object, not the class used to build
			// the tabs, so an event is shown only when the two agree.
			if (object instanceof PlateReadEvent) {
				type = ((PlateReadEvent) object).getStatus().getMsEventType();
			} else if (object instanceof TrackDataEvent) {
				type = ((TrackDataEvent) object).getStatus().getMsEventType();
			} else if (object instanceof TransactionDataEvent) {
				type = ((TransactionDataEvent) object).getStatus().getMsEventType();
			} else if (object instanceof CreditCardPaymentEvent) {
				type = ((CreditCardPaymentEvent) object).getStatus().getMsEventType();
			}

			// Enum constants compare by identity, so == is an exact match here.
			if (type == selectedSource) {
				displayedObject = object;
				break;
			}
		}

		LinearLayout titles = (LinearLayout) findViewById(R.id.info_titles);
		LinearLayout info = (LinearLayout) findViewById(R.id.info_text);

		LinearLayout content = new LinearLayout(getContext());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(params);

		content.setOrientation(LinearLayout.HORIZONTAL);

		// Each case first empties both columns so that switching tabs never leaves rows from the
		// previous type, then adds its rows in a fixed order.
		switch (selectedSource) {
		case PLATE_READ:

			if (titles != null) {
				titles.removeAllViews();
			}

			if (info != null) {
				info.removeAllViews();
			}

			// Row labels use the grey_words colour and values use grey_read. Every label and value
			// gets the same line count, ADDITIONAL_FIELDS_LINES.
			CustomTextView tt = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_plateRead_numberplate)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			// Labels are capped at two lines with no ellipsis. On phones, a two-line minimum as
			// well makes every row two lines tall, which keeps the label and value columns level.
			tt.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt.setMinLines(2);
			}
			// The label goes into the left column, and the matching value must be added to info
			// next to keep the pairing by index.
			titles.addView(tt);

			// Direct getter: only the literal text "null" becomes empty; a null reference is
			// passed on as it is.
			String t01 = ((PlateReadEvent) displayedObject).getStatus().getPlate();
			if (t01 != null && t01.compareTo("null") == 0) {
				t01 = "";
			}

			// Values are also capped at two lines, but they end with an ellipsis, so a long value
			// shows its start followed by "…".
			CustomTextView tv = new CustomTextView(getContext(), t01, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			tv.setMaxLines(2);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				tv.setMinLines(2);
			}
			info.addView(tv);

			// Second plate-read row, following the same pattern of label then value.
			CustomTextView tt1 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_plateRead_additionalInfo)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt1.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt1.setMinLines(2);
			}
			titles.addView(tt1);

			// Every '+' becomes a space, so "A+B+C" shows as "A B C". The backslashes escape '+',
			// which is a quantifier in a regular expression.
			String t11 = ((PlateReadEvent) displayedObject).getStatus().getAdditionaInfo().replaceAll("\\+", " ");
			if (t11 != null && t11.compareTo("null") == 0) {
				t11 = "";
			}

			CustomTextView tv1 = new CustomTextView(getContext(), t11, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			tv1.setMaxLines(2);
			tv1.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				tv1.setMinLines(2);
			}
			info.addView(tv1);

			CustomTextView tt2 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_plateRead_isReadSuccess)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt2.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt2.setMinLines(2);
			}
			titles.addView(tt2);

			// String.valueOf gives "true" or "false" for a boolean, and "null" for a null
			// reference, which the check below turns into empty text.
			String t21 = String.valueOf(((PlateReadEvent) displayedObject).getStatus().isReadSuccess());
			if (t21 != null && t21.compareTo("null") == 0) {
				t21 = "";
			}

			CustomTextView tv2 = new CustomTextView(getContext(), t21, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			tv2.setMaxLines(2);
			tv2.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				tv2.setMinLines(2);
			}
			info.addView(tv2);

			break;

		// Track data has eight rows in this order: status, region code, kpPhNumber, ticket
		// date-time in GMT, apbStateNeutral, incarPark, amount status and station address.
		case TRACK_DATA:

			if (titles != null) {
				titles.removeAllViews();
			}

			if (info != null) {
				info.removeAllViews();
			}

			CustomTextView tt_ = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_status)), R.color.grey_words,
					false, ADDITIONAL_FIELDS_LINES);
			tt_.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_.setMinLines(2);
			}
			titles.addView(tt_);

			// Passed through String.valueOf, so a null status comes out as "null" and then as
			// empty; any other object shows its toString text.
			String t2_1 = String.valueOf(((TrackDataEvent) displayedObject).getStatus().getStatus());
			if (t2_1 != null && t2_1.compareTo("null") == 0) {
				t2_1 = "";
			}

			CustomTextView t2_1_ = new CustomTextView(getContext(), t2_1, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t2_1_.setMaxLines(2);
			t2_1_.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t2_1_.setMinLines(2);
			}
			info.addView(t2_1_);

			// The region code row follows the status row, so its label and value sit at index one
			// in their columns.
			CustomTextView tt_2 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_regionCode)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_2.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_2.setMinLines(2);
			}
			titles.addView(tt_2);

			String t2_2 = String.valueOf(((TrackDataEvent) displayedObject).getStatus().getRegionCode());
			if (t2_2 != null && t2_2.compareTo("null") == 0) {
				t2_2 = "";
			}

			CustomTextView t2_2_ = new CustomTextView(getContext(), t2_2, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t2_2_.setMaxLines(2);
			t2_2_.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t2_2_.setMinLines(2);
			}
			info.addView(t2_2_);

			CustomTextView tt_3 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_kpPhNumber)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_3.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_3.setMinLines(2);
			}
			titles.addView(tt_3);

			String t2_3 = String.valueOf(((TrackDataEvent) displayedObject).getStatus().getKpPhNumber());
			if (t2_3 != null && t2_3.compareTo("null") == 0) {
				t2_3 = "";
			}

			CustomTextView t2_3_ = new CustomTextView(getContext(), t2_3, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t2_3_.setMaxLines(2);
			t2_3_.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t2_3_.setMinLines(2);
			}
			info.addView(t2_3_);

			CustomTextView tt_4 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_dateTimeOnTicketGmt)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_4.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_4.setMinLines(2);
			}
			titles.addView(tt_4);

			// The GMT ticket time is shown exactly as String.valueOf renders it; no date
			// formatting is applied here.
			String t2_4 = String.valueOf(((TrackDataEvent) displayedObject).getStatus().getDateTimeOnTicketGmt());
			if (t2_4 != null && t2_4.compareTo("null") == 0) {
				t2_4 = "";
			}

			CustomTextView t2_4_ = new CustomTextView(getContext(), t2_4, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t2_4_.setMaxLines(2);
			t2_4_.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t2_4_.setMinLines(2);
			}
			info.addView(t2_4_);

			CustomTextView tt_5 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_apbStateNeutral)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_5.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_5.setMinLines(2);
			}
			titles.addView(tt_5);

			String t2_5 = String.valueOf(((TrackDataEvent) displayedObject).getStatus().isApbStateNeutral());
			if (t2_5 != null && t2_5.compareTo("null") == 0) {
				t2_5 = "";
			}

			CustomTextView t2_5_ = new CustomTextView(getContext(), t2_5, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t2_5_.setMaxLines(2);
			t2_5_.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t2_5_.setMinLines(2);
			}
			info.addView(t2_5_);

			CustomTextView tt_6 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_incarPark)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_6.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_6.setMinLines(2);
			}
			titles.addView(tt_6);

			String t2_6 = String.valueOf(((TrackDataEvent) displayedObject).getStatus().isIncarPark());
			if (t2_6 != null && t2_6.compareTo("null") == 0) {
				t2_6 = "";
			}

			CustomTextView t2_6_ = new CustomTextView(getContext(), t2_6, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t2_6_.setMaxLines(2);
			t2_6_.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t2_6_.setMinLines(2);
			}
			info.addView(t2_6_);

			CustomTextView tt_7 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_amountStatus)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_7.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_7.setMinLines(2);
			}
			titles.addView(tt_7);

			String t2_7 = String.valueOf(((TrackDataEvent) displayedObject).getStatus().getAmountStatus());
			if (t2_7 != null && t2_7.compareTo("null") == 0) {
				t2_7 = "";
			}

			CustomTextView t2_7_ = new CustomTextView(getContext(), t2_7, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t2_7_.setMaxLines(2);
			t2_7_.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t2_7_.setMinLines(2);
			}
			info.addView(t2_7_);

			CustomTextView tt_8 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_stationAddress)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_8.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_8.setMinLines(2);
			}
			titles.addView(tt_8);

			// Unlike the track rows above, the address is used as returned, without
			// String.valueOf, so only a literal "null" string is blanked.
			String t2_8 = ((TrackDataEvent) displayedObject).getStatus().getStationAddress();
			if (t2_8 != null && t2_8.compareTo("null") == 0) {
				t2_8 = "";
			}

			CustomTextView t2_8_ = new CustomTextView(getContext(), t2_8, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t2_8_.setMaxLines(2);
			t2_8_.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t2_8_.setMinLines(2);
			}
			info.addView(t2_8_);

			break;

		// Transaction data has twelve rows, from transaction type through validation identifier.
		// Five values come straight from string getters (type, error, ticket identifier, previous
		// station entity id, payment type), and the other seven go through String.valueOf.
		case TRANSACTION_DATA:

			if (titles != null) {
				titles.removeAllViews();
			}

			if (info != null) {
				info.removeAllViews();
			}

			CustomTextView tt_31 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_transactionType)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_31.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_31.setMinLines(2);
			}
			titles.addView(tt_31);

			String t3_1 = ((TransactionDataEvent) displayedObject).getStatus().getTransactionType();
			if (t3_1 != null && t3_1.compareTo("null") == 0) {
				t3_1 = "";
			}

			CustomTextView t_3_1 = new CustomTextView(getContext(), t3_1, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_1.setMaxLines(2);
			t_3_1.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_1.setMinLines(2);
			}
			info.addView(t_3_1);

			CustomTextView tt_32 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_transactionDateTime)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_32.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_32.setMinLines(2);
			}
			titles.addView(tt_32);

			// The local and GMT transaction times get separate rows, both shown exactly as
			// String.valueOf renders them.
			String t3_2 = String.valueOf(((TransactionDataEvent) displayedObject).getStatus().getTransactionDateTime());
			if (t3_2 != null && t3_2.compareTo("null") == 0) {
				t3_2 = "";
			}

			CustomTextView t_3_2 = new CustomTextView(getContext(), t3_2, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_2.setMaxLines(2);
			t_3_2.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_2.setMinLines(2);
			}
			info.addView(t_3_2);

			CustomTextView tt_33 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_transactionDateTimeGmt)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_33.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_33.setMinLines(2);
			}
			titles.addView(tt_33);

			String t3_3 = String.valueOf(((TransactionDataEvent) displayedObject).getStatus().getTransactionDateTimeGmt());
			if (t3_3 != null && t3_3.compareTo("null") == 0) {
				t3_3 = "";
			}

			CustomTextView t_3_3 = new CustomTextView(getContext(), t3_3, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_3.setMaxLines(2);
			t_3_3.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_3.setMinLines(2);
			}
			info.addView(t_3_3);

			CustomTextView tt_34 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_transactionError)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_34.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_34.setMinLines(2);
			}
			titles.addView(tt_34);

			String t3_4 = ((TransactionDataEvent) displayedObject).getStatus().getTransactionError();
			// The error text is shown as returned; with two lines and an end ellipsis, a long
			// error message is cut after its second line.
			if (t3_4 != null && t3_4.compareTo("null") == 0) {
				t3_4 = "";
			}

			CustomTextView t_3_4 = new CustomTextView(getContext(), t3_4, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_4.setMaxLines(2);
			t_3_4.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_4.setMinLines(2);
			}
			info.addView(t_3_4);

			CustomTextView tt_35 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_ticketIdentifier)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_35.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_35.setMinLines(2);
			}
			titles.addView(tt_35);

			String t3_5 = ((TransactionDataEvent) displayedObject).getStatus().getTicketIdentifier();
			if (t3_5 != null && t3_5.compareTo("null") == 0) {
				t3_5 = "";
			}

			CustomTextView t_3_5 = new CustomTextView(getContext(), t3_5, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_5.setMaxLines(2);
			t_3_5.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_5.setMinLines(2);
			}
			info.addView(t_3_5);

			CustomTextView tt_36 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_amount)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_36.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_36.setMinLines(2);
			}
			titles.addView(tt_36);

			// The amount is shown raw, with no currency or decimal formatting; for example, if it
			// is an int 1250, the row reads "1250".
			String t3_6 = String.valueOf(((TransactionDataEvent) displayedObject).getStatus().getAmount());
			if (t3_6 != null && t3_6.compareTo("null") == 0) {
				t3_6 = "";
			}

			CustomTextView t_3_6 = new CustomTextView(getContext(), t3_6, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_6.setMaxLines(2);
			t_3_6.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_6.setMinLines(2);
			}
			info.addView(t_3_6);

			CustomTextView tt_37 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_previousStationEntityId)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_37.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_37.setMinLines(2);
			}
			titles.addView(tt_37);

			String t3_7 = ((TransactionDataEvent) displayedObject).getStatus().getPreviousStationEntityId();
			if (t3_7 != null && t3_7.compareTo("null") == 0) {
				t3_7 = "";
			}

			CustomTextView t_3_7 = new CustomTextView(getContext(), t3_7, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_7.setMaxLines(2);
			t_3_7.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_7.setMinLines(2);
			}
			info.addView(t_3_7);

			CustomTextView tt_38 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_userCategoryIdentifier)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_38.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_38.setMinLines(2);
			}
			titles.addView(tt_38);

			String t3_8 = String.valueOf(((TransactionDataEvent) displayedObject).getStatus().getUserCategoryIdentifier());
			if (t3_8 != null && t3_8.compareTo("null") == 0) {
				t3_8 = "";
			}

			CustomTextView t_3_8 = new CustomTextView(getContext(), t3_8, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_8.setMaxLines(2);
			t_3_8.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_8.setMinLines(2);
			}
			info.addView(t_3_8);

			CustomTextView tt_39 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_paymentType)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_39.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_39.setMinLines(2);
			}
			titles.addView(tt_39);

			// Payment type uses the direct getter, like transaction type and error, so the same
			// "null"-only blanking applies.
			String t3_9 = ((TransactionDataEvent) displayedObject).getStatus().getPaymentType();
			if (t3_9 != null && t3_9.compareTo("null") == 0) {
				t3_9 = "";
			}

			CustomTextView t_3_9 = new CustomTextView(getContext(), t3_9, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_9.setMaxLines(2);
			t_3_9.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_9.setMinLines(2);
			}
			info.addView(t_3_9);

			CustomTextView tt_310 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_cashierId)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_310.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_310.setMinLines(2);
			}
			titles.addView(tt_310);

			// The cashier, shift and validation rows that follow all use String.valueOf, so a null
			// in any of them shows as empty.
			String t3_10 = String.valueOf(((TransactionDataEvent) displayedObject).getStatus().getCashierId());
			if (t3_10 != null && t3_10.compareTo("null") == 0) {
				t3_10 = "";
			}

			CustomTextView t_3_10 = new CustomTextView(getContext(), t3_10, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_10.setMaxLines(2);
			t_3_10.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_10.setMinLines(2);
			}
			info.addView(t_3_10);

			CustomTextView tt_311 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_shiftId)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_311.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_311.setMinLines(2);
			}
			titles.addView(tt_311);

			String t3_11 = String.valueOf(((TransactionDataEvent) displayedObject).getStatus().getShiftId());
			if (t3_11 != null && t3_11.compareTo("null") == 0) {
				t3_11 = "";
			}

			CustomTextView t_3_11 = new CustomTextView(getContext(), t3_11, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_11.setMaxLines(2);
			t_3_11.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_11.setMinLines(2);
			}
			info.addView(t_3_11);

			CustomTextView tt_312 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_validationIdentifier)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_312.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_312.setMinLines(2);
			}
			titles.addView(tt_312);

			String t3_12 = String.valueOf(((TransactionDataEvent) displayedObject).getStatus().getValidationIdentifier());
			if (t3_12 != null && t3_12.compareTo("null") == 0) {
				t3_12 = "";
			}

			CustomTextView t_3_12 = new CustomTextView(getContext(), t3_12, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_3_12.setMaxLines(2);
			t_3_12.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_3_12.setMinLines(2);
			}
			info.addView(t_3_12);

			break;

		// Credit card payment has eleven rows. Only the issuer short name and the card number come
		// from direct string getters; the rest go through String.valueOf.
		case CREDIT_CARD_PAYMENT:

			if (titles != null) {
				titles.removeAllViews();
			}

			if (info != null) {
				info.removeAllViews();
			}

			CustomTextView tt_41 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_shortIssuerCreditCardCompany)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_41.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_41.setMinLines(2);
			}
			titles.addView(tt_41);

			String t4_1 = ((CreditCardPaymentEvent) displayedObject).getStatus().getShortIssuerCreditCardCompany();
			if (t4_1 != null && t4_1.compareTo("null") == 0) {
				t4_1 = "";
			}

			CustomTextView t_4_1 = new CustomTextView(getContext(), t4_1, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_1.setMaxLines(2);
			t_4_1.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_1.setMinLines(2);
			}
			info.addView(t_4_1);

			CustomTextView tt_42 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_maskedCreditCardNumber)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_42.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_42.setMinLines(2);
			}
			titles.addView(tt_42);

			// The card number is displayed as the status supplies it; nothing in this dialog
			// changes or masks it further.
			String t4_2 = ((CreditCardPaymentEvent) displayedObject).getStatus().getMaskedCreditCardNumber();
			if (t4_2 != null && t4_2.compareTo("null") == 0) {
				t4_2 = "";
			}

			CustomTextView t_4_2 = new CustomTextView(getContext(), t4_2, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_2.setMaxLines(2);
			t_4_2.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_2.setMinLines(2);
			}
			info.addView(t_4_2);

			CustomTextView tt_43 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_creditCardData)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_43.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_43.setMinLines(2);
			}
			titles.addView(tt_43);

			// Card data is rendered with String.valueOf, so whatever object the status returns
			// appears as its toString text, cut to two lines.
			String t4_3 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getCreditCardData());
			if (t4_3 != null && t4_3.compareTo("null") == 0) {
				t4_3 = "";
			}

			CustomTextView t_4_3 = new CustomTextView(getContext(), t4_3, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_3.setMaxLines(2);
			t_4_3.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_3.setMinLines(2);
			}
			info.addView(t_4_3);

			CustomTextView tt_44 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_expiryDate)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_44.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_44.setMinLines(2);
			}
			titles.addView(tt_44);

			// The expiry date is shown as String.valueOf renders it, with no date formatting
			// applied here.
			String t4_4 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getExpiryDate());
			if (t4_4 != null && t4_4.compareTo("null") == 0) {
				t4_4 = "";
			}

			CustomTextView t_4_4 = new CustomTextView(getContext(), t4_4, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_4.setMaxLines(2);
			t_4_4.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_4.setMinLines(2);
			}
			info.addView(t_4_4);

			CustomTextView tt_45 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_authorisationCode)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_45.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_45.setMinLines(2);
			}
			titles.addView(tt_45);

			String t4_5 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getAuthorisationCode());
			if (t4_5 != null && t4_5.compareTo("null") == 0) {
				t4_5 = "";
			}

			CustomTextView t_4_5 = new CustomTextView(getContext(), t4_5, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_5.setMaxLines(2);
			t_4_5.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_5.setMinLines(2);
			}
			info.addView(t_4_5);

			CustomTextView tt_46 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_transactionIdentifier)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_46.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_46.setMinLines(2);
			}
			titles.addView(tt_46);

			String t4_6 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getTransactionIdentifier());
			if (t4_6 != null && t4_6.compareTo("null") == 0) {
				t4_6 = "";
			}

			CustomTextView t_4_6 = new CustomTextView(getContext(), t4_6, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_6.setMaxLines(2);
			t_4_6.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_6.setMinLines(2);
			}
			info.addView(t_4_6);

			CustomTextView tt_47 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_serviceCode)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_47.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_47.setMinLines(2);
			}
			titles.addView(tt_47);

			String t4_7 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getServiceCode());
			if (t4_7 != null && t4_7.compareTo("null") == 0) {
				t4_7 = "";
			}

			CustomTextView t_4_7 = new CustomTextView(getContext(), t4_7, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_7.setMaxLines(2);
			t_4_7.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_7.setMinLines(2);
			}
			info.addView(t_4_7);

			CustomTextView tt_48 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_requestFlags)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_48.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_48.setMinLines(2);
			}
			titles.addView(tt_48);

			// Request flags are shown as a single text value, however the status represents them,
			// with no decoding into separate flags.
			String t4_8 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getRequestFlags());
			if (t4_8 != null && t4_8.compareTo("null") == 0) {
				t4_8 = "";
			}

			CustomTextView t_4_8 = new CustomTextView(getContext(), t4_8, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_8.setMaxLines(2);
			t_4_8.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_8.setMinLines(2);
			}
			info.addView(t_4_8);

			CustomTextView tt_49 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_resultCode)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_49.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_49.setMinLines(2);
			}
			titles.addView(tt_49);

			// Here the '+' replacement runs after String.valueOf, so the text is never null when
			// replaced. A null result code goes "null" → "null" → "", and "OK+DONE" shows as "OK
			// DONE".
			String t4_9 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getResultCode());
			t4_9 = t4_9.replaceAll("\\+", " ");
			if (t4_9 != null && t4_9.compareTo("null") == 0) {
				t4_9 = "";
			}

			CustomTextView t_4_9 = new CustomTextView(getContext(), t4_9, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_9.setMaxLines(2);
			t_4_9.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_9.setMinLines(2);
			}
			info.addView(t_4_9);

			CustomTextView tt_410 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_inhibitError)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_410.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_410.setMinLines(2);
			}
			titles.addView(tt_410);

			// The two error rows at the end of this case share the same String.valueOf and
			// "null"-to-empty handling as the rows before them.
			String t4_10 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getInhibitError());
			if (t4_10 != null && t4_10.compareTo("null") == 0) {
				t4_10 = "";
			}

			CustomTextView t_4_10 = new CustomTextView(getContext(), t4_10, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_10.setMaxLines(2);
			t_4_10.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_10.setMinLines(2);
			}

			info.addView(t_4_10);

			CustomTextView tt_411 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_creditRequestError)),
					R.color.grey_words, false, ADDITIONAL_FIELDS_LINES);
			tt_411.setMaxLines(2);
			if (!Utils.isTablet(getOwnerActivity())) {
				tt_411.setMinLines(2);
			}
			titles.addView(tt_411);

			String t4_11 = String.valueOf(((CreditCardPaymentEvent) displayedObject).getStatus().getCreditRequestError());
			if (t4_11 != null && t4_11.compareTo("null") == 0) {
				t4_11 = "";
			}

			CustomTextView t_4_11 = new CustomTextView(getContext(), t4_11, R.color.grey_read, true, ADDITIONAL_FIELDS_LINES);
			t_4_11.setMaxLines(2);
			t_4_11.setEllipsize(TextUtils.TruncateAt.END);
			if (!Utils.isTablet(getOwnerActivity())) {
				t_4_11.setMinLines(2);
			}
			info.addView(t_4_11);

			break;

		// Any other type clears nothing, so the rows from the previous tab stay in place.
		default:
			break;
		}

	}

	/**
	 * A package-private callback interface with a single method, openDetails, that takes no
	 * arguments and returns nothing.
	 */
	interface InfoDetails {
		public void openDetails();
	}

}
