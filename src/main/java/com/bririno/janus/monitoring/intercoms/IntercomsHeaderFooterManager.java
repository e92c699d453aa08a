/*
 * Builds the footer for the intercom details screen and keeps its single call button enabled only
 * when a SIP call is possible. setFooter inflates the call row and wires its click to the
 * listener's onOkClick. It then registers a receiver for the SIP status-changed broadcast on the
 * button's context and sets the button's state at once. Each later broadcast re-runs the same
 * check. unregisterReceivers relies on the button view that setFooter stores, so it must run after
 * setFooter.
 */
package com.bririno.janus.monitoring.intercoms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.settings.SettingsHeaderFooterManager;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.R;

import org.linphone.core.LinphoneCore;

import timber.log.Timber;

public class IntercomsHeaderFooterManager extends SettingsHeaderFooterManager {

    private View viewButtonCall;

    public IntercomsHeaderFooterManager(Context ctx, String headerTitle) {
        super(ctx, headerTitle);
    }

    public IntercomsHeaderFooterManager(Context ctx, Listener listener) {
        super(ctx, listener);
    }

    public IntercomsHeaderFooterManager(Context ctx, String headerTitle, Listener listener) {
        super(ctx, headerTitle, listener);
    }

    @Override
    protected void setFooter(Context ctx, final Listener listener) {
        // The footer uses RelativeLayout params pinned to the parent's bottom, so it is laid out
        // as intended only inside a RelativeLayout.
        footer = new LinearLayout(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.setLayoutParams(params);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setBackgroundColor(ctx.getResources().getColor(R.color.occupancy_container));
        footer.setDividerDrawable(ctx.getResources().getDrawable(R.drawable.divider_form));
        footer.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);

        View view = LayoutInflater.from(ctx).inflate(R.layout.call_row, null);
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(paramsButton);

        TextViewCustom button = (TextViewCustom) view.findViewById(R.id.call_button);
        button.setText(LocalizationManager.getLocalizedValue(ctx, ctx.getResources().getResourceName(R.string.sip_call)));

        // This id lets sibling views anchor themselves above the footer; NodeManager places its
        // content ABOVE it.
        footer.setId(R.id.settings_footer);
        viewButtonCall = view;
        footer.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOkClick();
            }
        });

        // The receiver is registered on the button view's context, and unregisterReceivers uses
        // that same context. The immediate setupCallButton call sets the right state without
        // waiting for the first broadcast.
        viewButtonCall.getContext().registerReceiver(receiver,
                new IntentFilter("com.bririno.janus.sip.ACTION_SIP_STATUS_CHANGED"));
        setupCallButton();
    }

    /**
     * Every matching broadcast re-runs the enable check; the intent's extras are never read.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupCallButton();
        }
    };

    public void unregisterReceivers() {
        // This throws if setFooter has not run (viewButtonCall is null) or if the receiver is no
        // longer registered, for example on a second call.
        viewButtonCall.getContext().unregisterReceiver(receiver);
    }

    /**
     * The button is enabled only when SIP registration is RegistrationOk and no call is in
     * progress. For example, registered but in a call gives enabled false, and the background is
     * drawn at alpha 153 of 255.
     */
    private void setupCallButton() {
        // This guards calls made before the call row has been inflated.
        if (viewButtonCall == null) {
            return;
        }
        boolean registered = MenuActivity.getSipManager().getRegistrationState() == LinphoneCore.RegistrationState.RegistrationOk;
        boolean isInCall = LinphoneManager.getLc().isIncall();
        boolean enabled = registered && !isInCall;
        Timber.d("ENABLED = %s", enabled);

        viewButtonCall.setEnabled(enabled);
        viewButtonCall.setClickable(enabled);
        viewButtonCall.getBackground().setAlpha(enabled ? 255 : 153);
    }
}
