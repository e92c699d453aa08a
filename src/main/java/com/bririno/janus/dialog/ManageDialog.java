/*
 * Static helpers that build a dialog as an anonymous subclass, show it and return it already
 * visible. Each subclass sets what the close button and the back key do. Plain message dialogs
 * ignore the back key, so only the close button dismisses them. The session-expired and
 * generic-error dialogs send the back key to their close handler, and the detail dialogs just
 * dismiss on back. The detail helpers cast the given Activity to MenuActivity, so they only work
 * when called from that activity.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.login.LoginActivity;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.AlarmDetail;
import com.bririno.janus.model.Message;
import com.faac.jms.R;

import java.util.List;

import timber.log.Timber;

public class ManageDialog {

	/**
	 * Passes goBack as false, so closing the dialog only dismisses it.
	 */
	public static Dialog openDialog(String message, Context context){
		return openDialog(message, context, false);
	}
	
	public static Dialog openDialog(String message, final Context context, final boolean goBack ){
        GenericDialog dialog = new GenericDialog(context, message){

			@Override
			public void onClickCloseDialog() {
				dismiss();
				// goBack only has an effect when the context is an Activity; any other Context
				// just dismisses. The dialog is dismissed first, then the activity underneath
				// handles back as if the key had been pressed.
				if (goBack && context instanceof Activity) {
					((Activity)context).onBackPressed();
				}
				
			}

			// The empty override makes the back key do nothing, so the user has to press close.
			@Override
			public void onBackPressed() {
				// override to avoid going back
			}
        	
        };
        dialog.show();
        return dialog;
    }

    public static GenericDialog openDialog(String title, String message, final Activity activity){
        // The title is written into the view with id R.id.dialog_title after the dialog is built
        // and before show(), so the inflated layout must contain that view.
        GenericDialog dialog = new GenericDialog(activity, message){

            @Override
            public void onClickCloseDialog() {
                dismiss();
            }

            @Override
            public void onBackPressed() {
                // override to avoid going back
            }
        };
        ((TextView)dialog.findViewById(R.id.dialog_title)).setText(title);
        dialog.show();
        return dialog;
    }
	
	public static Dialog openDialogSessionExpired(String message, final Activity activity){
		GenericDialog dialog = new GenericDialog(activity, message){

			@Override
			protected void onClickCloseDialog() {
				// Closing opens LoginActivity and finishes the current activity, so the user
				// cannot navigate back into the expired session. If that fails, the dialog is
				// still dismissed and the exception is logged.
				try {
					dismiss();
					Intent intentMain = new Intent(activity , LoginActivity.class);
					activity.startActivity(intentMain);
					activity.finish();
				} catch (Exception e) {
                    dismiss();
					Timber.e(e);
				}
			}

			@Override
			public void onBackPressed() {
				// The back key does the same thing as the close button.
				onClickCloseDialog();
			}
        	
        };
        dialog.show();
        return dialog;
		
	}

	public static MsEventDetailsDialog openMsEventDetailsDialog(List<Object> ticketDetails, final Activity activity) {
		// The cast throws ClassCastException unless the activity is a MenuActivity.
		MsEventDetailsDialog dialog = new MsEventDetailsDialog((MenuActivity) activity, ticketDetails) {
			@Override
			public void onBackPressed() {
				dismiss();
			}
		};
		dialog.show();
		return dialog;
	}

	public static AlarmDetailsDialog openAlarmDetailsDialog(AlarmDetail alarmDetail, final Activity activity, String virtualParkingId, String deviceId, Message messageSelected) {
		// Only alarmDetail.actions is passed on, so alarmDetail must not be null.
		AlarmDetailsDialog dialog = new AlarmDetailsDialog((MenuActivity) activity, alarmDetail.actions, virtualParkingId, deviceId, messageSelected) {
			@Override
			public void onBackPressed() {
				dismiss();
			}
		};
		dialog.show();
		return dialog;
	}


	public static TakeInCareParamsDialog openReasonTakeIncareDialog(final Activity activity, String messageId, AlarmDetailsDialog parentDialog) {
		// Properties are loaded before the title is localized; the overload below skips this step.
		Data.loadProperties(activity);
		String localizedTitle = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care));
		TakeInCareParamsDialog takeInCareParamsDialog = new TakeInCareParamsDialog(activity,  messageId, parentDialog, localizedTitle);
		takeInCareParamsDialog.show();
		return takeInCareParamsDialog;
	}

	public static TakeInCareParamsDialog openReasonTakeIncareDialog(final Activity activity, String messageId, AlarmDetailsDialog parentDialog, List<Action> actionsList) {

		String localizedTitle = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care));
		TakeInCareParamsDialog takeInCareParamsDialog = new TakeInCareParamsDialog(activity, messageId, parentDialog, localizedTitle, actionsList);
		takeInCareParamsDialog.show();
		return takeInCareParamsDialog;
	}

	public static GenericDialog  openGenericErrorDialog( final Activity activity) {
		// Both strings are localized: one is looked up by the resource name of a string id, the
		// other by the literal key "generic.error".
		String genericMsgSomeErr = LocalizationManager.getLocalizedValue( activity, activity.getResources().getResourceName(R.string.generic_message_some_err));
		String genericErr = LocalizationManager.getLocalizedValue(activity, "generic.error");
		GenericDialog dialog = new GenericDialog(activity, genericMsgSomeErr,  genericErr) {

			@Override
			protected void onClickCloseDialog() {
				dismiss();
			}

			@Override
			public void onBackPressed() {
				onClickCloseDialog();
			}
		};
		dialog.show();
		return dialog;
	}



}
