/*
 * Shows a read-only detail dialog for one congress ticket. It has a header with the ticket's
 * update time and two parallel columns of labels and values: identifier, media type, status,
 * entered flag and date. The constructor builds everything at once through setMainContent, which
 * sizes the window and wires the close and send-email buttons, then calls setDetails and
 * populateDialog. Tapping the identifier runs getTicketHistory, which fetches the card for the
 * ticket's type, then its first history page, and opens a TicketsDialog. The owner activity must
 * be a MenuActivity, because populateDialog and getTicketHistory both cast it.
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
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Card;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.CustomTextView;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.congressticket.response.CongressTicket;
import com.bririno.janus.services.ticket.response.TicketHistoryResponse;
import com.bririno.janus.services.ticket.response.VirtualCardAnonymousResponseItem;
import com.bririno.janus.services.ticket.response.VirtualCardPrebookingResponseItem;
import com.bririno.janus.services.ticket.response.VirtualCardTransientResponseItem;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

public class CongressTicketDialog extends Dialog {

    /**
     * First placeholder is rendered bold and the second plain, inside one paragraph, after passing
     * through Html.fromHtml.
     */
    private static final String HTML_TEXT = "<p><b>%s</b>%s</p>";
    public int count = 0;
    private final CongressTicket congressTicket;
    private View contentView;


    public CongressTicketDialog(final Activity activity, CongressTicket congressTicket) {
        super(activity, com.faac.jms.R.style.myDialog);
        setOwnerActivity(activity);
        this.congressTicket = congressTicket;

        // Runs after setOwnerActivity, because sizing, localization and the MenuActivity cast all
        // read the owner activity.
        setMainContent();
    }

    private void setMainContent() {
        contentView = LayoutInflater.from(getContext()).inflate(com.faac.jms.R.layout.alarm_ticket_dialog, null);
        setContentView(contentView);

        // The view was inflated with no parent, so it only has layout params after setContentView
        // attached it. The cast assumes the window's content parent supplied FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        Point p = Utils.getScreenDimensions(getOwnerActivity());
        // On a tablet the height is two thirds of the screen and the width wraps content. The
        // minimum height is 400dp, capped at the screen height. For example, with a 1200px-tall
        // screen at density 2, 400dp is 800px, and min(800, 1200) gives 800.
        if (Utils.isTablet(getOwnerActivity())) {
            params.height = 2 * p.y / 3;
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            contentView.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(Objects.requireNonNull(getOwnerActivity()), 400), p.y));
        } else {
            // On a phone the multiply happens before the integer division. A 1080x1920 screen
            // gives height 8*1920/10 = 1536 and width 13*1080/14 = 1002.
            params.height = 8 * p.y / 10;
            params.width = 13 * p.x / 14;
        }

        contentView.setLayoutParams(params);

        TextView closeButton = (TextView) findViewById(R.id.close_btn);
        LinearLayout.LayoutParams closeButtonParams = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonParams.setMargins(0, 0, 0, 0);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(com.faac.jms.R.string.generic_close)));
        TextView actionButton = (TextView) findViewById(R.id.action_btn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the email dialog for the same ticket on top of this one. This dialog stays
                // open behind it.
                new CongressTicketSendEmailDialog(getOwnerActivity(), null, congressTicket).show();
            }
        });

        actionButton.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(com.faac.jms.R.string.congress_ticket_dialog_send_email)));

        setDetails();
        populateDialog();
    }

    private void setDetails() {
        final String title = LocalizationManager.getLocalizedValue(getOwnerActivity(), getContext().getResources().getResourceName(com.faac.jms.R.string.alarm_ticket_dialog_title));

        // The pattern "hh ... a" gives a 12-hour clock with an AM/PM marker.
        String dateFormat = LocalizationManager.getLocalizedValue(getOwnerActivity(), "date.format.inline", "dd.MM.yyyy hh:mm a");

        TextView journalDialogTitle = (TextView) findViewById(com.faac.jms.R.id.journal_dialog_title);
        // Produces a bold "title - " followed by the formatted update time. The ticket's local GMT
        // value is narrowed to a short for the formatter.
        journalDialogTitle.setText(Html.fromHtml(String.format(HTML_TEXT, title + " - ", Utils.getDateFormatted(dateFormat, congressTicket.getUpdateTimestamp(), Short.valueOf(congressTicket.getLocalGmt().shortValue()), getContext()))));
        if (Utils.isSmartphone()) {
            // The single-argument setTextSize uses scaled pixels, so phones get a 20sp header.
            journalDialogTitle.setTextSize(20f);
        }
    }

    private void populateDialog() {
        // Labels go into info_titles and values into info_text in the same order, so row i of one
        // column pairs with row i of the other. The rows line up only because each label and its
        // value share the same max lines. Off tablets, they also share the same minimum of two
        // lines.
        LinearLayout contentTitleLayout = (LinearLayout) findViewById(com.faac.jms.R.id.info_titles);
        LinearLayout contentTextLayout = (LinearLayout) findViewById(com.faac.jms.R.id.info_text);

        ParkingTreeNode.findNodeById(((MenuActivity) getOwnerActivity()).getAllNodes(), congressTicket.getVirtualParkingId(), null, null);


        LinearLayout rl = new LinearLayout(getContext());
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(rlParam);
        rl.setOrientation(LinearLayout.HORIZONTAL);

        CustomTextView customText = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), com.faac.jms.R.string.congress_ticket_dialog_identifier), com.faac.jms.R.color.grey_words, false, 2);
        customText.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            customText.setMinLines(2);
        }

        contentTitleLayout.addView(customText);

        String identifier = congressTicket.getIdentifier();
        // The identifier value is clickable, ellipsized after two lines and carries a trailing
        // icon. Tapping it starts getTicketHistory.
        CustomTextView identifierTextView = new CustomTextView(getContext(), identifier, R.color.grey_read, true, 2);
        identifierTextView.setMaxLines(2);
        identifierTextView.setEllipsize(TextUtils.TruncateAt.END);
        identifierTextView.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, R.drawable.icn_open_dialog, 0);
        identifierTextView.setCompoundDrawablePadding(10);
        identifierTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTicketHistory();
            }
        });
        if (!Utils.isTablet(getOwnerActivity())) {
            identifierTextView.setMinLines(2);
        }
        contentTextLayout.addView(identifierTextView);

        CustomTextView title2 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), com.faac.jms.R.string.congress_ticket_dialog_media_type), com.faac.jms.R.color.grey_words, false, 2);
        title2.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            title2.setMinLines(2);
        }
        contentTitleLayout.addView(title2);

        // The key is built from the enum constant's lower-cased name, so a constant FOO looks up
        // journal.mediatype.foo. A null media type throws a NullPointerException here and aborts
        // construction of the dialog.
        String mediaType = LocalizationManager.getLocalizedValue(getContext(),"journal.mediatype."+congressTicket.getMediaType().name().toLowerCase());
        CustomTextView mediaType2 = new CustomTextView(getContext(), mediaType, R.color.grey_read, true, 2);
        mediaType2.setMaxLines(2);
        mediaType2.setEllipsize(TextUtils.TruncateAt.END);
        if (!Utils.isTablet(getOwnerActivity())) {
            mediaType2.setMinLines(2);
        }
        contentTextLayout.addView(mediaType2);

        CustomTextView title3 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), com.faac.jms.R.string.congress_ticket_dialog_status), com.faac.jms.R.color.grey_words, false, 2);
        title3.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            title3.setMinLines(2);
        }
        contentTitleLayout.addView(title3);

        // Uses the same key scheme under card_status., with the same failure on a null status.
        String status = LocalizationManager.getLocalizedValue(getContext(), "card_status." + congressTicket.getStatus().name().toLowerCase());
        CustomTextView status2 = new CustomTextView(getContext(), status, R.color.grey_read, true, 2);
        status2.setMaxLines(2);
        status2.setEllipsize(TextUtils.TruncateAt.END);
        if (!Utils.isTablet(getOwnerActivity())) {
            status2.setMinLines(2);
        }
        contentTextLayout.addView(status2);

        CustomTextView title4 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), com.faac.jms.R.string.congress_ticket_dialog_isEntered), com.faac.jms.R.color.grey_words, false, 2);
        title4.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            title4.setMinLines(2);
        }
        contentTitleLayout.addView(title4);

        // Shows the raw "true" or "false" text rather than a localized value.
        String isEntered = String.valueOf(congressTicket.isEntered());
        CustomTextView isEntered2 = new CustomTextView(getContext(), isEntered, R.color.grey_read, true, 2);
        isEntered2.setMaxLines(2);
        isEntered2.setEllipsize(TextUtils.TruncateAt.END);
        if (!Utils.isTablet(getOwnerActivity())) {
            isEntered2.setMinLines(2);
        }
        contentTextLayout.addView(isEntered2);

        CustomTextView title5 = new CustomTextView(getContext(), LocalizationManager.getLocalizedValue(getContext(), com.faac.jms.R.string.congress_ticket_dialog_date), com.faac.jms.R.color.grey_words, false, 2);
        title5.setMaxLines(2);
        if (!Utils.isTablet(getOwnerActivity())) {
            title5.setMinLines(2);
        }
        contentTitleLayout.addView(title5);


        String dateFormat = LocalizationManager.getLocalizedValue(getOwnerActivity(), "date.format.inline", "dd.MM.yyyy hh:mm a");
        // Uses the same format, timestamp and offset as the header, so both show the same date.
        String date = Utils.getDateFormatted(dateFormat, congressTicket.getUpdateTimestamp(), congressTicket.getLocalGmt().shortValue(), getContext());
        CustomTextView date2 = new CustomTextView(getContext(), date, R.color.grey_read, true, 2);
        date2.setMaxLines(2);
        date2.setEllipsize(TextUtils.TruncateAt.END);
        if (!Utils.isTablet(getOwnerActivity())) {
            date2.setMinLines(2);
        }
        contentTextLayout.addView(date2);

    }

    /**
     * Chains two requests: first the card for the ticket's type, then page 1 of its history with
     * 10 items per page. TicketsDialog needs both the card and the history, so the history call
     * starts only inside the card callback. An error response at either step ends the chain
     * without opening a dialog. Card types other than the three handled here do nothing.
     */
    private void getTicketHistory() {
        ParkingTreeNode root = ParkingTreeNode.findNodeById(((MenuActivity) getOwnerActivity()).getAllNodes(), congressTicket.getVirtualParkingId(), null, null);
        CongressTicket.CardType cardType = congressTicket.getType();
        if (cardType == CongressTicket.CardType.TRANSIENT) {
            // Transient and prebooking lookups parse the identifier as a long. A non-numeric
            // identifier throws a NumberFormatException before any request is sent.
            new ServicesFactory().getTicketService().getVirtualCardTransient(Long.parseLong(congressTicket.getIdentifier()), new JMSCallback<VirtualCardTransientResponseItem>() {
                @Override
                protected void onResponse(VirtualCardTransientResponseItem response) {
                    Card card = response.item.getTRANSIENT();

                    new ServicesFactory().getTicketService().getHistoryTransient(Long.parseLong(congressTicket.getIdentifier()), 1, 10, new JMSCallback<TicketHistoryResponse>() {
                        @Override
                        protected void onResponse(TicketHistoryResponse response) {

                            List cardHistories = response.page.items;

                            // Each card type sets a different one of the last three flags:
                            // transient sets the first, anonymous the second, and prebooking the
                            // third.
                            new TicketsDialog<>(getOwnerActivity(), cardHistories, null, card, root, 2, 10, true, false, false).show();

                        }

                        @Override
                        protected void onErrorResponse(ErrorDetails error) {

                        }
                    });

                }

                @Override
                protected void onErrorResponse(ErrorDetails error) {

                }
            });
        } else if (cardType == CongressTicket.CardType.PREBOOKING) {

            new ServicesFactory().getTicketService().getVirtualCardPrebooking(Long.parseLong(congressTicket.getIdentifier()), new JMSCallback<VirtualCardPrebookingResponseItem>() {
                @Override
                protected void onResponse(VirtualCardPrebookingResponseItem response) {
                    Card card = response.item.getPREBOOKING();

                    new ServicesFactory().getTicketService().getHistoryPrebooking(Long.parseLong(congressTicket.getIdentifier()), 1, 10, new JMSCallback<TicketHistoryResponse>() {
                        @Override
                        protected void onResponse(TicketHistoryResponse response) {

                            List cardHistories = response.page.items;

                            new TicketsDialog<>(getOwnerActivity(), cardHistories, null, card, root, 2, 10, false, false, true).show();

                        }

                        @Override
                        protected void onErrorResponse(ErrorDetails error) {

                        }
                    });

                }

                @Override
                protected void onErrorResponse(ErrorDetails error) {

                }
            });

        } else if (cardType == CongressTicket.CardType.ANONYMOUS) {
            // Anonymous cards are looked up by the ticket's numeric id narrowed to an int, not by
            // the identifier string.
            new ServicesFactory().getTicketService().getVirtualCardAnonymous(congressTicket.getId().intValue(), new JMSCallback<VirtualCardAnonymousResponseItem>() {
                @Override
                protected void onResponse(VirtualCardAnonymousResponseItem response) {
                    Card card = response.item.getANONYMOUS();

                    new ServicesFactory().getTicketService().getHistoryAnonymous(congressTicket.getId().intValue(), 1, 10, new JMSCallback<TicketHistoryResponse>() {
                        @Override
                        protected void onResponse(TicketHistoryResponse response) {

                            List cardHistories = response.page.items;

                            TicketsDialog ticketsDialog = new TicketsDialog<>(getOwnerActivity(), cardHistories, null, card, root, 2, 10, false, true, false);
                            ticketsDialog.show();
                            ticketsDialog.show();

                        }

                        @Override
                        protected void onErrorResponse(ErrorDetails error) {

                        }
                    });

                }

                @Override
                protected void onErrorResponse(ErrorDetails error) {

                }
            });
        }
    }



    /**
     * Changes visibility directly, so it must be called on the UI thread.
     */
    public void showHideLoader(final boolean shouldShowLoader) {
        View loadingView = findViewById(com.faac.jms.R.id.journal_dialog_loading);
        if (shouldShowLoader) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

}
