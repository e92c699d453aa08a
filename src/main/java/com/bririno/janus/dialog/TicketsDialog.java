/*
 * Shows the ticket history of one parking card in a dialog, first as a paged list and then, for a
 * tapped row, as a detail view. Construction inflates and sizes the layout, sets the title, offers
 * force entry or exit from the card's status, then fills the list through TicketAdapter, which
 * shares the tickets list. Scrolling near the end requests the next page with this dialog as
 * listener, and onAsyncTicketHistorySuccess appends it. A tapped row loads operation details,
 * after which setDetails issues further requests whose callbacks append info rows, plate images
 * and a plate-correction action, all tracked by the shared count field.
 */
package com.bririno.janus.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.AlarmsDialogListAdapter;
import com.bririno.janus.asynctask.AsyncJournalPlateImage;
import com.bririno.janus.asynctask.AsyncTicketHistory;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.AnonymousCard;
import com.bririno.janus.model.Card;
import com.bririno.janus.model.CardStatus;
import com.bririno.janus.model.JoinType;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.JournalDetails;
import com.bririno.janus.model.JournalEventType;
import com.bririno.janus.model.OperationCashier;
import com.bririno.janus.model.OperationJoin;
import com.bririno.janus.model.OperationPayment;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.PlateImage;
import com.bririno.janus.model.SeasonalCard;
import com.bririno.janus.model.TransientCard;
import com.bririno.janus.model.ValidationResult;
import com.bririno.janus.monitoring.CustomTextView;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * T is the card type listed in the history and card is the card whose history is shown; journal,
 * when not null, supplies the title, the header ids and the node lookup. Paged history results
 * come back through the AsyncTicketHistory.Listener callback at the end of the class.
 */
public class TicketsDialog<T extends Card> extends Dialog implements AsyncTicketHistory.Listener{
    private static final String TAG = "tickets_dialog";
    /**
     * Also the adapter's backing list: TicketAdapter receives this same instance, so pages
     * appended later and the null loading placeholder appear here too. Row click positions map to
     * it with an offset of one because of the list header.
     */
    private final List<T> tickets;

    /**
     * Plate images from the latest getPlates response; the first one, if any, is handed to
     * PlateCorrectionDialog when the plate-correction action is picked.
     */
    private List<PlateImage> images = new ArrayList<>();
    private final T card;
    private final Journal journal;
    private ParkingTreeNode node;
    /**
     * searchPage is the page passed to the next history request and maxPageSearch the last page;
     * both start from the constructor and are replaced by each history response. Paging runs only
     * while both are positive and searchPage does not exceed maxPageSearch.
     */
    private int searchPage, maxPageSearch;
    private TicketAdapter adapter;
    /**
     * Set by getEvent inside setDetails and read later in that same call to decide whether plates
     * are fetched; cleared there once used.
     */
    private String currentPlate;
    private JoinType currentJoinType;
    /**
     * Read only when journal is null, to choose the history request, the ActionForceDialog
     * arguments and the card type string; the first constructor leaves all three false.
     */
    private boolean isTransient, isAnonymous, isPrebooking;

    /**
     * context is cast to Activity here and to MenuActivity in setTickets, so it must be a
     * MenuActivity. The whole UI, including the first list page and any force actions, is built
     * before the constructor returns. Field initializers such as count, images and the hide flags
     * have already run at this point, so those flags are false while the actions are computed.
     */
    public TicketsDialog(final Context context, List<T> tickets,  Journal journal, T card, ParkingTreeNode node, final int searchPage, final int maxPageSearch) {
        super(context, R.style.myDialog);
        this.journal = journal;
        this.tickets = tickets;
        this.card = card;
        this.node = node;
        this.searchPage = searchPage;
        this.maxPageSearch = maxPageSearch;

        // The owner activity has to be set before setMainContent, which reads it for inflation,
        // localization and the node lookups.
        this.setOwnerActivity((Activity)context);
        setMainContent();
    }

    /**
     * Same build as the other constructor, but the three flags select the history request and the
     * card type when journal is null.
     */
    public TicketsDialog(final Context context, List<T> tickets,  Journal journal, T card, ParkingTreeNode node, final int searchPage, final int maxPageSearch, boolean  isTransient, boolean isAnonymous, boolean isPrebooking) {
        super(context, R.style.myDialog);
        this.journal = journal;
        this.tickets = tickets;
        this.card = card;
        this.node = node;
        this.searchPage = searchPage;
        this.maxPageSearch = maxPageSearch;
        this.isTransient = isTransient;
        this.isAnonymous = isAnonymous;
        this.isPrebooking = isPrebooking;

        this.setOwnerActivity((Activity)context);
        setMainContent();
    }

    private void setMainContent() {
        Activity context = getOwnerActivity();
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with a null root, so the view has no layout params until setContentView
        // attaches it; the params are read only after that call.
        View mView = li.inflate(R.layout.tickets_dialog, null);

        this.setContentView(mView);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();

        // Size is a fraction of the screen and integer math multiplies first: on a 1080x1920 phone
        // the height is 1920*8/10 = 1536 and the width 1080*13/14 = 1002. Tablets get two thirds
        // of the height with wrapped width and a minimum height of 400dp, capped at the screen
        // height.
        Point dimension = Utils.getScreenDimensions(context);
        if (Utils.isTablet(context)) {
            params.height = dimension.y * 2 / 3;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mView.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(context, 400), dimension.y));
        }
        else {
            params.height = dimension.y * 8 / 10;
            params.width = dimension.x * 13 / 14;
        }
        mView.setLayoutParams(params);

        TextView title = (TextView)findViewById(R.id.title);
        // When journal is null, the first entry must be a TransientCard; with no entry the card
        // must be an AnonymousCard or a TransientCard, or this line throws.
        title.setText(journal != null ?
                    LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.media_type_history)) + " - " + journal.getJournalDetails().getCardNumber()
                : LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.media_type_history)) + " - " + (tickets.isEmpty() ? (card instanceof AnonymousCard ? ((AnonymousCard) card).getIdentifier() : ((TransientCard) card).getIdentifier()) : ((TransientCard) tickets.get(0)).getIdentifier()));


        // In list mode the close button dismisses; setCloseButton swaps this for a cancel handler
        // while details are shown.
        TextView closeButton = (TextView) findViewById(R.id.exit_cancel_btn);
        closeButton.setText(LocalizationManager.getLocalizedValue(context,"generic.close"));
        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );
        // The generic action button is hidden and the close button loses its right margin; actions
        // go through the combo box instead.
        findViewById(R.id.action_btn).setVisibility(View.GONE);
        setMarginEnable(false);
        List<Action> actionList = new ArrayList<>();
        // A null status yields no force actions. FORCE_EXIT is offered unless the status is
        // EXITED, NOT_ENTERED or EXIT_FORCED; FORCE_ENTRANCE unless it is ENTERED, NOT_EXITED or
        // ENTRY_FORCED, and only when the card has no virtual parking id. Each also needs its hide
        // flag false. For example, an EXITED card with no virtual parking id gets only
        // FORCE_ENTRANCE.
        if (this.card.getStatus() != null) {
            if (this.card.getStatus() != CardStatus.EXITED
                    && this.card.getStatus() != CardStatus.NOT_ENTERED
                    && this.card.getStatus() != CardStatus.EXIT_FORCED && !hideActionForceExit) {
                Action action = new Action();
                action.type = Action.ActionType.FORCE_EXIT;
                action.name = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().
                        getResourceName(R.string.action_force_exit));
                actionList.add(action);
            }
            if (this.card.getStatus() != CardStatus.ENTERED
                    && this.card.getStatus() != CardStatus.NOT_EXITED
                    && this.card.getStatus() != CardStatus.ENTRY_FORCED && this.card.getVirtualParkingId() == null && !hideActionForceEntry) {
                Action action = new Action();
                action.type = Action.ActionType.FORCE_ENTRANCE;
                action.name = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().
                        getResourceName(R.string.action_force_entrance));
                actionList.add(action);
            }
        }
        // showActionCombobox creates the adapter when the combo has none, so the casts that follow
        // find an AlarmsDialogListAdapter to append to.
        if (!actionList.isEmpty()) {
            showActionCombobox();
            ComboBox actionsButton = (ComboBox) findViewById(R.id.show_actions_button);
            ((AlarmsDialogListAdapter)actionsButton.getAdapter()).getActions().addAll(actionList);
            ((AlarmsDialogListAdapter)actionsButton.getAdapter()).notifyDataSetChanged();
        }


        // Built last, after the combo box, if shown, has pushed the list container down.
        this.setTickets();
    }

    /**
     * The close button's parent must be a LinearLayout for this cast; enabling sets a right margin
     * of 10 raw pixels, disabling sets 0.
     */
    private void setMarginEnable(boolean enable) {
        View backButton = findViewById(R.id.exit_cancel_btn);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backButton.getLayoutParams();
        params.rightMargin = enable ? 10 : 0;
        backButton.setLayoutParams(params);
    }

    /**
     * With an empty list only the no-items text is shown: no header, adapter or listeners, so no
     * further pages can be requested from this dialog.
     */
    private void setTickets() {

        final ListView listView;
        final MenuActivity context = (MenuActivity) getOwnerActivity();
        if (!tickets.isEmpty()) {
            listView = (ListView) findViewById(R.id.tickets_listview);
            listView.setSelector(R.color.grey_login_over);
            listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.occupancy_border)));
            listView.setDividerHeight((int) Utils.convertDpToPixels(context, 1));
            // The header is added before setAdapter, which places every adapter row one position
            // lower in the ListView; click positions are shifted back by one.
            listView.addHeaderView(getHeader());
            adapter = new TicketAdapter<>((MenuActivity) getOwnerActivity(), tickets);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Position 0 is the header, giving index -1; that exception, like any other
                    // here, is only logged. A loading placeholder row yields a null card, which is
                    // not a TransientCard, so nothing is requested.
                    try{
                        ActionJournals action = new ActionJournals();
                        ActionJournals.Listener journalDetailListener = new ActionJournals.Listener(){
                            @Override
                            public void onActionSuccess(JournalDetails item) {
                                // The selector is cleared so the tapped row stays unhighlighted,
                                // then the detail view is built for the card of that row.
                                listView.setSelector(R.color.transparent);
                                setDetails(item, tickets.get(position - 1));
                            }

                            @Override
                            public void onActionSuccess(JSONObject item) {
                            }

                            @Override
                            public void onActionError(String message) {
                                ManageDialog.openDialog(message, getOwnerActivity());
                            }

                        };

                        // Only TransientCard rows carrying an operation id fetch details; any
                        // other row is ignored.
                        Long operationId = null;
                        Card card = tickets.get(position - 1);
                        if (card instanceof TransientCard) {
                            operationId = ((TransientCard)card).getOperationId();
                        }
                        if (operationId != null) {
                            action.getOperationAdditionalInfo(
                                    String.format("%s/janus/api/operation/get?operationId=%s", Utils.getServerUrl(getOwnerActivity()), operationId),
                                    Utils.getToken(getOwnerActivity()),
                                    null,
                                    journalDetailListener,
                                    getOwnerActivity()
                            );
                        }
                    } catch (Exception e){
                        Timber.e(e);
                    }
                }

            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Request the next page once the list is scrolled close to its end
                    int count = listView.getAdapter().getCount();
                    int position = view.getLastVisiblePosition();
                    // count includes the header and any placeholder. With a header and 20 cards
                    // count is 21, so a last visible position of 16 or more triggers a request.
                    // The loading flag set by addLoadingItem stops later scroll events from
                    // sending the same page again until the response removes the placeholder.
                    if (position > 0 && count <= position + 5) {
                        if (searchPage <= maxPageSearch && searchPage > 0 && maxPageSearch > 0 && !adapter.getIsLoading()) {
                            ActionJournals action = new ActionJournals();
                            String serverUrl = Utils.getServerUrl(Objects.requireNonNull(getOwnerActivity()));
                            String token = Utils.getToken(getOwnerActivity());
                            // The placeholder is added before the request so getIsLoading is
                            // already true for the next scroll event.
                            adapter.addLoadingItem();
                            // With a journal the request is built from it; otherwise from the card
                            // id and the three type flags. Either way this dialog receives the
                            // result.
                            if (journal != null) {
                                action.getTicketHistory(serverUrl, token, journal, card, node, TicketsDialog.this, searchPage, getOwnerActivity());
                            }
                            else {
                                action.getTicketHistory(serverUrl, token, isTransient,isAnonymous, isPrebooking, card.getId(), card, node, TicketsDialog.this, searchPage, getOwnerActivity());
                            }
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
            });

        }
        else {
            // Reached only for an empty first page.
            TextViewCustom infoText = (TextViewCustom) findViewById(R.id.no_items);
            infoText.setGravity(Gravity.CENTER_HORIZONTAL |
                    Gravity.CENTER_VERTICAL);
            infoText.setTextSize(20);
            infoText.setText(LocalizationManager.getLocalizedValue(context, context.getResources().
                    getResourceName(R.string.generic_no_items)));
        }
    }

    /**
     * Switches from the list to the detail view for one row and fills it. Three rows are added at
     * once: type, event and validation result. Further rows come from the requests issued below,
     * each callback appending its own rows, so their order follows arrival order. The card
     * parameter shadows the field and is the tapped row's card.
     */
    private void setDetails(final JournalDetails journalDT, final T card) {
       this.findViewById(R.id.list_container).setVisibility(View.GONE);
        findViewById(R.id.details_layout).setVisibility(View.VISIBLE);
        // Called after the list is hidden, so it installs the cancel behavior that returns to the
        // list.
        setCloseButton();

        LinkedHashMap<String, String> info = new LinkedHashMap<>();

        Activity context = getOwnerActivity();
        final View detailLayout = findViewById(R.id.details_layout);

        // A null type gives an empty string; a validation result such as WRONG_PLATE is shown as
        // wrong plate, and a null one as -.
        String type = journalDT.getType() != null ? journalDT.getType().toString().toLowerCase() : "";
        info.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.generic_type)),
                type.toLowerCase());
        // getEvent also records the join type and plate that the plate check near the end of this
        // method reads, so it must run before that check.
        String eventValue = getEvent(journalDT);
        info.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_event)),
                eventValue);
        String result = journalDT.getValidationResult() != null ? journalDT.getValidationResult().name().replace("_", " ").toLowerCase() : "-";
        info.put(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.journal_validation_result)),  result);

        setInfo(info, (LinearLayout) detailLayout.findViewById(R.id.info_titles), (LinearLayout) detailLayout.findViewById(R.id.info_text));
        ActionJournals actionJournal = new ActionJournals();
        String serverUrl = Utils.getServerUrl(getContext());
        String token = Utils.getToken(getContext());
        // Guards against asking for plates twice: the entrance/exit and payment branches request
        // them and set this, and the final check skips its own request when it is set.
        boolean platesRequested = false;
        // Entrance and exit events of a journal-based dialog add media type and facility code from
        // the operation join, then request plates whether or not that join request was made.
        if (journal != null && (journalDT.getType() == JournalEventType.entrance || journalDT.getType() == JournalEventType.exit)) {

            ActionJournals.Listener operationPaymentListener = new ActionJournals.Listener() {
                public void onActionSuccess(JournalDetails item) {
                }

                public void onActionSuccess(JSONObject item) {
                    // count tracks outstanding requests: it goes up after each request is issued
                    // and down in success and error callbacks. Error callbacks open a dialog only
                    // when count is then zero or below.
                    count--;
                    OperationJoin operationJoin = new Gson().fromJson(item.toString(), OperationJoin.class);

                    LinkedHashMap<String, String> info = new LinkedHashMap<>();

                    String mediaTypeValue = "-";
                    if (operationJoin.mediaType != null) {
                        // The media type key is built as journal.mediatype. plus the lowercased
                        // name; without a media type the row shows -.
                        String key = "journal.mediatype." + operationJoin.mediaType.toString().toLowerCase();
                        mediaTypeValue = LocalizationManager.getLocalizedValue(getContext(), key);
                    }
                    info.put(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.journal_media_type)),
                            mediaTypeValue);
                    // A facility code that is null or the literal text null is shown as -.
                    String facilityCodeValue = operationJoin.facilityCode != null && !Objects.equals(operationJoin.facilityCode, "null") ? operationJoin.facilityCode : "-";
                    info.put(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.journal_facility_code)),
                            facilityCodeValue);

                    setInfo(info, (LinearLayout) detailLayout.findViewById(R.id.info_titles), (LinearLayout) detailLayout.findViewById(R.id.info_text));


                }

                public void onActionError(String message) {
                    count--;
                    if (count <= 0) {
                        ManageDialog.openDialog(message, getOwnerActivity());
                    }
                }
            };
            // Only a TransientCard has an operation id; other cards skip the join request.
            Long operationId = null;
            if (card instanceof TransientCard) {
                operationId = ((TransientCard)card).getOperationId();
            }
            if (operationId != null) {
                actionJournal.getOperationJoin(
                        String.format("%s/janus/api/operation/join?operationId=%s", serverUrl, operationId),
                        token,
                        null,
                        operationPaymentListener,
                        getContext()
                );
                count++;
            }
            getPlates(actionJournal, journalDT, card);
            platesRequested = true;
        }
        // Payment events add card type, payment type, facility code, media type and the three
        // amounts; enum values lose underscores and are lowercased, other values are shown in
        // their string form, and missing ones as -.
        if (journal != null && journalDT.getType() == JournalEventType.payment) {

            Long operationId = null;
            if (card instanceof TransientCard) {
                operationId = ((TransientCard)card).getOperationId();
            }
            if (operationId != null) {
                actionJournal.getPaymentInfo(
                        String.format("%s/janus/api/operation/payment?operationId=%s", serverUrl, operationId),
                        token,
                        null,
                        new ActionJournals.Listener() {
                            public void onActionSuccess(JournalDetails item) {
                            }

                            public void onActionSuccess(JSONObject item) {
                                count--;
                                OperationPayment payment =
                                        new Gson().fromJson(item.toString(), OperationPayment.class);

                                LinkedHashMap<String, String> info = new LinkedHashMap<>();

                                Resources res = getContext().getResources();
                                String cardType = payment.cardType != null ? payment.cardType.name().replace("_", " ").toLowerCase() : "-";
                                info.put(LocalizationManager.getLocalizedValue(getContext(),res.
                                        getResourceName(R.string.journal_card_type)),  cardType);
                                String paymentType = payment.paymentType != null ? payment.paymentType.name().replace("_", " ").toLowerCase() : "-";
                                info.put(LocalizationManager.getLocalizedValue(getContext(),res.
                                        getResourceName(R.string.journal_payment_type)),  paymentType);
                                String facilityCode = payment.facilityCode != null && !Objects.equals(payment.facilityCode, "null") ? payment.facilityCode : "-";
                                info.put(LocalizationManager.getLocalizedValue(getContext(), res.
                                        getResourceName(R.string.journal_facility_code)),  facilityCode);
                                String mediaType = payment.mediaType !=null ? payment.mediaType.name().replace("_", " ").toLowerCase() : "-";
                                info.put(LocalizationManager.getLocalizedValue(getContext(),res.
                                        getResourceName(R.string.journal_media_type)),  mediaType);
                                String toPay = payment.toPay!=null ? payment.toPay+"" : "-";
                                info.put(LocalizationManager.getLocalizedValue(getContext(),res.
                                        getResourceName(R.string.journal_to_pay)),  toPay);
                                String payed = payment.payed!=null ? payment.payed+"" : "-";
                                info.put(LocalizationManager.getLocalizedValue(getContext(),res.
                                        getResourceName(R.string.journal_payed)),  payed);
                                String amount = payment.amount !=null ? payment.amount+"" : "-";
                                info.put(LocalizationManager.getLocalizedValue(getContext(), res.
                                        getResourceName(R.string.journal_total_amount)),  amount);
                                setInfo(info, (LinearLayout) detailLayout.findViewById(R.id.info_titles), (LinearLayout) detailLayout.findViewById(R.id.info_text));


                            }

                            public void onActionError(String message) {
                                count--;
                                if (count <= 0) {
                                    ManageDialog.openDialog(message, getOwnerActivity());
                                }
                            }
                        },
                        getContext()
                );
                count++;
            }
            getPlates(actionJournal, journalDT, card);
            platesRequested = true;

        }
        // Cashier events issue a cashier info request whatever the card type, and its callback
        // adds only the total amount.
        if (journal != null && journalDT.getType() == JournalEventType.cashier) {
            actionJournal.getCashierInfo(
                    serverUrl,
                    token,
                    null,
                    new ActionJournals.Listener() {
                        public void onActionSuccess(JournalDetails item) {
                        }

                        public void onActionSuccess(JSONObject item) {
                            count--;
                            OperationCashier operationCashier = new Gson().fromJson(item.toString(), OperationCashier.class);

                            LinkedHashMap<String, String> info = new LinkedHashMap<>();

                            String amount = operationCashier.totalAmount !=null ? "" + operationCashier.totalAmount : "-";
                            info.put(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().
                                    getResourceName(R.string.journal_total_amount)),  amount);
                            setInfo(info, (LinearLayout) detailLayout.findViewById(R.id.info_titles), (LinearLayout) detailLayout.findViewById(R.id.info_text));


                        }

                        public void onActionError(String message) {
                            count--;
                            if (count <= 0) {
                                ManageDialog.openDialog(message, getOwnerActivity());
                            }
                        }
                    },
                    getContext()
            );
            count++;
        }

        // Without a journal the row card must be a TransientCard, or this cast throws; its plate,
        // if set, becomes one extra row.
        if (journal == null) {
            TransientCard transientCard = ((TransientCard) card);
            if (transientCard.plate != null) {
                LinkedHashMap<String, String> info1 = new LinkedHashMap<>();
                String plate = transientCard.plate;
                info1.put(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.journal_log_detail_plate)), plate);
                setInfo(info1, (LinearLayout) detailLayout.findViewById(R.id.info_titles), (LinearLayout) detailLayout.findViewById(R.id.info_text));
            }
        }

        // Plates are fetched here, unless already requested above, only for a successful or
        // unsuccessful exit with a non-empty plate. Both fields are then cleared so a later
        // detail view starts fresh. In every other case the image area is hidden.
        if (currentJoinType != null && currentPlate != null && currentPlate.compareTo("") != 0 && (currentJoinType == JoinType.SUCCESSFUL_EXIT || currentJoinType == JoinType.UNSUCCESSFUL_EXIT)) {
            if (!platesRequested) {
                getPlates(actionJournal, journalDT, card);
            }
            currentJoinType = null;
            currentPlate = null;
        }
        else {
            findViewById(R.id.bitmap_container).setVisibility(View.GONE);
        }
    }

    /**
     * Requests plate images only for a TransientCard with an operation id. The response stores the
     * images, shows the info column, and when images exist fills the pager and may add the
     * plate-correction action; the loader view follows the request state. count goes up once per
     * request and down in postExecuted.
     */
    private void getPlates(ActionJournals actionJournal, JournalDetails journalDT, T card) {
        Long operationId = null;
        if (card instanceof TransientCard) {
            operationId = ((TransientCard)card).getOperationId();
        }
        if (operationId != null) {
            Activity ctx = this.getOwnerActivity();
            actionJournal.getPlateImage(
                    Utils.getServerUrl(ctx),
                    Utils.getToken(ctx),
                    ctx,
                    null,
                    null,
                    new AsyncJournalPlateImage.Listener() {
                        @Override
                        public void postExecuted(List<PlateImage> images) {
                            count--;
                            TicketsDialog.this.images = images;
                            View info_layout = findViewById(R.id.details_layout).findViewById(R.id.info_layout);
                            // With images, the info column gets weight 1 and shares the row with
                            // the pager. Without images it takes the whole row.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((images == null || images.isEmpty()) ? LinearLayout.LayoutParams.MATCH_PARENT : 0, LinearLayout.LayoutParams.WRAP_CONTENT, (images == null || images.isEmpty()) ? 0 : 1);
                            if (images != null && !images.isEmpty()) {
                                info_layout.setVisibility(View.VISIBLE);
                                setPlates(images);
                                // The plate-correction action is only considered when images
                                // arrived.
                                setActions(journalDT);
                            }
                            else {
                                info_layout.setVisibility(View.VISIBLE);
                            }
                            info_layout.setLayoutParams(params);

                        }

                        @Override
                        public void showLoader(boolean isLoading) {
                            findViewById(R.id.loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
                        }
                    },
                    operationId
            );
            count++;
        }
    }

    /**
     * Shared by every request of the detail view, as described in the join listener; the plate
     * listener decrements it but opens no error dialog.
     */
    private int count = 0;
    /**
     * Sets up page indicators for the image count, shows the image container and gives the pager
     * an adapter that decodes each Base64 image only when its page is created.
     */
    private void setPlates(final List<PlateImage> images) {
        final ViewPager pager = ((ViewPager)findViewById(R.id.plate_view_pager));
        new Utils().setPagination(findViewById(R.id.bitmap_container), (LinearLayout) findViewById(R.id.pagination), images.size(), pager);
        findViewById(R.id.bitmap_container).setVisibility(View.VISIBLE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                PlateImage image = images.get(position);
                ImageView imageView = new ImageView(getContext());
                // decodeByteArray returns null for bytes it cannot decode, which leaves the
                // ImageView empty.
                byte[] decodeByte = Base64.decode(image.content, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                imageView.setImageBitmap(bitmap);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the view that instantiateItem returned; isViewFromObject matches page
                // and view by identity because that view is itself the page object.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }

    /**
     * Both default to false, so the force actions are offered. The force actions and the
     * re-shown combo box depend on them being false.
     */
    boolean hideActionForceEntry = false;
    boolean hideActionForceExit = false;

    /**
     * Adds the plate-correction action only for a WRONG_PLATE result, on a non-cashier, non-custom
     * entry, whose node is found and has all four LPR properties. Each call appends to the
     * adapter's existing list, unless that action is already listed.
     */
    private void setActions(JournalDetails item) {
        try {
            Activity context = getOwnerActivity();


            MenuActivity menuActivity = (MenuActivity) context;

            // The node is found from the tapped event's virtual parking id and device id, and this
            // local node shadows the field; with no match nothing is added.
            ParkingTreeNode node = ParkingTreeNode.findNodeById(menuActivity.getAllNodes(), item.getVirtualParkingId(), item.getDeviceId(), null);
            if (node != null) {
                if (item.getType() == JournalEventType.cashier || item.getType() == JournalEventType.custom) return;
                // A missing validation result counts as not a wrong plate.
                Boolean wrongPlate = item != null && item.getValidationResult() != null ? item.getValidationResult().equals(ValidationResult.WRONG_PLATE) : false;
                if (!wrongPlate) return;
                if (node.hasProperty("lpr_transient_entry") &&
                        node.hasProperty("lpr_transient_exit")  &&
                        node.hasProperty("lpr_seasonal_exit") &&
                        node.hasProperty("lpr_seasonal_entry")) {

                    // The combo is shown and reconfigured before the duplicate check, so a
                    // repeated call still resets its layout and click listener.
                    showActionCombobox();
                    ComboBox actionButton = (ComboBox) findViewById(R.id.show_actions_button);
                    // An existing RESOLVE_PLATE_MISMATCH entry ends the call, keeping at most one
                    // such entry in the list.
                    for (Object existing : ((AlarmsDialogListAdapter)actionButton.getAdapter()).getActions()) {
                        if (((Action) existing).type == Action.ActionType.RESOLVE_PLATE_MISMATCH) return;
                    }
                    List<Action> actionslist = new LinkedList<>();

                    Action action = new Action ();
                    action.type = Action.ActionType.RESOLVE_PLATE_MISMATCH;
                    action.name = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().
                            getResourceName(R.string.action_numberplate_correction));
                    actionslist.add(action);

                    ((AlarmsDialogListAdapter)actionButton.getAdapter()).getActions().addAll(actionslist);
                    ((AlarmsDialogListAdapter)actionButton.getAdapter()).notifyDataSetChanged();
                }
            }
        }
        catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Makes the actions combo box visible and prepares it: it moves the detail layout 60dp and the
     * list container 65dp down to make room, styles the picker, keeps any existing adapter so
     * earlier actions survive, and installs the handler that runs a picked action. It may be
     * called several times; each call replaces the click listener.
     */
    private void showActionCombobox() {
        ComboBox actionButton = (ComboBox) findViewById(R.id.show_actions_button);
        actionButton.setVisibility(View.VISIBLE);
        boolean isTabletDevice = Utils.isTablet();

        View content = findViewById(R.id.details_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();

        layoutParams.setMargins(0, (int) Utils.convertDpToPixels(getContext(), 60), 0, 0);
        content.setLayoutParams(layoutParams);


        // The popup drawable is decoded only to size the list from its height; scaling it to
        // medium density on tablets and extra-extra-high density on phones changes that height
        // accordingly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (Utils.isTablet(getOwnerActivity())) {
            options.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
        } else {
            options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
        }
        Bitmap bmp = BitmapFactory.decodeResource(
                getContext().getApplicationContext().getResources(),
                R.drawable.box_action_popup, options);
        String label = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().
                getResourceName(R.string.action_actions));
        actionButton.setLabel(label);

        actionButton.setPickerBackground(getContext().getResources().getDrawable(R.drawable.box_action_popup));
        actionButton.setListBackground(getContext().getResources().getColor(R.color.blue_background));

        actionButton.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
        actionButton.resetListDimensions(bmp.getHeight());
        if (actionButton.getAdapter() == null) {
            final List<Action> actions = new LinkedList<>();
            actionButton.setAdapter(new AlarmsDialogListAdapter(getOwnerActivity(), actions));
        }
        List<ParkingTreeNode> nodes = ((MenuActivity) getOwnerActivity()).getAllNodes();
        ParkingTreeNode parkingTreeNode = journal != null ? (ParkingTreeNode.findNodeById(nodes, journal.getJournalDetails().getVirtualParkingId(), journal.getJournalDetails().getDeviceId(), null)) : node;
        actionButton.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Plate correction opens PlateCorrectionDialog with the field node, the journal
                // and the first plate image or null, then closes this dialog. Force entry or exit
                // first fetches the card's facility code and opens ActionForceDialog only from its
                // success callback.
                final Action value = ((Action) parent.getAdapter().getItem(position));
                ParkingAction action = new ParkingAction();
                if (Action.ActionType.RESOLVE_PLATE_MISMATCH.equals(value.type)) {
                    PlateImage plateImage = null;
                    if (TicketsDialog.this.images != null && !TicketsDialog.this.images.isEmpty()) {
                        plateImage = TicketsDialog.this.images.get(0);
                    }
                    PlateCorrectionDialog plateCorrectionDialog = new PlateCorrectionDialog(getOwnerActivity(), node, journal, plateImage, PlateCorrectionDialog.OpenFrom.NORMAL);
                    plateCorrectionDialog.show();
                    TicketsDialog.this.dismiss();
                }
                else if (Action.ActionType.FORCE_EXIT.equals(value.type) || Action.ActionType.FORCE_ENTRANCE.equals(value.type)) {
                    final Activity act = getOwnerActivity();
                    ParkingAction.Listener facilityListener = new ParkingAction.Listener() {
                        public void onActionSuccess(JSONObject item) {
                            try {

                                Gson gson = new Gson();
                                String facilityCode = "";

                                // The facility code is read from item.operationjoin when the
                                // response has an item, and stays empty otherwise; any parsing
                                // error is logged and a generic error dialog is shown.
                                if (item.has("item")) {
                                    OperationJoin operationJoin = (gson.fromJson(item.getJSONObject("item").
                                            getJSONObject("operationjoin").toString(), OperationJoin.class));
                                    facilityCode = operationJoin != null && operationJoin.facilityCode != null ? operationJoin.facilityCode : "";
                                }
                                // A journal-based dialog stores the facility code on the journal
                                // and passes it that way; otherwise the code and the three flags
                                // go to ActionForceDialog directly. Both close this dialog first.
                                if (journal != null) {
                                    journal.setFacilityCode(facilityCode);
                                    dismiss();
                                    ActionForceDialog<Card> forceDialog = new ActionForceDialog<Card>(act, journal, card, node, value.type);
                                    forceDialog.show();
                                }
                                else {
                                    dismiss();
                                    ActionForceDialog<T> forceDialog = new ActionForceDialog<>(act, card, node, value.type, facilityCode, isTransient, isPrebooking, isAnonymous);
                                    forceDialog.show();
                                }

                            } catch (Exception e) {
                                Timber.e(e);
                                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(getContext(), "generic.error"), getOwnerActivity());
                            }
                        }

                        public void onActionError(String message) {
                        }
                    };
                    // The token comes before the server URL in this call; the card id is sent as
                    // text together with the type string from getCardType.
                    action.getFacilityCode(
                            Utils.getToken(act),
                            Utils.getServerUrl(act),
                            "" + card.getId(),
                            facilityListener,
                            TicketsDialog.this, act, getCardType()
                    );
                }
            }
        });

        View listContainer = findViewById(R.id.list_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
        params.setMargins(0, (int)Utils.convertDpToPixels(getOwnerActivity(), 65), 0,0);
        listContainer.setLayoutParams(params);
    }

    /**
     * With a journal, the first non-null id wins in the order prebooking, anonymous, seasonal,
     * else transient; a journal carrying both anonymous and seasonal ids gives ANONYMOUS_PARKING.
     * Without one the flags are checked as transient, prebooking, anonymous, and none set gives an
     * empty string.
     */
    private String getCardType() {
        return journal != null ?
                (journal.getJournalDetails().getPrebookingCardId() != null ? "PREBOOKING_PARKING" :
                        (journal.getJournalDetails().getAnonymousCardId() != null ? "ANONYMOUS_PARKING" :
                        (journal.getJournalDetails().getSeasonalCardId() != null ? "SEASONAL_PARKING" : "TRANSIENT_PARKING")))
                : (isTransient ? "TRANSIENT_PARKING" : isPrebooking ? "PREBOOKING_PARKING" : isAnonymous ? "ANONYMOUS_PARKING" : "");
    }

    /**
     * Returns the localized event label and, as a side effect, stores the join type and plate for
     * setDetails. A join type takes precedence over a payment type, which takes precedence over a
     * cashier type; a join type SUCCESSFUL_EXIT is looked up as join.successful_exit. With none of
     * the three the label is empty.
     */
    private String getEvent(JournalDetails item) {
        String value="";
        currentJoinType = item.getJoinType() != null ? item.getJoinType() : null;
        currentPlate = item.getPlate() != null ? item.getPlate() : null;
        if (item.getJoinType() != null) {
            value = LocalizationManager.getLocalizedValue(getContext(), "join." + item.getJoinType().toString().toLowerCase());
        } else if (item.getPaymentOperationType() != null) {
            value = LocalizationManager.getLocalizedValue(getContext(), "payment." + item.getPaymentOperationType().toString().toLowerCase());
        } else if (item.getCashierOperationType() != null) {
            value = LocalizationManager.getLocalizedValue(getContext(), "cashier." + item.getCashierOperationType().toString().toLowerCase());
        }
        return value;
    }

    /**
     * Picks the button behavior from the list's visibility. While the list is visible, it closes
     * the dialog. While details are shown it becomes cancel: it restores the list, clears the
     * detail rows, hides the actions combo and shows it again only for a journal-less dialog with
     * a force action not hidden, then calls itself to return to close mode.
     */
    private void setCloseButton() {
        final TextView closeButton = ((TextView)findViewById(R.id.exit_cancel_btn));
        if (findViewById(R.id.list_container).getVisibility() == View.VISIBLE) {
            closeButton.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(),  "generic.close"));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        else {
            closeButton.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(),  "generic.cancel"));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.show_actions_button).setVisibility(View.GONE);
                    findViewById(R.id.list_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.details_layout).setVisibility(View.GONE);
                    ((ViewGroup) findViewById(R.id.details_layout).findViewById(R.id.info_titles)).removeAllViewsInLayout();
                    ((ViewGroup)findViewById(R.id.details_layout).findViewById(R.id.info_text)).removeAllViewsInLayout();
                    if (journal == null && (!hideActionForceEntry || !hideActionForceExit)) {
                        findViewById(R.id.show_actions_button).setVisibility(View.VISIBLE);
                    }
                    // The list is visible again here, so this call reinstalls the dismiss
                    // behavior.
                    setCloseButton();
                }
            });
        }
    }


    /**
     * Builds the list header: rows for media type, contract id and status, then a strip with the
     * status, date and parking labels laid out in thirds to match the three cells of each list
     * row.
     */
    private View getHeader() {
        Activity context = getOwnerActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into layout attaches info_layout to it and returns layout, so the lookups
        // below search inside it.
        View view = inflater.inflate(R.layout.info_layout, layout);
        LinkedHashMap<String, String> info = new LinkedHashMap<>();
        // Any failure while reading the media type, such as a missing one, leaves the type row
        // empty.
        try {
            info.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.generic_type)),
                LocalizationManager.getLocalizedValue(getContext(), "journal.mediatype." + card.getMediaType().name().toLowerCase()));
        }
        catch (Exception e) {
            info.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.generic_type)), "");
        }
        if (journal != null) {
            JournalDetails details = journal.getJournalDetails();
            // The transient id is the fallback; a seasonal, anonymous or prebooking id overrides
            // it, checked in that order. If all are null the row shows the text null, from string
            // concatenation.
            Long id = details.getTransientCardId();
            if (details.getSeasonalCardId() != null) id = details.getSeasonalCardId();
            else if (details.getAnonymousCardId() != null) id = details.getAnonymousCardId();
            else if (details.getPrebookingCardId() != null) id = details.getPrebookingCardId();
            info.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.ticket_contracts)),  id + "");
        }
        else {
            Long id = card.getId();
            info.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.ticket_contracts)),  id + "");
        }
        // The card status must be non-null here; it is looked up as card_status. plus its
        // lowercased name.
        String value = LocalizationManager.getLocalizedValue(getContext(), "card_status." + card.getStatus().name().toLowerCase());
        info.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_status)),  value);
        setInfo(info, (LinearLayout) view.findViewById(R.id.info_titles), (LinearLayout) view.findViewById(R.id.info_text));


        LinearLayout informationLayout = new LinearLayout(context);
        informationLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Weight sum 3 with three labels of weight 1 splits the strip into equal thirds.
        informationLayout.setWeightSum(3f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        informationLayout.setLayoutParams(params);
        informationLayout.setBackgroundColor(context.getResources().getColor(R.color.blue_background));
        informationLayout.setPadding((int) Utils.convertDpToPixels(context, 5), 0, 0, 0);
        informationLayout.addView(getHeaderLabel(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_status)), 1));
        informationLayout.addView(getHeaderLabel(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.ticket_date)), 1));
        informationLayout.addView(getHeaderLabel(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.ticket_parking)), 1));
        layout.addView(informationLayout);
        return layout;
    }


    /**
     * Appends one label to the titles column and one value to the values column per entry, in the
     * map's iteration order, so both columns stay aligned by index; LinkedHashMap callers get
     * insertion order. A null value shows as -, and on smartphones both texts use size 17.
     */
    private void setInfo(Map<String, String> info, LinearLayout informations, LinearLayout informationValues) {
        Iterator iterator = info.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry data = (Map.Entry)iterator.next();
            LinearLayout layout = new LinearLayout(getOwnerActivity());
            layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            CustomTextView label = new CustomTextView(getOwnerActivity(),data.getKey().toString() , R.color.grey_words, false, 1);
            if (Utils.isSmartphone()) label.setTextSize(17);
            informations.addView(label);
            String valueString = "-";
            if (data.getValue() != null) valueString = data.getValue().toString();
            CustomTextView valueText = new CustomTextView(getOwnerActivity(),valueString , R.color.grey_read, true, 1);
            if (Utils.isSmartphone()) valueText.setTextSize(17);
            informationValues.addView(valueText);
        }
    }

    /**
     * Zero width with a weight lets the parent share its width by weight; long labels stay on one
     * line and end in an ellipsis.
     */
    private View getHeaderLabel(String key, int weight) {
        Activity context = getOwnerActivity();
        int padding = (int) Utils.convertDpToPixels(context, 5);

        TextViewCustom textView = new TextViewCustom(context, null, R.style.myTextView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);

        textView.setLayoutParams(params);
        textView.setTextAppearance(context, R.style.myTextView);
        textView.setTextColor(Color.WHITE);
        textView.setText(key);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(0, padding, padding, padding);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * Inner list adapter over the dialog's tickets list. A null entry is the loading placeholder,
     * and addLoadingItem keeps at most one. Item ids are always 0 and each row is built fresh.
     */
    class TicketAdapter<T extends Card> extends BaseAdapter {
        final MenuActivity context;
        final List<T> cards;
        private boolean isLoading = false;

        TicketAdapter(MenuActivity context, List<T> cards) {
            super();
            this.context = context;
            this.cards = cards;

        }


        /**
         * Appends the placeholder only if none exists, sets the loading flag, and posts the
         * refresh to the UI thread.
         */
        public void addLoadingItem() {
            if (!cards.contains(null)) {
                cards.add(null);
                isLoading = true;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Removes the placeholder if present and clears the flag; the refresh is posted to the UI
         * thread as well.
         */
        public void removeLoadingItem() {
            int index = cards.indexOf(null);
            if (index != -1) {
                cards.remove(index);
                isLoading = false;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public boolean getIsLoading() {
            return this.isLoading;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        /**
         * Appends after any existing entries, so the placeholder must be removed first or it would
         * sit among the real cards.
         */
        public void addCards(List<? extends T> addedCards) {
            cards.addAll(addedCards);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Timber.i("parking list adapter called");
            LinearLayout rootLayout = new LinearLayout(context);
            rootLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            Card card = cards.get(position);
            if (card != null) {
                String cardStatus = LocalizationManager.getLocalizedValue(getContext(), "card_status." + card.getStatus().name().toLowerCase());
                TextView status = getInfo(cardStatus);
                rootLayout.addView(status);

                // Only transient cards use their timestamp and seasonal cards their update
                // timestamp; other cards get an empty date cell.
                Long date = null;
                if (card instanceof TransientCard) {
                    date = card.getTimestamp();
                }
                else if (card instanceof SeasonalCard) {
                    date = ((SeasonalCard)card).getUpdateTimestamp();
                }

                if (date != null) {
                    // Falls back to dd.MM.yyyy hh:mm a when no localized format exists; the card's
                    // gmt text must parse as a short.
                    String dateFormat = LocalizationManager.getLocalizedValue(context, "date.format", "dd.MM.yyyy hh:mm a");
                    String date1 = Utils.getDateFormatted(dateFormat, date, Short.valueOf(card.getGmt(getContext())), getContext());
                    TextView dateTV = getInfo(date1);
                    rootLayout.addView(dateTV);
                }
                else {
                    rootLayout.addView(getInfo(""));
                }

                // A device node is labeled with its parent's short name, a dash and its own, any
                // other node with just its short name, and an unknown node with nothing; for
                // example parent A and device 3 give A-3.
                ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(context.getAllNodes(), card.getVirtualParkingId(), card.getDeviceId(), null);
                rootLayout.addView(getInfo(parkingTreeNode != null ? (parkingTreeNode.getDevice() == null ? parkingTreeNode.getShortName() : parkingTreeNode.getFather().getShortName() + "-" + parkingTreeNode.getShortName()): ""));

            }
            else if (isLoading) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                ProgressBar progressBar = (ProgressBar) getLayoutInflater().inflate(R.layout.loader_small, null);
                progressBar.setVisibility(View.VISIBLE);
                linearLayout.addView(progressBar);
                rootLayout.addView(linearLayout);
            }

            return rootLayout;
        }

        /**
         * Builds one row cell of weight 1; the text undefined is shown as empty, and tablets use
         * size 20.
         */
        private TextView getInfo(String state) {
            int padding = (int) Utils.convertDpToPixels(context, 5);
            TextViewCustom infoView = new TextViewCustom(context);
            infoView.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            infoView.setText(state.compareTo("undefined") == 0 ? "" : state);
            infoView.setGravity(Gravity.LEFT);
            infoView.setPadding(0, padding, padding, padding);
            infoView.setTextColor(context.getResources().getColor(R.color.grey_read));
            if (Utils.isTablet()) infoView.setTextSize(20);
            return infoView;
        }
    }

    /**
     * The placeholder is removed before the new cards are appended so it does not stay in the
     * middle of the list; the page bounds from the response then drive the next scroll check.
     */
    @Override
    public void onAsyncTicketHistorySuccess(List<TransientCard> cards, int searchPage, int maxSearchPage, Journal journal, Card card, ParkingTreeNode node) {
        adapter.removeLoadingItem();
        this.searchPage = searchPage;
        this.maxPageSearch = maxSearchPage;
        adapter.addCards(cards);
        adapter.notifyDataSetChanged();
    }
}
