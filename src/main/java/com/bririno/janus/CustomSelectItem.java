/*
 * Builds one selectable option row in a report form: it inflates the row layout, shows the
 * option's label and draws a checkbox-style icon for single-select types or a line-style icon for
 * any other type. click and unselectItem write the selection straight into the option object and
 * redraw, so the option itself holds the state.
 */
package com.bririno.janus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.model.ReportTemplateParameterOption;
import com.bririno.janus.model.ReportTemplateParameterType;
import com.bririno.janus.reporting.ReportingFormElement;
import com.faac.jms.R;

import java.util.Objects;

public class CustomSelectItem extends RelativeLayout {

	private ReportTemplateParameterType type;

	public ReportTemplateParameterOption option;
	
	public CustomSelectItem(Context context) {
		super(context);
		init();
	}

	public CustomSelectItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		LayoutInflater vi;
		View v;
		vi = Objects.requireNonNull((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		v = vi.inflate(R.layout.select_item, null);
		// Row height comes from ReportingFormElement.heightPx; the layout is inflated with a null
		// root, so these params are the only ones applied.
		addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ReportingFormElement.heightPx));
		((TextView)findViewById(R.id.option)).setText(option.label);
		setSelected();
	}

	/**
	 * type and option are assigned before init because init and setSelected read both.
	 */
	public CustomSelectItem(Context context, ReportTemplateParameterOption option, ReportTemplateParameterType type) {
		super(context);
		this.type = type;
		this.option = option;
		init();
	}

	private void setSelected() {
		ImageButton img = (ImageButton)findViewById(R.id.button);
		if(type.equals(ReportTemplateParameterType.SINGLE_SELECT) || type.equals(ReportTemplateParameterType.SINGLE_SELECT_RADIO)) {
			if(option.isSelected) {
				img.setImageResource(R.drawable.btn_checkbox_enable_blue);
			}
			else {
				img.setImageResource(R.drawable.btn_checkbox_disable);
			}
		}else {
			if(option.isSelected) {
				img.setImageResource(R.drawable.report_line_enable_blue);
			}
			else {
				img.setImageResource(R.drawable.report_line_disable);
			}
		}
	}

	/**
	 * Flips the stored flag, so a selected option becomes unselected and the reverse, then redraws
	 * the icon to match.
	 */
	public void click() {
		option.isSelected = !option.isSelected;
		setSelected();
	}

	/**
	 * Forces the option off whatever its current state, unlike click, which flips it.
	 */
	public void unselectItem() {
		option.isSelected = false;
		setSelected();	
	}

}
