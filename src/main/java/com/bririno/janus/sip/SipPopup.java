/*
 * Runs one SIP call's modal dialog on top of the Linphone core. A single inflated sip_dialog
 * layout is switched between the ringing or dialing view, the in-call controls, a hang-up
 * confirmation and an ended or missed call summary. Views that change content re-inflate the
 * layout, while openInCallDialog only toggles visibility on the current one. Each change hands a
 * Bundle of flags to the SipDialogFragment listener. Microphone and speaker choices live in static
 * fields, so they carry across popups until a hang-up is confirmed. Timers are rebuilt from the
 * call's duration in seconds as a Chronometer base, and setChronometerText pads the shown text.
 */
package com.bririno.janus.sip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.R;

import java.util.Objects;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

import timber.log.Timber;

/**
 * A non-cancelable variant and a cancelable variant exist. Most view methods look up ids in the
 * current content view, so a layout must be inflated before they run.
 */
class SipPopup extends Dialog {

    /**
     * Static, so the mute choice is shared by every popup and outlives a dismissed dialog; the OK
     * handler of the hang-up confirmation resets it to true.
     */
    private static boolean microphoneEneabled = true;
    /**
     * Static speaker choice, re-applied to audio routing each time openInCallDialog runs, and
     * reset to false when a hang-up is confirmed.
     */
    private static boolean speakerEneabled = false;

    /**
     * Chooses whether the answer row is shown and which entry icon (in or out) marks a call that
     * is not yet streaming.
     */
    private final boolean incoming;
    /**
     * Set only by the five-argument constructor or setListener; without it the go-background
     * button does nothing.
     */
    private SipManager.Listener listener;
    /**
     * Receives the state Bundle on every view change and closes the dialog. Only openInCallDialog
     * checks it for null.
     */
    private SipDialogFragment.Listener dialogListener;
    /**
     * Replaced on every re-inflation; setContentWidth sizes whatever view it holds and skips the
     * work when it is null.
     */
    private View contentView;

    /**
     * Builds no content, so a caller must run openCallDialog or one of the missed-call methods
     * before any method that looks up views. Neither back nor an outside touch closes it.
     */
    SipPopup(Context context, SipDialogFragment.Listener dialogListener, boolean incoming) {
        super(context, R.style.myDialog);
        this.incoming = incoming;
        this.dialogListener = dialogListener;
        // The owner activity is the inflation context and feeds screen metrics and localization,
        // so the view-building methods expect an Activity here.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    SipPopup(Context context, LinphoneCall currentCall, SipDialogFragment.Listener dialogListener, boolean incoming) {
        super(context, R.style.myDialog);
        this.incoming = incoming;
        this.dialogListener = dialogListener;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        openCallDialog(currentCall);
    }

    /**
     * Unlike the others this popup can be cancelled with back. It keeps the SipManager listener so
     * the go-background and info buttons can hand the call off.
     */
    SipPopup(Context context, SipManager.Listener listener, LinphoneCall currentCall, SipDialogFragment.Listener dialogListener, boolean incoming) {
        super(context, R.style.myDialog);
        this.incoming = incoming;
        this.dialogListener = dialogListener;
        this.listener = listener;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setCancelable(true);

        openCallDialog(currentCall);
    }

    /**
     * Rebuilds the whole call view: inflate, size, localize the labels, then set icons and click
     * handlers. Hang-up leads to the confirmation through refuseCall. Answer switches to in-call
     * controls, then accepts the core's current call and starts the timer from its elapsed
     * duration.
     */
    void openCallDialog(LinphoneCall currentCall) {
        this.contentView = LayoutInflater.from(getOwnerActivity()).inflate(R.layout.sip_dialog, null);
        setContentView(contentView);
        setContentWidth();

        TextView hangUpButton = findViewById(R.id.sip_hang_up_button);
        hangUpButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.sip_hang_up)));

        TextView answerButton = findViewById(R.id.sip_answer_button);
        answerButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.sip_answer)));


        final View answerLayout = findViewById(R.id.sip_answer_call_layout);
        answerLayout.setVisibility(incoming ? View.VISIBLE : View.GONE);
        ImageView callStateIcon = findViewById(R.id.sip_call_state_icon);
        // With a null call, neither the icon nor the address is set, so the layout defaults
        // remain.
        if (currentCall != null) {
            if (currentCall.getState().equals(LinphoneCall.State.StreamsRunning)) {
                callStateIcon.setImageResource(R.drawable.btn_call_in_action);
            } else {
                if (incoming) callStateIcon.setImageResource(R.drawable.btn_call_in_entry);
                else callStateIcon.setImageResource(R.drawable.btn_call_out_entry);
            }
        }
        // Click handlers and call details are attached only while the Linphone manager exists;
        // otherwise the buttons show labels but do nothing.
        if (LinphoneManager.isInstanciated()) {
            if (currentCall != null) {
                setCallInfo(currentCall);
            }
            final View hangUpLayout = findViewById(R.id.sip_hangup_call_layout);
            hangUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseCall();
                }
            });


            answerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LinphoneManager.isInstanciated()) {
                        // Takes the core's current call at click time rather than the call passed
                        // to openCallDialog.
                        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                        try {
                            // The in-call layout is shown before acceptCall. If acceptCall throws
                            // LinphoneCoreException, the exception is only logged and the view
                            // stays switched.
                            openInCallDialog(call);
                            if (call != null) {
                                LinphoneManager.getLc().acceptCall(call);
                            }
                            ImageView callIcon = SipPopup.this.findViewById(R.id.sip_call_state_icon);
                            callIcon.setImageResource(R.drawable.btn_call_in_action);
                            if (call != null) {
                                Chronometer elapsedTime = SipPopup.this.findViewById(R.id.sip_call_time);
                                // getDuration is in seconds. A call 12 seconds old gives base =
                                // elapsedRealtime() - 12000, so the running chronometer continues
                                // from 00:12.
                                elapsedTime.setBase(SystemClock.elapsedRealtime() - (call.getDuration() * 1000));
                                elapsedTime.start();
                            }
                        } catch (LinphoneCoreException e) {
                            Timber.e(e, "error accepting call");
                        }
                    }
                }
            });
            Timber.i("current call: %s", currentCall);
        }
        // These labels belong to the confirmation layout; their click handlers are set later by
        // refuseCallWarning or the missed-call views.
        TextView okButton = contentView.findViewById(R.id.button_ok);
        okButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.button_ok)));

        TextView cancelButton = contentView.findViewById(R.id.button_cancel);
        cancelButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.cancel)));
    }

    /**
     * Worked example. A 1200x1920 portrait tablet gives width 400*2 = 800 and a minimum height of
     * min(1200,1920)*2/3 = 800. On a phone the width is replaced by screen width minus two
     * margins, for example 1080 - 2*40 = 1000, and the height is 1920*6/7 = 1645. Height is only a
     * minimum; the view still wraps its content.
     */
    private void setContentWidth() {
        if (contentView != null) {
            Point size = Utils.getScreenDimensions(getOwnerActivity());
            int width, height;
            width = size.x / 3;
            if (Utils.isPortait(getOwnerActivity())) {
                width = width * 2;
            }
            if (Utils.isTablet(getOwnerActivity())) {
                height = Math.min(size.x, size.y) * 2 / 3;
            } else {
                width = size.x - Utils.getMargin(getOwnerActivity()) * 2;
                height = size.y * 6 / 7;
            }
            contentView.setMinimumHeight(height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(params);
        }
    }

    /**
     * Tells the SipManager listener first, then closes the dialog. Neither happens when no
     * SipManager listener is set.
     */
    private void goTobackground() {
        if (listener != null) {
            listener.backgroundPopup();
            dialogListener.onCloseDialog();
        }
    }

    /**
     * Marks the dialog as waiting for hang-up confirmation, swaps in the confirmation layout and
     * keeps the timer aligned with a call that is already streaming. The SipManager node is
     * cleared even when the core is absent, so the info button will not be offered afterwards.
     */
    void refuseCall() {
        if (LinphoneManager.isInstanciated()) {
            Bundle args = new Bundle();
            args.putBoolean("com.bririno.janus.sip.SipDialogFragment.confirmEndCall", true);
            dialogListener.setBundleArguments(args);

            LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
            // The call captured here, possibly null, is the one the confirmation's OK button
            // terminates.
            refuseCallWarning(call);
            if (call != null && call.getState().equals(LinphoneCall.State.StreamsRunning)) {
                Chronometer elapsedTime = findViewById(R.id.sip_call_time);
                elapsedTime.setBase(SystemClock.elapsedRealtime() - (call.getDuration() * 1000));
                elapsedTime.start();
            }
        }
        MenuActivity.getSipManager().setNode(null);
    }

    /**
     * Cancel returns to the right view. A missing or not-yet-streaming call rebuilds the ringing
     * view through openCallDialog and clears the Bundle state. A streaming call only toggles back
     * to the in-call controls. OK ends the captured call, resets the audio choices and shows the
     * ended summary.
     */
    private void refuseCallWarning(LinphoneCall call) {
        final View mainLayout = findViewById(R.id.sip_incoming_call_layout);
        final View confirmLayout = findViewById(R.id.sip_refuse_call_layout);

        mainLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        // Both buttons are visible here, so the cancel button gets its 10 dp right margin; the
        // summary views hide OK and drop it.
        setMarginEnable(true);

        TextView warning = confirmLayout.findViewById(R.id.refuse_call_label);
        warning.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.sip_warning_hang_up)));

        TextView okButton = confirmLayout.findViewById(R.id.button_ok);
        TextView cancelButton = confirmLayout.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LinphoneManager.isInstanciated()) {
                    LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                    // A null call also takes this branch, and openCallDialog then sets neither the
                    // address nor the icon.
                    if (call == null || !call.getState().equals(LinphoneCall.State.StreamsRunning)) {
                        Bundle arguments = new Bundle();
                        dialogListener.setBundleArguments(arguments);
                        openCallDialog(call);
                    } else {
                        openInCallDialog(call);
                    }
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terminates the call captured when the confirmation opened, not whatever is
                // current at click time.
                if (LinphoneManager.isInstanciated() && call != null) {
                    LinphoneManager.getLc().terminateCall(call);
                }
                // Restores the defaults so the next call starts unmuted on the receiver.
                speakerEneabled = false;
                microphoneEneabled = true;
                Chronometer elapsedTime = findViewById(R.id.sip_call_time);
                elapsedTime.stop();
                // The ended screen takes its duration from the call itself; with no call left the
                // dialog closes.
                if (call != null) showEndedCallDialog(call, call.getDuration(), false);
                else dialogListener.onCloseDialog();
            }
        });
    }

    /**
     * Branches on call.getDuration(), not on the duration argument. A call that never connected
     * reports 0 and gets the missed view. For example, getDuration() = 0 with duration = 5 still
     * shows "missed", and the argument is ignored.
     */
    void showTerminatedCallDialog(LinphoneCall call, int duration, boolean showError) {
        Timber.i("currentCall duration: %s", call.getDuration());
        if (call.getDuration() > 0) {
            showEndedCallDialog(call, duration, showError);
        } else {
            showMissedCallDialog(call, showError);
        }
    }

    /**
     * Uses the call's own duration both for the branch and for the displayed time.
     */
    void showTerminatedCallDialog(LinphoneCall call, boolean showError) {
        showTerminatedCallDialog(call, call.getDuration(), showError);
    }

    /**
     * Stores the summary state (warning flag, error flag, duration) in the Bundle. It picks the
     * error or ended text, fills in the remote user name and reuses the summary builder with the
     * real duration so the timer shows the call's length.
     */
    private void showEndedCallDialog(LinphoneCall call, int duration, boolean showError) {
        Bundle args = new Bundle();
        args.putBoolean("com.bririno.janus.sip.SipDialogFragment.showMissedCallWarning", true);
        args.putBoolean("com.bririno.janus.sip.SipDialogFragment.showCallError", showError);
        args.putInt("com.bririno.janus.sip.SipDialogFragment.currentCallDuration", duration);

        dialogListener.setBundleArguments(args);

        String callDescription = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), showError ? Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.sip_call_error) : Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.sip_call_ended));
        // The localized text must hold one format placeholder, which receives the remote user
        // name.
        callDescription = String.format(callDescription, call.getRemoteAddress().getUserName());

        showMissedCallDialog(call, callDescription, duration);
    }

    /**
     * Stores the missed-call flag and remote user name, then builds the summary with a zero
     * duration so the timer reads 00:00.
     */
    private void showMissedCallDialog(LinphoneCall call, boolean showError) {
        Bundle args = new Bundle();
        args.putBoolean("com.bririno.janus.sip.SipDialogFragment.showMissedCall", true);
        String addressUsername = call.getRemoteAddress().getUserName();
        args.putString("com.bririno.janus.sip.SipDialogFragment.addressUsername", addressUsername);
        dialogListener.setBundleArguments(args);

        String callDescription = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), showError ? Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.sip_call_error) : Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.sip_missed_call));
        callDescription = String.format(callDescription, addressUsername);

        showMissedCallDialog(call, callDescription, 0);
    }

    /**
     * Re-inflates, so every earlier click handler and running chronometer is dropped. Only the
     * cancel button stays visible, and it closes the dialog. The chronometer is never started, so
     * it shows a fixed time: duration 75 sets base = now - 75000 and the text 01:15.
     */
    private void showMissedCallDialog(final LinphoneCall call, String incomingCallDescription, int duration) {
        this.contentView = LayoutInflater.from(getOwnerActivity()).inflate(R.layout.sip_dialog, null);
        setContentView(contentView);
        setContentWidth();
        // Also installs the padding tick listener and a base from getDuration, which the base set
        // below then overrides.
        setCallInfo(call);
        setMarginEnable(false);
        final View mainLayout = findViewById(R.id.sip_incoming_call_layout);
        final View confirmLayout = findViewById(R.id.sip_refuse_call_layout);

        mainLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);

        TextView warning = findViewById(R.id.refuse_call_label);
        warning.setText(incomingCallDescription);
        TextView callButton = findViewById(R.id.button_ok);
        // button_ok is hidden and button_cancel becomes the single close button.
        callButton.setVisibility(View.GONE);
        TextView okButton = findViewById(R.id.button_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogListener.onCloseDialog();
            }
        });
        Chronometer elapsedTime = findViewById(R.id.sip_call_time);
        elapsedTime.setBase(SystemClock.elapsedRealtime() - (duration * 1000));
        setChronometerText(elapsedTime);

        callButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.button_ok)));

        okButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.cancel)));
    }

    /**
     * Summary for a missed call when no LinphoneCall object is at hand. The address and refuse
     * icon are set directly, and the timer is fixed at 00:00.
     */
    void showMissedCallDialog(final String addressUsername) {
        Bundle args = new Bundle();
        args.putBoolean("com.bririno.janus.sip.SipDialogFragment.showMissedCall", true);
        args.putString("com.bririno.janus.sip.SipDialogFragment.addressUsername", addressUsername);
        dialogListener.setBundleArguments(args);

        // The Bundle is handed over before the view exists, so the listener gets the state even if
        // inflation or localization then fails.
        this.contentView = LayoutInflater.from(getOwnerActivity()).inflate(R.layout.sip_dialog, null);
        String incomingCallDescription = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.sip_missed_call));
        incomingCallDescription = String.format(incomingCallDescription, addressUsername);
        setContentView(contentView);
        setContentWidth();
        final TextView callAddress = findViewById(R.id.call_remote_address);
        callAddress.setText(addressUsername);
        //set icon
        final ImageView callStateIcon = findViewById(R.id.sip_call_state_icon);
        callStateIcon.setImageResource(R.drawable.btn_call_refuse);

        Chronometer elapsedTime = findViewById(R.id.sip_call_time);
        elapsedTime.setText("00:00");
        setChronometerText(elapsedTime);
        setMarginEnable(false);
        final View mainLayout = findViewById(R.id.sip_incoming_call_layout);
        final View confirmLayout = findViewById(R.id.sip_refuse_call_layout);

        mainLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);

        TextView warning = findViewById(R.id.refuse_call_label);
        warning.setText(incomingCallDescription);
        TextView callButton = findViewById(R.id.button_ok);
        callButton.setVisibility(View.GONE);
        TextView okButton = findViewById(R.id.button_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogListener.onCloseDialog();
            }
        });

        callButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.button_ok)));

        okButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.cancel)));
    }

    /**
     * The icon follows the call state: ended or released shows refuse, streaming shows in-action,
     * otherwise the direction picks the entry icon. The tick listener re-pads the text on every
     * tick once the chronometer runs.
     */
    private void setCallInfo(LinphoneCall currentCall) {
        //set address
        String addressUsername = currentCall.getRemoteAddress().getUserName();
        final TextView callAddress = findViewById(R.id.call_remote_address);
        callAddress.setText(addressUsername);
        //set icon
        final ImageView callStateIcon = findViewById(R.id.sip_call_state_icon);
        if (currentCall.getState().equals(LinphoneCall.State.CallEnd) || currentCall.getState().equals(LinphoneCall.State.CallReleased)) {
            callStateIcon.setImageResource(R.drawable.btn_call_refuse);
        } else if (currentCall.getState().equals(LinphoneCall.State.StreamsRunning)) {
            callStateIcon.setImageResource(R.drawable.btn_call_in_action);
        } else {
            if (incoming) callStateIcon.setImageResource(R.drawable.btn_call_in_entry);
            else callStateIcon.setImageResource(R.drawable.btn_call_out_entry);
        }
        //set chronometer text
        Chronometer elapsedTime = findViewById(R.id.sip_call_time);
        elapsedTime.setText("00:00");
        elapsedTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                setChronometerText(chronometer);

            }
        });
        // Sets the base without starting the chronometer; openInCallDialog or the answer handler
        // starts it later.
        elapsedTime.setBase(SystemClock.elapsedRealtime() - (currentCall.getDuration() * 1000));
        setChronometerText(elapsedTime);
    }

    /**
     * Works on the current layout without re-inflating, so the address, icon and timer base set
     * earlier are kept. It starts the chronometer from its existing base and shows the mute state
     * stored in the static field. It re-applies the speaker choice, wires the toggles and adds the
     * info button when a node is set.
     */
    void openInCallDialog(final LinphoneCall call) {
        Chronometer elapsedTime = findViewById(R.id.sip_call_time);
        // Counts from whatever base is set. showCallConnected sets a new base afterwards, so the
        // running timer jumps to the call's real length.
        elapsedTime.start();

        final View refuseLayout = findViewById(R.id.sip_refuse_call_layout);
        refuseLayout.setVisibility(View.GONE);
        final View mainLayout = findViewById(R.id.sip_incoming_call_layout);
        mainLayout.setVisibility(View.VISIBLE);
        final View answerLayout = findViewById(R.id.sip_answer_call_layout);
        answerLayout.setVisibility(View.GONE);

        LinearLayout updatingLayout = findViewById(R.id.sip_updating_call_layout);
        updatingLayout.setVisibility(View.VISIBLE);
        final ImageView michrophone = updatingLayout.findViewById(R.id.sip_microphone_icon);
        if (microphoneEneabled)
            michrophone.setImageResource(R.drawable.btn_microphone_active);
        else
            michrophone.setImageResource(R.drawable.btn_microphone_mute);

        final ImageView goBackground = updatingLayout.findViewById(R.id.sip_go_background_icon);
        goBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTobackground();
            }
        });

        final ImageView speakerIcon = updatingLayout.findViewById(R.id.sip_speaker_icon);
        // Re-applies the static speaker choice to audio routing every time the controls are shown,
        // not only when the icon is clicked.
        eneableSpeaker(speakerEneabled);
        Timber.i(" eneable speaker: %s", speakerEneabled);
        michrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinphoneCore lc = LinphoneManager.getLc();
                // The core's mute flag is the inverse of microphoneEneabled: enabled means
                // muteMic(false).
                microphoneEneabled = !microphoneEneabled;
                if (microphoneEneabled) {
                    lc.muteMic(false);
                    michrophone.setImageResource(R.drawable.btn_microphone_active);
                } else {
                    lc.muteMic(true);
                    michrophone.setImageResource(R.drawable.btn_microphone_mute);
                }
            }
        });

        speakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakerEneabled = !speakerEneabled;
                eneableSpeaker(speakerEneabled);
            }
        });

        final SipManager sipManager = MenuActivity.getSipManager();
        View infoLayout = findViewById(R.id.sip_info_icon);
        // The info slot needs a node on the SipManager and a passing Utils.isNewVersion check. The
        // weight sum of 4 instead of 3 gives the extra icon its share of the row.
        if (sipManager.getNode() != null && Utils.isNewVersion(getContext(), "1.0.34.100")) {
            updatingLayout.setWeightSum(4);
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goTobackground();
                    // The popup is closed first. The cast requires the owner to be a MenuActivity.
                    Fragment fragment = Utils.getCurrentFragment((MenuActivity) Objects.requireNonNull(getOwnerActivity()));
                    int footerIcon = R.drawable.icon_monitor_over;
                    OnClickTile.TileFunction tileFunction = OnClickTile.TileFunction.MONITORING;
                    // When the screen behind is a parking node detail, its tile function and
                    // footer icon are reused; otherwise the monitoring defaults apply.
                    if (fragment instanceof ParkingNodeDetails) {
                        ParkingNodeDetails nodeDetails = (ParkingNodeDetails) fragment;
                        tileFunction = nodeDetails.getTileFunction();
                        footerIcon = nodeDetails.getFooterIconHover();
                    }
                    new OccupancyUtils().openNodeDetails(sipManager.getNode(), getOwnerActivity(), 0, tileFunction, footerIcon, false);
                }
            });
            updatingLayout.invalidate();
        } else {
            updatingLayout.setWeightSum(3);
            infoLayout.setVisibility(View.GONE);
        }
        // The streaming flag is set last, after the in-call controls are fully wired.
        Bundle args = new Bundle();
        args.putBoolean("com.bririno.janus.sip.SipDialogFragment.streamingCall", true);
        if (dialogListener != null) {
            dialogListener.setBundleArguments(args);
        }
    }

    /**
     * Routes audio and sets the core's speaker flag to match, then updates the icon. Any
     * exception, including a missing manager or icon, is only logged, which can leave routing,
     * flag and icon out of step.
     */
    private void eneableSpeaker(boolean enabled) {
        try {
            ImageView speakerIcon = findViewById(R.id.sip_speaker_icon);

            if (enabled) {
                LinphoneManager.getInstance().routeAudioToSpeaker();
                speakerIcon.setImageResource(R.drawable.btn_speaker_active);
                LinphoneManager.getLc().enableSpeaker(true);

            } else {
                LinphoneManager.getInstance().routeAudioToReceiver();
                LinphoneManager.getLc().enableSpeaker(false);
                speakerIcon.setImageResource(R.drawable.btn_speaker_mute);

            }
        } catch (Exception e) {
            Timber.e("error eneabling/disabling speaker");
        }
    }

    /**
     * Pads one leading zero when the text is 4 characters ("5:07" becomes "05:07") or 7 characters
     * ("1:02:03" becomes "01:02:03"). Other lengths are left as they are.
     */
    @SuppressLint("SetTextI18n")
    static void setChronometerText(Chronometer chronometer) {
        CharSequence timer = chronometer.getText();
        if (timer.length() == 4) {
            chronometer.setText("0" + timer);
        } else if (timer.length() == 7) {
            chronometer.setText("0" + timer);
        }
    }

    /**
     * The cast assumes the cancel button sits in a LinearLayout. The margin is 10 dp converted to
     * pixels when enabled and 0 otherwise.
     */
    private void setMarginEnable(boolean enable) {
        View cancelButton = findViewById(R.id.button_cancel);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        int margin = (int) Utils.convertDpToPixels(getContext(), 10);
        params.rightMargin = !enable ? 0 : margin;
        cancelButton.setLayoutParams(params);
    }


    /**
     * Replaces the SipManager listener used by the go-background and info buttons.
     */
    public void setListener(SipManager.Listener sipManagerListener) {
        this.listener = sipManagerListener;
    }

    /**
     * Replaces the target of Bundle updates and close requests.
     */
    public void setDialogListener(SipDialogFragment.Listener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Switches an existing view to the connected state without re-inflating. The base is set after
     * openInCallDialog has started the chronometer, so the running timer shows the call's true
     * elapsed time.
     */
    void showCallConnected(LinphoneCall call) {
        final View answerLayout = findViewById(R.id.sip_answer_call_layout);
        answerLayout.setVisibility(View.GONE);
        openInCallDialog(call);
        ImageView callIcon = findViewById(R.id.sip_call_state_icon);
        callIcon.setImageResource(R.drawable.btn_call_in_action);
        Chronometer elapsedTime = findViewById(R.id.sip_call_time);

        elapsedTime.setBase(SystemClock.elapsedRealtime() - (call.getDuration() * 1000));
    }
}
