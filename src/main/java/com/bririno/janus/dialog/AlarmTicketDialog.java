/*
 * Shows a dialog with one alarm ticket's details, lets the user flip the ticket's active status,
 * and lets the user open the history of the card linked to the ticket. The constructor stores the
 * ticket and the list adapter, then setMainContent inflates and sizes the layout and wires the two
 * buttons. It then calls setDetails for the dated title and populateDialog for the label and value
 * rows. The status button sends a change request for this single ticket id with the negated
 * status. On success it flips the ticket, copies the new status into the adapter's matching
 * entries and rewrites the status row, which it finds by its id. Tapping the card identifier
 * fetches the ticket again and passes it to getTicketHistory, which chains a card lookup and a
 * first-page history request before opening a TicketsDialog.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.AlarmTicketListAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Card;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.CustomTextView;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.alarmticket.request.ChangeTicketStatusRequest;
import com.bririno.janus.services.alarmticket.response.AlarmTicket;
import com.bririno.janus.services.alarmticket.response.AlarmTicketResponseItem;
import com.bririno.janus.services.ticket.response.TicketHistoryResponse;
import com.bririno.janus.services.ticket.response.VirtualCardAnonymousResponseItem;
import com.bririno.janus.services.ticket.response.VirtualCardPrebookingResponseItem;
import com.bririno.janus.services.ticket.response.VirtualCardTransientResponseItem;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlarmTicketDialog extends Dialog {

    /**
     * The ticket on display. Its id, status, timestamp, GMT offset, virtual parking id and
     * identifier feed the rows and requests, and its status is flipped in place only after the
     * server accepts a change.
     */
    private final AlarmTicket alarmTicket;
    private View contentView;
    /**
     * Builds a paragraph whose first argument is bold and second is plain. setDetails passes the
     * localized title plus " - " as the bold part and the formatted date as the plain part.
     */
    private static final String HTML_TEXT = "<p><b>%s</b>%s</p>";
    /**
     * Adapter of the list this dialog was opened from. After a successful status change, each of
     * its tickets with the same id gets the new status, and the adapter is told to redraw.
     */
    private AlarmTicketListAdapter adapter;



    /**
     * The whole view is built here, so the dialog is ready to show once constructed.
     * setOwnerActivity has to run before setMainContent, because the sizing, the localized
     * strings, the title and the parking node lookup all read getOwnerActivity().
     */
    public AlarmTicketDialog(Activity ownerActivity, AlarmTicket alarmTicket, AlarmTicketListAdapter alarmTicketListAdapter) {
        super(ownerActivity, R.style.myDialog);
        setOwnerActivity(ownerActivity);
        this.alarmTicket = alarmTicket;
        this.adapter = alarmTicketListAdapter;
        setMainContent();
    }

    /**
     * Inflates the layout and sizes it to the screen, sets up the close and status buttons, then
     * fills the title and the detail rows. The loader, title and row containers are looked up by
     * id, so they must exist in alarm_ticket_dialog.
     */
    private void setMainContent() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.alarm_ticket_dialog, null);
        setContentView(contentView);
        // The cast works because setContentView has already attached the view to the dialog's
        // frame, which gives it FrameLayout params to adjust.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        Point size = Utils.getScreenDimensions(getOwnerActivity());

        // On a tablet the height is two thirds of the screen (1200 px tall gives 800 px), the
        // width wraps the content, and the minimum height is 400 dp capped at the screen height.
        // On a phone the view takes 8/10 of the height and 13/14 of the width, using integer
        // division: 1080 x 1920 gives 1002 x 1536.
        if (Utils.isTablet(getOwnerActivity())) {
            params.height = 2 * size.y / 3;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(Objects.requireNonNull(getOwnerActivity()), 400), size.y));
        } else {
            params.height = 8 * size.y / 10;
            params.width = 13 * size.x / 14;
        }
        contentView.setLayoutParams(params);


        TextView closeButton = this.findViewById(R.id.cancel);
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        // Zeroes the close button's margins so it sits flush against its neighbour in the button
        // row.
        layout.setMargins(0, 0, 0, 0);
        closeButton.setLayoutParams(layout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The full resource name is used as the key for the localized lookup, not the resource's
        // own text.
        final String buttonClose = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.generic_close));
        closeButton.setText(buttonClose);

        TextView button = this.findViewById(R.id.ok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The loader stays visible until the callback hides it, which happens on both
                // success and failure.
                showHideLoader(true);
                ChangeTicketStatusRequest changeTicketStatusRequest = new ChangeTicketStatusRequest();
                List<Long> alarmTickets = new ArrayList<>();
                alarmTickets.add(alarmTicket.getId());
                changeTicketStatusRequest.setAlarmTicketIds(alarmTickets);
                // Asks for the opposite of the current status. The local ticket keeps its old
                // value until the server confirms, so a failed request leaves the dialog and the
                // list unchanged.
                changeTicketStatusRequest.setStatus(!alarmTicket.getStatus());
                new ServicesFactory().getAlarmTicketService().changeTicketStatus(changeTicketStatusRequest, new JMSCallback<Response>() {
                    @Override
                    protected void onResponse(Response jmsCounterResponse) {
                        showHideLoader(false);
                        // The dialog's ticket is flipped first. The loop then copies that value
                        // onto every adapter entry with the same id, because those entries may be
                        // separate objects from the one held here.
                        alarmTicket.setStatus(!alarmTicket.getStatus());
                        List<AlarmTicket> alarmTickets = adapter.getAlarmTickets();
                        for(AlarmTicket alarmTicketElement : alarmTickets){
                            if(alarmTicketElement.getId() == alarmTicket.getId()){
                                alarmTicketElement.setStatus(alarmTicket.getStatus());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Finds the value view that populateDialog tagged with this id and shows
                        // the new status as "true" or "false".
                        CustomTextView active = findViewById(R.id.alarmTicketDialogActive);
                        active.setText(String.valueOf(alarmTicket.getStatus()));
                        String title = LocalizationManager.getLocalizedValue(getOwnerActivity(), R.string.alarm_ticket_dialog_modifyStatus);
                        String message = LocalizationManager.getLocalizedValue(getOwnerActivity(), R.string.alarm_ticket_dialog_modifyStatus_success);
                        // Confirms the change in a separate dialog and leaves this one open, with
                        // its status row updated.
                        ManageDialog.openDialog(title, message, getOwnerActivity());
                    }

                    @Override
                    protected void onErrorResponse(ErrorDetails errorDetails) {
                        showHideLoader(false);
                        ManageDialog.openGenericErrorDialog(getOwnerActivity());
                    }
                });
            }
        });
        // The status button's label uses the same localized text as the confirmation dialog's
        // title.
        final String buttonText = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.alarm_ticket_dialog_modifyStatus));
        button.setText(buttonText);
        setDetails();

        populateDialog();

    }

    /**
     * Builds the title as "title - date". The date comes from the ticket's timestamp and its local
     * GMT offset (narrowed to short), formatted with the localized "date.format.inline" pattern,
     * or "dd.MM.yyyy hh:mm a" when that key has no value.
     */
    private void setDetails() {
        String title = LocalizationManager.getLocalizedValue(getOwnerActivity(), getContext().getResources().getResourceName(R.string.alarm_ticket_dialog_title));
        String format = LocalizationManager.getLocalizedValue(getOwnerActivity(), "date.format.inline", "dd.MM.yyyy hh:mm a");
        TextView textView = findViewById(R.id.journal_dialog_title);
        textView.setText(Html.fromHtml(String.format(HTML_TEXT, title + " - ", Utils.getDateFormatted(format, alarmTicket.getTimestamp(), alarmTicket.getLocalGmt().shortValue(), getContext()))));
        // Smartphones get a fixed 20-unit title size.
        if (Utils.isSmartphone()) {
            textView.setTextSize(20);
        }
    }

    /**
     * Fills two parallel columns: each row adds a label to info_titles and a value to info_text in
     * the same order, so the nth label lines up with the nth value. The rows are parking garage
     * name, virtual parking qualifier, date, active status and card identifier. Off tablets, every
     * view gets a minimum of two lines, so a label and its value keep the same height even when
     * only one of them wraps.
     */
    private void populateDialog() {
        LinearLayout infoTitleLayout = this.findViewById(R.id.info_titles);
        LinearLayout infoTextLayout = this.findViewById(R.id.info_text);
        // Looks up the ticket's virtual parking in the node tree held by the owner activity, which
        // must be a MenuActivity for the cast to succeed. When no node matches, the garage and
        // qualifier rows show empty strings.
        ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(((MenuActivity) (getOwnerActivity())).getAllNodes(), alarmTicket.getVirtualParkingId(), null, null);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(llp);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        CustomTextView customTextView = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), R.string.alarm_ticket_dialog_parkingGarage), R.color.grey_words, false, 2);
        customTextView.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            customTextView.setMinLines(2);
        }
        infoTitleLayout.addView(customTextView);
        // Values are limited to two lines and cut with an ellipsis at the end. Labels are only
        // limited to two lines.
        CustomTextView garage = new CustomTextView(getContext(), parkingTreeNode != null ? parkingTreeNode.name : "", R.color.grey_read, true, 2);

        garage.setMaxLines(2);
        garage.setEllipsize(TextUtils.TruncateAt.END);
        if (!Utils.isTablet(getOwnerActivity())) {
            garage.setMinLines(2);
        }
        infoTextLayout.addView(garage);

        customTextView = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), R.string.alarm_ticket_dialog_virtualParkingGarage), R.color.grey_words, false, 2);
        customTextView.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            customTextView.setMinLines(2);
        }
        infoTitleLayout.addView(customTextView);
        CustomTextView parkingGarage = new CustomTextView(getContext(), parkingTreeNode != null ? parkingTreeNode.qualifier : "", R.color.grey_read, true, 2);
        parkingGarage.setMaxLines(2);
        parkingGarage.setEllipsize(TextUtils.TruncateAt.END);
        if (!Utils.isTablet(getOwnerActivity())) {
            parkingGarage.setMinLines(2);
        }
        infoTextLayout.addView(parkingGarage);

        customTextView = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), R.string.alarm_ticket_dialog_date), R.color.grey_words, false, 2);
        customTextView.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            customTextView.setMinLines(2);
        }
        infoTitleLayout.addView(customTextView);
        // Uses the same pattern lookup and fallback as the title, so the date row and the title
        // show identical text.
        String dateToShow = Utils.getDateFormatted(LocalizationManager.getLocalizedValue(getOwnerActivity(), "date.format.inline", "dd.MM.yyyy hh:mm a"), alarmTicket.getTimestamp(), alarmTicket.getLocalGmt().shortValue(), getContext());
        CustomTextView date = new CustomTextView(getContext(), dateToShow, R.color.grey_read, true, 2);
        date.setMaxLines(2);
        date.setEllipsize(TextUtils.TruncateAt.END);
        if (!Utils.isTablet(getOwnerActivity())) {
            date.setMinLines(2);
        }

        infoTextLayout.addView(date);

        customTextView = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), R.string.alarm_ticket_dialog_active), R.color.grey_words, false, 2);
        customTextView.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            customTextView.setMinLines(2);
        }
        infoTitleLayout.addView(customTextView);
        // The status is shown as plain "true" or "false" text rather than a localized word. The
        // status callback writes the same form.
        String status = String.valueOf(alarmTicket.getStatus());
        CustomTextView text = new CustomTextView(getContext(), status, R.color.grey_read, true, 2);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        // This id is how the status-change callback finds this view later to rewrite it.
        text.setId(R.id.alarmTicketDialogActive);
        if (!Utils.isTablet(getOwnerActivity())) {
            text.setMinLines(2);
        }
        infoTextLayout.addView(text);

        customTextView = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), R.string.alarm_ticket_dialog_cardID), R.color.grey_words, false, 2);
        customTextView.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            customTextView.setMinLines(2);
        }
        infoTitleLayout.addView(customTextView);
        String identifier = alarmTicket.getIdentifier();
        CustomTextView identifierTextView = new CustomTextView(getContext(), identifier, R.color.grey_read, true, 2);
        identifierTextView.setMaxLines(2);
        identifierTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Puts an icon at the end of the identifier to show that it opens another dialog, with 10
        // px between the text and the icon.
        identifierTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icn_open_dialog, 0);
        identifierTextView.setCompoundDrawablePadding(10);
        identifierTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the ticket again by id, so the card type and card ids used for the
                // history lookup come from the server's copy rather than the list's.
                new ServicesFactory().getAlarmTicketService().getAlarmTicket(alarmTicket.getId(), new JMSCallback<AlarmTicketResponseItem>() {
                    @Override
                    protected void onResponse(AlarmTicketResponseItem jmsTicketHistoryResponse) {
                        AlarmTicket alarmTicketResponse = jmsTicketHistoryResponse.item.getAlarmTicket();
                        getTicketHistory(alarmTicketResponse);

                    }

                    @Override
                    protected void onErrorResponse(ErrorDetails errorDetails) {
                        ManageDialog.openGenericErrorDialog(getOwnerActivity());
                    }
                });
            }
        });
        if (!Utils.isTablet(getOwnerActivity())) {
            identifierTextView.setMinLines(2);
        }
        infoTextLayout.addView(identifierTextView);

    }

    /**
     * Opens the history of the card linked to the ticket, choosing the service calls by card type.
     * Transient, prebooking and anonymous cards each fetch the card by its own id, then request
     * page 1 of its history with 10 items, then open a TicketsDialog. Any other card type does
     * nothing. Any failed request opens the generic error dialog. The three boolean arguments to
     * TicketsDialog differ by branch: (true, false, false) for transient, (false, false, true) for
     * prebooking and (false, true, false) for anonymous.
     */
    private void getTicketHistory(final AlarmTicket alarmTicketResponse) {

        // The node comes from the freshly fetched ticket's parking id and may be null. It is
        // passed to TicketsDialog as is.
        final ParkingTreeNode node = ParkingTreeNode.findNodeById(((MenuActivity) (getOwnerActivity())).getAllNodes(), alarmTicketResponse.getVirtualParkingId(), null, null);
        AlarmTicket.CardType cardType = alarmTicketResponse.getCardType();
        if (cardType == AlarmTicket.CardType.TRANSIENT) {
            new ServicesFactory().getTicketService().getVirtualCardTransient(alarmTicketResponse.getTransientCardId(), new JMSCallback<VirtualCardTransientResponseItem>() {
                @Override
                protected void onResponse(VirtualCardTransientResponseItem virtualCardTransientResponseItem) {
                    final Card card = virtualCardTransientResponseItem.item.getTRANSIENT();
                    // The history request is nested inside the card callback, so the card is
                    // already known when the dialog is built. If the card fetch fails, no history
                    // is requested.
                    new ServicesFactory().getTicketService().getHistoryTransient(alarmTicketResponse.getTransientCardId(), 1, 10, new JMSCallback<TicketHistoryResponse>() {
                        @Override
                        protected void onResponse(TicketHistoryResponse jmsTicketHistoryResponse) {
                            List items = jmsTicketHistoryResponse.page.items;
                            TicketsDialog dialog = new TicketsDialog(getOwnerActivity(), items, null, card, node, 2, 10, true, false, false);
                            dialog.show();

                        }

                        @Override
                        protected void onErrorResponse(ErrorDetails errorDetails) {
                            ManageDialog.openGenericErrorDialog(getOwnerActivity());
                        }
                    });
                }

                @Override
                protected void onErrorResponse(ErrorDetails errorDetails) {
                    ManageDialog.openGenericErrorDialog(getOwnerActivity());
                }
            });
        } else if (cardType == AlarmTicket.CardType.PREBOOKING) {
            new ServicesFactory().getTicketService().getVirtualCardPrebooking(alarmTicketResponse.getPrebookingId(), new JMSCallback<VirtualCardPrebookingResponseItem>() {
                @Override
                protected void onResponse(VirtualCardPrebookingResponseItem virtualCardPrebookingResponseItem) {
                    final Card card = virtualCardPrebookingResponseItem.item.getPREBOOKING();
                    // Same chain as the transient branch, keyed by the prebooking id for both the
                    // card and the history request.
                    new ServicesFactory().getTicketService().getHistoryPrebooking(alarmTicketResponse.getPrebookingId(), 1, 10, new JMSCallback<TicketHistoryResponse>() {
                        @Override
                        protected void onResponse(TicketHistoryResponse jmsTicketHistoryResponse) {
                            List items = jmsTicketHistoryResponse.page.items;
                            TicketsDialog dialog = new TicketsDialog(getOwnerActivity(), items, null, card, node, 2, 10, false, false, true);
                            dialog.show();

                        }

                        @Override
                        protected void onErrorResponse(ErrorDetails errorDetails) {
                            ManageDialog.openGenericErrorDialog(getOwnerActivity());
                        }
                    });
                }

                @Override
                protected void onErrorResponse(ErrorDetails errorDetails) {
                    ManageDialog.openGenericErrorDialog(getOwnerActivity());
                }
            });
        } else if (cardType == AlarmTicket.CardType.ANONYMOUS) {
            new ServicesFactory().getTicketService().getVirtualCardAnonymous(alarmTicketResponse.getAnonymousCardId(), new JMSCallback<VirtualCardAnonymousResponseItem>() {
                @Override
                protected void onResponse(VirtualCardAnonymousResponseItem virtualCardAnonymousResponseItem) {
                    final Card card = virtualCardAnonymousResponseItem.item.getANONYMOUS();
                    // Same chain as the transient branch, keyed by the anonymous card id for both
                    // the card and the history request.
                    new ServicesFactory().getTicketService().getHistoryAnonymous(alarmTicketResponse.getAnonymousCardId(), 1, 10, new JMSCallback<TicketHistoryResponse>() {
                        @Override
                        protected void onResponse(TicketHistoryResponse jmsTicketHistoryResponse) {
                            List items = jmsTicketHistoryResponse.page.items;
                            TicketsDialog dialog = new TicketsDialog(getOwnerActivity(), items, null, card, node, 2, 10, false, true, false);
                            dialog.show();
                            dialog.show();

                        }

                        @Override
                        protected void onErrorResponse(ErrorDetails errorDetails) {
                            ManageDialog.openGenericErrorDialog(getOwnerActivity());
                        }
                    });
                }

                @Override
                protected void onErrorResponse(ErrorDetails errorDetails) {
                    ManageDialog.openGenericErrorDialog(getOwnerActivity());
                }
            });
        }
    }

    /**
     * Hiding uses GONE, so the loader also gives up its space in the layout instead of leaving a
     * blank gap.
     */
    public void showHideLoader(boolean show) {
        View loader = this.findViewById(R.id.journal_dialog_loading);
        if (show) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    public int count = 0;
}
