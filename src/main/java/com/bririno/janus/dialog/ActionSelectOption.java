/*
 * A list row with a text label and a checkbox image that can report to a TakeInCareParamsDialog.
 * Each selection change swaps the checkbox image and, when a dialog was given, enables or disables
 * that dialog's execute button.
 */
package com.bririno.janus.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.model.Action;
import com.bririno.janus.reporting.ReportingFormElement;
import com.faac.jms.R;

import java.util.Objects;

public class ActionSelectOption extends RelativeLayout {
	Object option;
	boolean isSelected = false;
	private TakeInCareParamsDialog dialog;

	public ActionSelectOption(Context context) {
		super(context);
		init();
	}

	/**
	 * The label is set only for an Action option, so option must be assigned before init; the
	 * context-only and attribute constructors leave it blank. Rows start unselected.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = Objects.requireNonNull(inflater).inflate(R.layout.select_item, null);
		addView(item, new LayoutParams(LayoutParams.MATCH_PARENT,
				ReportingFormElement.heightPx));

		TextView text = findViewById(R.id.option);

		if (option instanceof Action) {
			text.setText(((Action) option).name);
		}

		setSelected();
	}

	private void setSelected() {
		ImageButton button = findViewById(R.id.button);

		// With a dialog attached, even the initial unselected state from init disables its execute
		// button.
		if (isSelected) {
			if (dialog != null) {
				dialog.eneableExecuteButton(true);
			}
			button.setImageResource(R.drawable.btn_checkbox_enable);
		} else {
			if (dialog != null) {
				dialog.eneableExecuteButton(false);
			}
			button.setImageResource(R.drawable.btn_checkbox_disable);
		}
	}

	public ActionSelectOption(Context context, Object option) {
		super(context);
		this.option = option;
		init();
	}

	public ActionSelectOption(Context context, Object option, TakeInCareParamsDialog dialog) {
		super(context);
		this.option = option;
		this.dialog = dialog;
		init();
	}

	public ActionSelectOption(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActionSelectOption(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Toggles the selection, while unselectItem always forces it off.
	 */
	public void click() {
		isSelected = isSelected == true ? false : true;
		setSelected();
	}

	public void unselectItem() {
		isSelected = false;
		setSelected();
	}

}
