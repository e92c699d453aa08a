/*
 * A Spinner bound to one ActionParameter. It lists every value from getAllValues, using the
 * platform's standard spinner item layouts at a fixed 250-pixel width. getActionParameter returns
 * the parameter so the choice can be read back.
 */
package com.bririno.janus.content;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bririno.janus.model.ActionParameter;

import java.util.List;

public class CustomSpinner extends Spinner {

	private final ActionParameter actionParameter;

	public CustomSpinner(Context context, ActionParameter actionParameter, int mode, Activity activity) {
		// mode is the Spinner display mode and is passed straight to the platform constructor.
		super(context,mode);
		this.actionParameter = actionParameter;

		setSpinner(activity);
	}

	/**
	 * The adapter is built on the given activity, not on the constructor's context.
	 */
	private void setSpinner(Activity activity) {
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		
		List<String> data = actionParameter.getAllValues();

		// ArrayAdapter shows each value as getAllValues renders it.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, data);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(dataAdapter);
	}

	public ActionParameter getActionParameter() {
		return actionParameter;
	}
	
	

}
