/*
 * An EditText bound to one ActionParameter. The constructor applies a fixed 250-pixel width, grey
 * 20sp text and a custom background. It prefills the first parameter value when that value has a
 * name. Input is limited to numbers for INTEGER parameters and to text otherwise.
 * getActionParameter lets the caller read the parameter back alongside the entered text.
 */
package com.bririno.janus.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bririno.janus.model.ActionParameter;
import com.bririno.janus.model.ActionParameterType;
import com.bririno.janus.model.ActionParameterValue;
import com.faac.jms.R;

public class CustomEditText extends EditText{

	private final ActionParameter actionParameter;


	public CustomEditText(Context context, ActionParameter actionParameter) {
		super(context);
		this.actionParameter = actionParameter;

		setEditText();
	}



	private void setEditText() {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		setTextSize(20.0f);
		setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grey_login)));
		setBackgroundResource(R.drawable.edit_text);

		// Only the first value is used; a null or empty values list leaves the field blank.
		if(actionParameter.values != null && actionParameter.values.size()>0){

			ActionParameterValue parameterValue = actionParameter.values.get(0);
			if (parameterValue.name !=null && !parameterValue.name.isEmpty())
				setText(""+ parameterValue.value.toString());

			
			
			
		}
				
		
		
		if(actionParameter.parameterType.equals(ActionParameterType.INTEGER))
			setInputType(InputType.TYPE_CLASS_NUMBER);
		else
			setInputType(InputType.TYPE_CLASS_TEXT);
		
		
	}

	public ActionParameter getActionParameter() {
		return actionParameter;
	}
	
	

}
