package com.bririno.janus.sip;

import android.content.Context;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.DialogYesNo;
import com.bririno.janus.model.SipProperties;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.R;

import org.linphone.core.LinphoneCore;

public class SIPTurnOnOffDialog extends DialogYesNo{

	public SIPTurnOnOffDialog(Context context) {
		// The empty message is replaced below by one of four texts, picked from the SIP setting,
		// the registration state and whether a call is active.
		super(context, R.style.myDialog, null, LocalizationManager.getLocalizedValue(context, "generic.info"));
		((TextViewCustom)noButton).setText(LocalizationManager.getLocalizedValue(getContext(), "generic.close"));
		// Close only dismisses. In the two warning branches the yes button is hidden, so the user can
		// only close.
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		SipProperties sipProperties = SipManager.getProperties(context);
		// Read even when SIP is disabled, but used only when it is enabled.
		LinphoneCore.RegistrationState currentRegistrationState = MenuActivity.getSipManager().getRegistrationState();
		if(sipProperties != null && sipProperties.sipEnabled){
			if(currentRegistrationState == LinphoneCore.RegistrationState.RegistrationOk){
				// While registered with a call in progress, disconnecting is refused and only the
				// warning is shown.
				if(LinphoneManager.getLc().isIncall())
				{
					// getResourceName returns the full "package:type/entry" name, and that full
					// name is the lookup key, not the string's text.
					setMessage(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.sip_warningCalling)));
					 hideButtonOk();
				}
				else{
					setMessage(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.sip_askForDisconnection)));

					findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Disabling is offered only when registered and idle.
							MenuActivity.getSipManager().setEnabled(false);
							dismiss();
						}
					});
				}

			}
			else{
				// Any state other than RegistrationOk counts as not connected, so this branch also
				// covers failed and in-progress registrations.
				setMessage(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.sip_askForConnection)));
				findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MenuActivity.getSipManager().setEnabled(true);
						dismiss();
					}
				});
			}
		}
		else{
			setMessage(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.sip_warningDisabled)));
			 hideButtonOk();
		}
	}

	/**
	 * Construct a new Dialog object with the given theme.
	 *
	 * @param context The activity context in which this dialog is being created
	 * @param theme   The theme id to be applied to this dialog
	 */
	public SIPTurnOnOffDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Construct a new Dialog object with a title and a message.
	 *
	 * @param context The activity context in which this dialog is being created
	 * @param theme   The theme id to be applied to this dialog
	 * @param title   The string for the title
	 * @param msg     The string for the message
	 */
	public SIPTurnOnOffDialog(Context context, int theme, String title, String msg) {
		super(context, theme, title, msg);
	}
}
