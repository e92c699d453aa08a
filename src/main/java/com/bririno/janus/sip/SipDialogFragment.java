/*
 * Hosts a SipPopup dialog in a retained, non-cancelable DialogFragment and picks which popup
 * screen to show from boolean flags in a Bundle. setCallListener and setIncoming feed fields that
 * onCreateDialog passes to the SipPopup constructors, so they are meant to be set before the
 * dialog is created. Arguments come from getArguments at first, then the field keeps them across
 * recreation and SipPopup can replace them through the inner Listener. The public show and open
 * methods forward to the current sipPopup and rely on onCreateDialog having built it.
 */
package com.bririno.janus.sip;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import org.linphone.core.LinphoneCall;

import timber.log.Timber;

public class SipDialogFragment extends DialogFragment {
	private static final String TAG = SipDialogFragment.class.getSimpleName();

	private SipPopup sipPopup;
	private Bundle arguments;
	private LinphoneCall currentCall;
	private boolean incoming;


	public interface Listener {
		void onCloseDialog();

		void setBundleArguments(Bundle args);
	}


	private SipManager.Listener listener;


	public static final String SIP_MISSED_CALL = "com.bririno.janus.sip.SipDialogFragment.showMissedCall";
	public static final String SIP_MISSED_CALL_WARNING = "com.bririno.janus.sip.SipDialogFragment.showMissedCallWarning";
	public static final String SIP_CALL_ERROR = "com.bririno.janus.sip.SipDialogFragment.showCallError";
	public static final String SIP_END_CALL_CONFIRM = "com.bririno.janus.sip.SipDialogFragment.confirmEndCall";
	public static final String SIP_CALL_DURATION = "com.bririno.janus.sip.SipDialogFragment.currentCallDuration";
	public static final String SIP_ADDRESS_USERNAME = "com.bririno.janus.sip.SipDialogFragment.addressUsername";
	public static final String SIP_STREAMING_CALL = "com.bririno.janus.sip.SipDialogFragment.streamingCall";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the instance, with its call, listener, arguments and popup, across configuration
		// changes; not cancelable, so back and outside taps do not dismiss it.
		setRetainInstance(true);
		setCancelable(false);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		boolean open_dialog = true;

		Timber.i("on create dialog, arguments: %s", arguments);

		// Falls back to getArguments only when the field is empty, so a bundle set later by
		// SipPopup or by showCallDialog wins on recreation.
		if (arguments == null) {
			arguments = getArguments();
		}

		// This local Listener shadows the SipManager.Listener field, which is why that field is
		// written as this.listener below.
		Listener listener = new Listener() {
			@Override
			public void onCloseDialog() {
				dismiss();
			}

			@Override
			public void setBundleArguments(Bundle args) {
				SipDialogFragment.this.arguments = args;
			}
		};

		Timber.i("arguments: %s", arguments);
		// Flags are tested in order and the first true one wins; with both SIP_MISSED_CALL and
		// SIP_END_CALL_CONFIRM true, only the missed-call screen opens.
		if (arguments != null) {
			boolean missedCall = arguments.getBoolean(SIP_MISSED_CALL, false);
			boolean missedCallWarning = arguments.getBoolean(SIP_MISSED_CALL_WARNING, false);
			boolean callError = arguments.getBoolean(SIP_CALL_ERROR, false);
			boolean confirmEndCall = arguments.getBoolean(SIP_END_CALL_CONFIRM, false);

			if (missedCall) {
				String username = arguments.getString(SIP_ADDRESS_USERNAME, "");
				sipPopup = new SipPopup(getActivity(), listener, incoming);
				sipPopup.showMissedCallDialog(username);
				open_dialog = false;
			} else if (missedCallWarning) {
				sipPopup = new SipPopup(getActivity(), currentCall, listener, incoming);
				showTerminateCallDialog(currentCall, callError);
				open_dialog = false;
			} else if (confirmEndCall) {
				sipPopup = new SipPopup(getActivity(), this.listener, currentCall, listener, incoming);
				sipPopup.refuseCall();
				open_dialog = false;
			}
		}

		// Default path when no flag matched: the in-call screen for a streaming call, else the
		// call screen.
		if (open_dialog) {
			sipPopup = new SipPopup(getActivity(), this.listener, currentCall, listener, incoming);
			if (arguments != null) {
				boolean streamingCall = arguments.getBoolean(SIP_STREAMING_CALL, false);
				if (streamingCall) {
					sipPopup.openInCallDialog(currentCall);
					open_dialog = false;
				}
			}
			if (open_dialog) {
				showCallDialog(currentCall);
			}
		}
		return sipPopup;
	}

	public void setCallListener(SipManager.Listener listener, LinphoneCall call) {
		setListener(listener);
		setCurrentCall(call);
	}

	@Override
	public void onDestroyView() {
		// Removing the dismiss listener before the retained fragment's view is torn down stops a
		// configuration change from dismissing the dialog.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}

		super.onDestroyView();
	}

	public void showMissedCall(String username) {
		Timber.i("dialog fragment open missed call popup");
		sipPopup.showMissedCallDialog(username);
	}

	public void showCallDialog(LinphoneCall currentCall) {
		// An empty bundle clears all flags, so a recreated dialog comes back on the default call
		// screen.
		arguments = new Bundle();
		sipPopup.openCallDialog(currentCall);
	}

	private void setListener(SipManager.Listener listener) {
		this.listener = listener;
	}

	public void setCurrentCall(LinphoneCall currentCall) {
		this.currentCall = currentCall;
	}

	public void showTerminateCallDialog(LinphoneCall currentCall, boolean showError) {
		// -1 marks a missing duration, picking the overload without one; a stored 65 is passed
		// through as the duration.
		int callDuration = -1;
		if (arguments != null) {
			callDuration = arguments.getInt(SIP_CALL_DURATION, -1);
		}
		if (callDuration != -1) {
			sipPopup.showTerminatedCallDialog(currentCall, callDuration, showError);
		} else {
			sipPopup.showTerminatedCallDialog(currentCall, showError);
		}
	}

	public void openInCallDialog(LinphoneCall currentCall) {
		sipPopup.openInCallDialog(currentCall);
	}

	/**
	 * False before onCreateDialog has built the popup.
	 */
	public boolean isDialogShowing() {
		return sipPopup != null && sipPopup.isShowing();
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public void callConnected(LinphoneCall remoteCall) {
		sipPopup.showCallConnected(remoteCall);
	}
}
