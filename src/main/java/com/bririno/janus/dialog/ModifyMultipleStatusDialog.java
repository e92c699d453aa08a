/*
 * A confirmation dialog that sets the active status of every alarm ticket held by an adapter,
 * using one service call. The constructor sets the owner and layout and then calls init. init adds
 * a hidden message label, relabels both buttons, wires OK and appends a switch that starts
 * unchecked. Pressing OK dismisses the dialog and sends the ids of all tickets with the switch
 * state. On success the same state is written into each local ticket, the list is refreshed and a
 * confirmation dialog opens. On error a generic error dialog opens.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.adapters.AlarmTicketListAdapter;
import com.bririno.janus.form.SwitchCustom;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.alarmticket.request.ChangeTicketStatusRequest;
import com.bririno.janus.services.alarmticket.response.AlarmTicket;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ModifyMultipleStatusDialog extends DialogConfirmation {

    /**
     * Holds the status to apply. It is created in addSwitchElement and read both when the request
     * is built and when the response arrives.
     */
    private SwitchCustom active;
    private AlarmTicketListAdapter adapter;

    public ModifyMultipleStatusDialog(Activity context, String message, final AlarmTicketListAdapter adapter){
        super(context, R.style.myDialog);

        this.adapter = adapter;

        // The owner must be set before init runs, because addSwitchElement calls
        // requireNonNull(getOwnerActivity()) and would throw otherwise.
        setOwnerActivity(context);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_generic_loader);
        // The title is empty; only the message and the switch make up the body.
        init("",message);
    }

    private void addSwitchElement() {
        ViewGroup container =  findViewById(R.id.container);

        active = new SwitchCustom(getOwnerActivity(), "alarmTicket.filter.active", "",
                LocalizationManager.getLocalizedValue(
                        Objects.requireNonNull(getOwnerActivity()),
                        Objects.requireNonNull(getOwnerActivity()).getResources().getResourceName(R.string.alarm_ticket_multipleStatusDialog_active)));
        active.setChecked(false);

        container.addView(active);
    }

    /**
     * The change is posted to the UI thread so it can be called from background callbacks. It
     * switches R.id.loading between VISIBLE and GONE.
     */
    public void showLoader(final boolean showLoader){
        Objects.requireNonNull(getOwnerActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.loading);
                if(showLoader){
                    v.setVisibility(View.VISIBLE);
                }else {
                    v.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    void init(String title, String message) {
        // This label is added to the container before super.init runs and is hidden straight after
        // it. A view with the message id therefore exists, but its text is never shown.
        TextViewCustom progressBarDialogLabel = new TextViewCustom(getContext(), null, R.style.myTextView);
        progressBarDialogLabel.setTextColor(getContext().getResources().getColor(R.color.grey_words));
        progressBarDialogLabel.setTextAppearance(getContext(), R.style.myTextView);
        progressBarDialogLabel.setCustomFont(getContext(), "fonts/opensans-light.ttf");
        int pad = getContext().getResources().getDimensionPixelSize(R.dimen.padding);
        progressBarDialogLabel.setPadding(pad, pad, pad, pad);
        progressBarDialogLabel.setId(com.jalvovan.R.id.message);
        final ViewGroup containerView =  findViewById(R.id.container);
        containerView.addView(progressBarDialogLabel);
        super.init(title, message);
        findViewById(com.jalvovan.R.id.message).setVisibility(View.GONE);
        ((TextView) closeButton).setText(LocalizationManager.getLocalizedValue(getContext(), R.string.generic_close));
        ((TextView) okButton).setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.alarm_ticket_multipleStatusDialog_modify)));
        // This listener replaces any OK listener that super.init may have set.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request, so the result and error dialogs open
                // over the owner activity rather than over this one.
                dismiss();
                ChangeTicketStatusRequest updateStatusCall = new ChangeTicketStatusRequest();
                List<Long> idList = new ArrayList<>();
                // Ids are taken from every ticket in the adapter's list, not from a selection. For
                // example, tickets with ids 4, 7 and 9 give [4, 7, 9].
                for (AlarmTicket ticket : adapter.getAlarmTickets()) {
                    idList.add(ticket.getId());
                }
                updateStatusCall.setAlarmTicketIds(idList);
                updateStatusCall.setStatus(active.isChecked());
                ServicesFactory factory = new ServicesFactory();
                factory.getAlarmTicketService().changeTicketStatus(updateStatusCall, new JMSCallback<Response>() {
                    @Override
                    protected void onResponse(Response response) {
                        // The local tickets are updated to the requested status without being
                        // fetched again, and then the adapter redraws.
                        for (AlarmTicket ticket: adapter.getAlarmTickets()) {
                            ticket.setStatus(active.isChecked());
                        }
                        adapter.notifyDataSetChanged();
                        ManageDialog.openDialog(LocalizationManager.getLocalizedValue(getOwnerActivity(), R.string.alarm_ticket_multipleStatusDialog_title),
                                LocalizationManager.getLocalizedValue(getOwnerActivity(), R.string.alarm_ticket_dialog_modifyStatus_success),
                                getOwnerActivity());
                    }

                    @Override
                    protected void onErrorResponse(ErrorDetails error) {
                        // The error details are not shown; the user only sees the generic error
                        // dialog.
                        ManageDialog.openGenericErrorDialog(getOwnerActivity());
                    }
                });

            }
        });
        // The switch is appended below the hidden label, and OK is enabled explicitly after all
        // the wiring is done.
        addSwitchElement();
        okButton.setEnabled(true);
    }
}
