/*
 * A text view that shows one Action's name as a centred, grey, 20-size button. When tapped, it
 * reads the server address, port and user token from the private "Preferences" store. It then
 * passes them, with the action, the owning activity and an AlarmDetailsDialog, to
 * ParkingAction.getActionParameters. setTextView and setClickListener are separate, and the
 * constructor calls neither, so callers must call both.
 */
package com.bririno.janus.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Action;
import com.faac.jms.R;

public class ActionTextView extends TextView
{
	/**
	 * The action this view displays and sends on click; it is fixed at construction.
	 */
	final Action action;
	
	public ActionTextView(Context context, Action action)
	{
		super(context);
		this.action = action;
	}
	
	public void setTextView()
	{
		this.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grey_login)));
		this.setTextSize(20);
		this.setText(action.name);
		this.setBackgroundResource(R.drawable.button);
		this.setGravity(Gravity.CENTER);
	}

    public void setClickListener(final MenuActivity activity, final AlarmDetailsDialog dialog)
    {
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                SharedPreferences shareds = view.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                String URI_SERVICE = shareds.getString("com.bririno.janus.serverUrl", "")
                        + ":" + shareds.getString("com.bririno.janus.serverPort", "");
                String token = shareds.getString("com.bririno.janus.user", "");

                ParkingAction parkingAction = new ParkingAction();
                // A new ParkingAction is created on each tap; the dialog passed to
                // setClickListener is handed on unchanged.
                parkingAction.getActionParameters(token, URI_SERVICE, activity, action, dialog);
            }
        });
    }
}
