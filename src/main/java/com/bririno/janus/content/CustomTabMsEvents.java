/*
 * A single-line, centred tab label for one event type, used by CustomTabMsEvents hosts. The
 * constructor styles the text with a custom font and picks a localized label by type. setSelected
 * swaps the colours, and the host assigns the index that matches the tab's position in its header.
 */
package com.bririno.janus.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.model.MsEventType;
import com.faac.jms.R;

public class CustomTabMsEvents extends TextViewCustom {

	/**
	 * Package-private, so classes in this package can read it directly as well as through getType.
	 */
	final MsEventType type;
	private int index = 0;

	public CustomTabMsEvents(Context context, MsEventType type) {
		super(context);

		this.type = type;

		init();
	}

	private void init() {

		setTextAppearance(getContext(), R.style.myTextView);
		setCustomFont(getContext(), "fonts/opensans-regular.ttf");

		setGravity(Gravity.CENTER);
		setPadding(10, 10, 10, 10);
		setMaxLines(1);
		setEllipsize(TextUtils.TruncateAt.END);

		String label = "";
		// Each label key is the full resource name of its string id, resolved through
		// LocalizationManager; an unhandled type keeps the empty label.
		switch (type) {

		case PLATE_READ:
			label = LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_plateRead_tab));
			break;

		case TRACK_DATA:
			label = LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_trackData_tab));
			break;

		case TRANSACTION_DATA:
			label = LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_transactionData_tab));
			break;
		case CREDIT_CARD_PAYMENT:
			label = LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.msEvent_creditCardPayment_tab));
			break;

		}

		setText(label);

	}

	/**
	 * A selected tab gets a grey background with white text and the others get the reverse; only
	 * the colours change.
	 */
	@Override
	public void setSelected(boolean selected) {

		if (selected) {
			this.setBackgroundColor(getContext().getResources().getColor(R.color.grey_words));
			this.setTextColor(getContext().getResources().getColorStateList(R.color.white));
		} else {
			this.setBackgroundColor(getContext().getResources().getColor(R.color.white));
			this.setTextColor(getContext().getResources().getColorStateList(R.color.grey_words));
		}

	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public MsEventType getType() {
		return type;
	}
	
	

}
