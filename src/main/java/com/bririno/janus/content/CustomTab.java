/*
 * A single-line, centred tab label for one JournalCashierTab type, used by CustomTabHost. The
 * constructor styles the text and picks a localized label by type. setSelected switches between a
 * grey background with white text and the reverse. The index field records the tab's position,
 * which the host sets.
 */
package com.bririno.janus.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.model.JournalCashierTab;
import com.faac.jms.R;

public class CustomTab extends TextViewCustom {

	final JournalCashierTab type;
	/**
	 * Stays 0 until the host assigns the tab's position in the header.
	 */
	private int index = 0;

	public CustomTab(Context context, JournalCashierTab type) {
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
		// A type with no case here keeps the empty label.
		switch (type) {

		case BILLS:
			// Localized values are looked up by the full resource name of the string id.
			label = LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.journal_bills));
			break;

		case AMMOUNTS:
			label = LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.journal_amounts));
			break;

		case HOPPERS:
			label = LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.journal_type_hopper));
			break;

		case MIXED_COINS:
			label = LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.journal_mixedcoins));
			break;

		}

		setText(label);

	}

	/**
	 * Only the colours change here; the host calls this for the clicked tab and with false for
	 * every other one.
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

	public JournalCashierTab getType() {
		return type;
	}

}
