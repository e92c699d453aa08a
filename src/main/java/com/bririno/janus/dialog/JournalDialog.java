/*
 * Shows the details of one journal entry (an operation, a logger record or a management-system
 * log) in a sized dialog. The constructor first resolves the entry's parking tree node, then
 * inflates the layout, sets the title and builds label/value rows from the entry's JSON detail.
 * setInfo then starts the ActionJournals requests that fit the entry's type and event, passing the
 * dialog itself. The dialog's public methods add rows, plate images and cashier pages and toggle
 * the loader. A shared listener shows only the first error; each JournalDetails success adds an
 * optional extra row and rebuilds the actions combo box through setActions. State shared across
 * these steps is kept in fields: the plate images, the resolved node, the cashier tab host, a
 * request counter and an error flag.
 */
package com.bririno.janus.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.adapters.AlarmsDialogListAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.CustomTab;
import com.bririno.janus.content.CustomTabHost;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.CashierOperationType;
import com.bririno.janus.model.CustomOperationType;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.JoinType;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.JournalCashierItem;
import com.bririno.janus.model.JournalCashierPage;
import com.bririno.janus.model.JournalCashierTab;
import com.bririno.janus.model.JournalDetails;
import com.bririno.janus.model.JournalEventType;
import com.bririno.janus.model.JournalType;
import com.bririno.janus.model.ManagementSystemProperty;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.PaymentOperationType;
import com.bririno.janus.model.PlateImage;
import com.bririno.janus.model.ValidationOperationType;
import com.bririno.janus.model.ValidationResult;
import com.bririno.janus.monitoring.CustomTextView;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.response.CustomActionLimitResponse;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Dialog styled with R.style.myDialog; the activity passed in is also its owner, and several
 * methods cast that owner to MenuActivity to read the parking tree.
 */
public class JournalDialog extends Dialog {
    /**
     * Bold first argument followed by plain second argument in one paragraph; setDetails passes
     * the section label plus " - " as the bold part and the formatted timestamp as the plain part.
     */
    private static final String HTML_TEXT = "<p><b>%s</b>%s</p>";
    /**
     * Raised once for each lookup started in setInfo and once more when the cashier tab host is
     * set up. For example, an entrance operation gives 3 (additional info, join, plate image), a
     * custom event 2, a validation 2, a cashier event 3, and a logger entry 1.
     */
    public int count = 0;
    private final Journal journal;
    /**
     * Node the dialog was opened for; setActions checks its LPR properties and uses its id for the
     * image limit query, while journalNode is the node found from the journal's own ids.
     */
    private final ParkingTreeNode node;
    private View contentView;
    private CustomTabHost customTabHost;
    /**
     * Set by setPlates; the first image is passed to PlateCorrectionDialog, and null is passed
     * when no images have arrived yet.
     */
    private List<PlateImage> images;
    /**
     * Stays null when the journal carries no ids or the tree has no matching node.
     */
    private ParkingTreeNode journalNode;
    /**
     * Latches on the first error so that a burst of failing requests opens a single error dialog;
     * it is never cleared for the life of the dialog.
     */
    private boolean showErrorDialog = false;

    /**
     * The order matters: setOwnerActivity must run before setJournalNode and setMainContent,
     * because both read getOwnerActivity for the tree cast and the screen sizing.
     */
    public JournalDialog(Activity context, Journal journal, ParkingTreeNode node) {
        super(context, R.style.myDialog);
        this.journal = journal;
        this.node = node;
        setOwnerActivity(context);
        setJournalNode();
        setMainContent();
    }

    /**
     * Inflates and sizes the dialog, wires the close button, then fills the title and starts the
     * info requests; setInfo runs last because it reads views that this method has already set up.
     */
    private void setMainContent() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.journal_dialog, null);
        setContentView(contentView);
        findViewById(R.id.image_from_sd_view_pager).setVisibility(View.GONE);
        // The cast expects the content view's params to be FrameLayout params once setContentView
        // has run; any other type would throw ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        final Point size = Utils.getScreenDimensions(getOwnerActivity());
        if (Utils.isTablet(getOwnerActivity())) {
            // Tablets take two thirds of the screen height with wrapped width; for example a 1200
            // px high screen gives 800 px.
            params.height = size.y * 2 / 3;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Minimum height is 400 dp but never more than the screen height, so a short landscape
            // screen caps it at size.y.
            contentView.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(Objects.requireNonNull(getOwnerActivity()), 400), size.y));
        } else {
            // Phones use 80% of the height and 13/14 of the width; the multiplication comes before
            // the integer division, so for 1080x1920 this gives 1002 x 1536.
            params.height = size.y * 8 / 10;
            params.width = size.x * 13 / 14;
        }
        contentView.setLayoutParams(params);
        final TextView closeView = findViewById(R.id.btnClose);
        final LinearLayout.LayoutParams btnCloseParams = (LinearLayout.LayoutParams) closeView.getLayoutParams();
        btnCloseParams.setMargins(0, 0, 0, 0);
        closeView.setLayoutParams(btnCloseParams);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //noinspection ConstantConditions
        closeView.setText(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.generic_close)));
        setDetails();
        setInfo();
    }

    /**
     * Stores the fetched details on the journal before anything else, because the automatic
     * correction action later reads the card number and plate from them. An actions combo box is
     * built only for OPERATION journals whose event is neither cashier nor custom. Any exception
     * thrown while building it is logged and swallowed, but the callbacks registered here run
     * later, outside this try block.
     */
    public void setActions(JournalDetails journalDetails) {
        try {
            journal.setJournalDetails(journalDetails);
            if (journal.event != JournalEventType.cashier && journal.event != JournalEventType.custom && journal.type == JournalType.OPERATION) {
                // Plate correction is offered only when the fetched validation result is exactly
                // WRONG_PLATE; null details or a null result leave it false.
                Boolean plateCorrectionCase = false;
                if (journalDetails != null && journalDetails.getValidationResult() != null) {
                    plateCorrectionCase = journalDetails.getValidationResult().equals(ValidationResult.WRONG_PLATE);
                }

                final ComboBox comboBox = findViewById(R.id.show_actions_button);
                View layoutContainer;
                // The container that sits below the combo box differs between tablet and phone
                // layouts, and it is pushed down by a fixed 60 dp top margin so the box does not
                // cover it.
                if (Utils.isTablet()) {
                    layoutContainer = findViewById(R.id.info_container);
                } else {
                    layoutContainer = findViewById(R.id.journal_info_scrollview);
                }
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
                final int spacing = (int) Utils.convertDpToPixels(getContext(), 60);
                params.setMargins(0, spacing, 0, 0);
                layoutContainer.setLayoutParams(params);
                // The popup background is decoded at a fixed target density (DENSITY_DEFAULT, 160,
                // on tablets and DENSITY_XXHIGH, 480, on phones) only so that its pixel height can
                // size the combo box list.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                if (Utils.isTablet(getOwnerActivity())) {
                    options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                } else {
                    options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
                }
                final Bitmap buttonActionWithSpaceBottom = BitmapFactory
                        .decodeResource(getContext().getApplicationContext().getResources(), R.drawable.box_action_popup, options);
                comboBox.setLabel(LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_actions)));
                comboBox.setPickerBackground(getContext().getResources().getDrawable(R.drawable.box_action_popup));
                comboBox.setListBackground(getContext().getResources().getColor(R.color.blue_background));
                comboBox.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
                comboBox.resetListDimensions(buttonActionWithSpaceBottom.getHeight());
                // One click handler serves both action types; the action is read from the adapter
                // item at the clicked position.
                comboBox.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        final Action action = (Action) adapterView.getAdapter().getItem(position);
                        // Opens the manual correction dialog with the first received plate image,
                        // or null if none has arrived, and closes this dialog.
                        if (Action.ActionType.RESOLVE_PLATE_MISMATCH.equals(action.type)) {
                            PlateImage plateImage = null;
                            if (images != null && !images.isEmpty()) {
                                plateImage = images.get(0);
                            }

                            new PlateCorrectionDialog(getOwnerActivity(), journalNode, journal, plateImage, PlateCorrectionDialog.OpenFrom.NORMAL).show();
                            dismiss();
                        }
                        // Sends a correction request built from the stored journal details and the
                        // resolved journalNode, so both must be non-null by the time the user
                        // picks this action.
                        if (Action.ActionType.AUTOMATIC_PLATE_CORRECTION.equals(action.type)) {
                            final ActionJournals automaticPlateCorrectionAction = new ActionJournals();
                            automaticPlateCorrectionAction.automaticPlateCorrection(
                                    Utils.getServerUrl(
                                            getOwnerActivity().getApplicationContext()),
                                    Utils.getToken(getOwnerActivity().getApplicationContext()),
                                    journal.getJournalDetails().getCardNumber(),
                                    journal.getJournalDetails().getPlate(),
                                    journalNode.getNodeId(),
                                    journalNode.getDeviceId(),
                                    new ActionJournals.Listener() {
                                        @Override
                                        public void onActionError(final String message) {
                                            // On error this dialog is closed first, and then the
                                            // message is shown in a separate dialog.
                                            dismiss();
                                            ManageDialog.openDialog(message, getOwnerActivity());
                                        }

                                        @Override
                                        public void onActionSuccess(final JournalDetails journalDetails) {
                                            // has no meaning here
                                        }

                                        @Override
                                        public void onActionSuccess(JSONObject logResponse) {
                                            // On success only fixed localized title and message
                                            // texts are shown; the JSON response is not read.
                                            dismiss();
                                            ManageDialog.openDialog(
                                                    LocalizationManager.getLocalizedValue(getContext(),
                                                            getContext().getResources().getResourceName(R.string.action_numberplate_correction)),
                                                    LocalizationManager.getLocalizedValue(
                                                            getContext(),
                                                            getContext().getResources().getResourceName(R.string.action_successfully_executed)),
                                                    getOwnerActivity());
                                        }
                                    }, getOwnerActivity().getApplicationContext());
                        }
                    }
                });
                // Collects the actions offered in the combo box; the plate mismatch action is
                // added synchronously, and the automatic one may be added later in the async
                // callback.
                List<Action> additionalActions = new LinkedList<>();
                // All four LPR entry/exit properties must exist on the node, besides the
                // WRONG_PLATE result, for manual correction to be offered.
                if (plateCorrectionCase && node.hasProperty("lpr_transient_entry") && node.hasProperty("lpr_transient_exit")
                        && node.hasProperty("lpr_seasonal_exit") && node.hasProperty("lpr_seasonal_entry")) {
                    // Shown at once, so the box can be visible with no adapter until the query
                    // below answers.
                    comboBox.setVisibility(View.VISIBLE);
                    final Action plateMismatchAction = new Action();
                    plateMismatchAction.type = Action.ActionType.RESOLVE_PLATE_MISMATCH;
                    plateMismatchAction.name = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_plate_correction));
                    additionalActions.add(plateMismatchAction);
                }
                // Both outcomes of this query set the adapter and the visibility, so the combo box
                // always ends up matching the final action list.
                new ServicesFactory().getParkingService().getActualImagesCanAdd(String.valueOf(node.id), new JMSCallback<CustomActionLimitResponse>() {

                    @Override
                    protected void onResponse(CustomActionLimitResponse response) {
                        // Automatic correction is added only when the node's
                        // "lpr_automatic_correction" value equals "active" ignoring case and the
                        // server does not report live-only correction; the property value is cast
                        // to String.
                        final ManagementSystemProperty operationType = node.getProperty("lpr_automatic_correction");
                        if (operationType != null
                                && "active".equalsIgnoreCase((String) operationType.getPropertyValue())
                                && !response.item.getCustomActionLimit().getHasOnlyLiveCorrection()) {
                            final Action automaticCorrectionAction = new Action();
                            automaticCorrectionAction.type = Action.ActionType.AUTOMATIC_PLATE_CORRECTION;
                            automaticCorrectionAction.name = LocalizationManager.getLocalizedValue(getContext(),
                                    getContext().getResources().getResourceName(R.string.action_plate_automatic_correction));
                            additionalActions.add(automaticCorrectionAction);
                        }
                        AlarmsDialogListAdapter alarmAdapter = new AlarmsDialogListAdapter(getOwnerActivity(), additionalActions);
                        comboBox.setAdapter(alarmAdapter);
                        // The box is hidden when neither action qualified, undoing the earlier
                        // VISIBLE only in that case.
                        if (additionalActions.size() > 0) {
                            comboBox.setVisibility(View.VISIBLE);
                        } else {
                            comboBox.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onErrorResponse(ErrorDetails errorDetails) {
                        // On failure the automatic option is never added, so only the plate
                        // mismatch action, if it qualified, is offered.
                        AlarmsDialogListAdapter alarmAdapter = new AlarmsDialogListAdapter(getOwnerActivity(), additionalActions);
                        comboBox.setAdapter(alarmAdapter);
                        if (additionalActions.size() > 0) {
                            comboBox.setVisibility(View.VISIBLE);
                        } else {
                            comboBox.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Chooses the title label by journal type: LOGGER gives the log label, MANAGEMENT_SYSTEM_LOG
     * the management-system label, and any other type falls through to the operations label. For
     * example, a LOGGER entry sets log to the log label, and msLog keeps it because the type is
     * not MANAGEMENT_SYSTEM_LOG.
     */
    private void setDetails() {
        final String operation = LocalizationManager.getLocalizedValue(getOwnerActivity(),
                getContext().getResources().getResourceName(R.string.journal_operations));
        final String log = journal.type.equals(JournalType.LOGGER) ?
                LocalizationManager.getLocalizedValue(getOwnerActivity(), getContext().getResources().getResourceName(R.string.journal_log))
                : operation;
        final String msLog = journal.type.equals(JournalType.MANAGEMENT_SYSTEM_LOG) ?
                LocalizationManager
                        .getLocalizedValue(getOwnerActivity(), getContext().getResources().getResourceName(R.string.journal_management_system_log))
                : log;
        // The date pattern comes from localization under "date.format.inline", with a 12-hour
        // pattern and am/pm marker as the fallback.
        final String format = LocalizationManager.getLocalizedValue(getOwnerActivity(), "date.format.inline", "dd.MM.yyyy hh:mm a");
        final TextView title = findViewById(R.id.journal_dialog_title);
        // The timestamp is formatted in the journal's own GMT offset as returned by getGmt, not in
        // the device's zone.
        title.setText(Html.fromHtml(String.format(HTML_TEXT, msLog + " - ", Utils.getDateFormatted(format, journal.timestamp,
                journal.getGmt(getContext()), getContext()))));
        if (Utils.isSmartphone()) {
            // TextView.setTextSize(float) takes scaled pixels, so this is 20 sp on smartphones.
            title.setTextSize(20);
        }
    }

    /**
     * Builds the first rows from the JSON detail and then starts the network lookups chosen by
     * journal type and event; every lookup reports through the same listener.
     */
    private void setInfo() {
        LinkedHashMap<String, String> journalInfo = getStrings();
        final ActionJournals.Listener listener = new ActionJournals.Listener() {
            @Override
            public void onActionError(String error) {
                // Only the first error across all parallel requests opens a dialog; later errors
                // are dropped.
                if (!showErrorDialog) {
                    showErrorDialog = true;
                    ManageDialog.openDialog(error, getOwnerActivity());
                }
            }

            // Every JournalDetails success calls setActions, so the combo box may be rebuilt once
            // for each request that answers this way.
            @Override
            public void onActionSuccess(JournalDetails journalDetails) {
                final String additionalInfo = LocalizationManager.getLocalizedValue(getOwnerActivity(), R.string.journal_additional_info);
                final String label = journalDetails.getAdditionalInformation();
                // The extra row is added only when the additional information is non-null and
                // non-empty.
                if (label != null && label.compareTo("") != 0) {
                    LinearLayout infoText = findViewById(R.id.info_text);
                    LinearLayout infoTitle = findViewById(R.id.info_titles);
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    @SuppressLint("ThrowableNotAtBeginning")
                    final LinearLayout ll = new LinearLayout(getContext());
                    ll.setLayoutParams(params);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    final CustomTextView tv = new CustomTextView(getContext(), additionalInfo, R.color.grey_words, false, 2);
                    tv.setMaxLines(2);
                    if (!Utils.isTablet(getOwnerActivity())) {
                        tv.setMinLines(2);
                    }
                    // Titles and values go into two parallel columns, so each title view must have
                    // a value view at the same position for the rows to line up.
                    infoTitle.addView(tv);
                    final CustomTextView tv1 = new CustomTextView(getContext(), label, R.color.grey_read, true, 2);
                    tv1.setMaxLines(2);
                    tv1.setEllipsize(TextUtils.TruncateAt.END);
                    infoText.addView(tv1);
                }
                setActions(journalDetails);
            }

            @Override
            public void onActionSuccess(JSONObject logResponse) {
            }
        };
        // Only OPERATION journals show the rows parsed from the JSON detail; other types rely
        // entirely on what their lookup adds.
        if (journal.type.equals(JournalType.OPERATION)) {
            populateDialog(journalInfo);
        }
        View photos = findViewById(R.id.journal_bitmap_container);
        View tabHost = findViewById(R.id.journal_tabhost);
        // Log-type entries get a wider info column on tablets, no photos or tabs, and a single
        // additional-info lookup.
        if (!journal.type.equals(JournalType.OPERATION)) {
            if (Utils.isTablet(getOwnerActivity())) {
                View info = findViewById(R.id.journal_info_scrollview);
                LinearLayout.LayoutParams old = (LinearLayout.LayoutParams) info.getLayoutParams();
                old.weight = 2;
                info.setLayoutParams(old);
            }
            photos.setVisibility(View.GONE);
            tabHost.setVisibility(View.GONE);
            showHideLoader(true);
            ActionJournals action = new ActionJournals();
            String serverUrl = Utils.getServerUrl(getContext());
            String token = Utils.getToken(getContext());
            if (journal.type.equals(JournalType.LOGGER)) {
                action.getLogAdditionalInfo(serverUrl, token, this, listener);
            } else {
                // Management-system logs also need the whole parking tree; the owner activity must
                // be a MenuActivity for this cast to succeed.
                ArrayList<ParkingTreeNode> allNodes = ((MenuActivity) getOwnerActivity()).getAllNodes();
                action.getMslogAdditionalInfo(serverUrl, token, this, listener, allNodes);
            }
            count++;
        } else {
            // Every operation first requests its additional info, and then the requests specific
            // to its event.
            showHideLoader(true);
            ActionJournals action = new ActionJournals();
            String serverUrl = Utils.getServerUrl(getContext());
            String token = Utils.getToken(getContext());
            action.getOperationAdditionalInfo(serverUrl, token, this, listener);
            count++;
            tabHost.setVisibility(View.GONE);
            photos.setVisibility(View.VISIBLE);
            // Custom events show no photos, widen the info column on tablets, and fetch their
            // custom info instead of the event branches below.
            if (journal.event.equals(JournalEventType.custom)) {
                if (Utils.isTablet(getOwnerActivity())) {
                    View info = findViewById(R.id.journal_info_scrollview);
                    LinearLayout.LayoutParams old = (LinearLayout.LayoutParams) info.getLayoutParams();
                    old.weight = 2;
                    info.setLayoutParams(old);
                }
                photos.setVisibility(View.GONE);
                action.getCustomInfo(serverUrl, token, this, listener);
                count++;
            } else {
                // Entrance and exit fetch join data and plate images; payment fetches payment info
                // and plate images.
                if (journal.event.equals(JournalEventType.entrance) || journal.event.equals(JournalEventType.exit)) {
                    action.getOperationJoin(serverUrl, token, this, listener);
                    count++;
                    action.getPlateImage(serverUrl, token, this, listener);
                    count++;
                }
                if (journal.event.equals(JournalEventType.payment)) {
                    action.getPaymentInfo(serverUrl, token, this, listener);
                    count++;
                    action.getPlateImage(serverUrl, token, this, listener);
                    count++;
                }
                if (journal.event.equals(JournalEventType.validation)) {
                    if (Utils.isTablet(getOwnerActivity())) {
                        View info = findViewById(R.id.journal_info_scrollview);
                        LinearLayout.LayoutParams old = (LinearLayout.LayoutParams) info.getLayoutParams();
                        old.weight = 2;
                        info.setLayoutParams(old);
                    }
                    photos.setVisibility(View.GONE);
                    action.getValidationInfo(serverUrl, token, this, listener, getContext());
                    count++;
                }
                // Cashier events fetch cashier info and replace the photo area with a four-tab
                // host; count is raised a second time for the tab host even though no request is
                // started for it.
                if (journal.event.equals(JournalEventType.cashier)) {
                    action.getCashierInfo(serverUrl, token, this, listener);
                    count++;
                    tabHost.setVisibility(View.VISIBLE);
                    count++;
                    List<CustomTab> customTabs = getCustomTabs();
                    customTabHost = new CustomTabHost(getContext(), (ViewGroup) tabHost, customTabs, this);
                    photos.setVisibility(View.GONE);
                } else {
                    tabHost.setVisibility(View.GONE);
                    photos.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Makes the card number row clickable: its value opens the ticket history. The map is keyed by
     * the same localized label that getStrings uses for that row, so the two lookups must stay in
     * step.
     */
    public void populateDialog(LinkedHashMap<String, String> journalInfo) {
        LinkedHashMap<String, InfoDetails> listeners = new LinkedHashMap<>();
        String cardNumber = LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.journal_card_number));
        listeners.put(cardNumber, new InfoDetails() {
            @Override
            public void openDetails() {
                JournalDialog.this.getTicketHistory();
            }
        });
        populateDialog(journalInfo, listeners);
    }

    /**
     * Adds one title view for each entry in insertion order, and a value view only when the value
     * is non-null.
     */
    private void populateDialog(LinkedHashMap<String, String> journalInfo, LinkedHashMap<String, InfoDetails> listeners) {
        Iterator<Map.Entry<String, String>> i = journalInfo.entrySet().iterator();
        LinearLayout infoTitles = findViewById(R.id.info_titles);
        LinearLayout infoText = findViewById(R.id.info_text);
        while (i.hasNext()) {
            Map.Entry<String, String> entry = i.next();
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            @SuppressLint("ThrowableNotAtBeginning")
            final LinearLayout ll = new LinearLayout(getContext());
            ll.setLayoutParams(params);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            final CustomTextView textView = new CustomTextView(getContext(), entry.getKey(), R.color.grey_words, false, 2);
            textView.setMaxLines(2);
            if (!Utils.isTablet(getOwnerActivity())) {
                textView.setMinLines(2);
            }
            infoTitles.addView(textView);
            if (entry.getValue() != null) {
                final String subString = entry.getValue();
                final CustomTextView textView1 = new CustomTextView(getContext(), subString, R.color.grey_read, true, 2);
                textView1.setMaxLines(2);
                textView1.setEllipsize(TextUtils.TruncateAt.END);
                // A row gets the click handler and the open icon only when its title matches a
                // listener key and its value is not the text "null".
                if (listeners.containsKey(entry.getKey()) && !Objects.equals(entry.getValue(), "null")) {
                    final InfoDetails action = listeners.get(entry.getKey());
                    // The icon sits at the end of the text, with a padding of 10 px.
                    textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icn_open_dialog, 0);
                    textView1.setCompoundDrawablePadding(10);
                    textView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            action.openDetails();
                        }
                    });
                }
                // Phones force at least two lines on each value so that it takes the same height
                // as its two-line title.
                if (!Utils.isTablet(getOwnerActivity())) {
                    textView1.setMinLines(2);
                }
                infoText.addView(textView1);
            }
        }
    }

    /**
     * The order of this list is the order in which the four tabs are handed to CustomTabHost.
     */
    private List<CustomTab> getCustomTabs() {
        List<CustomTab> customTabFrames = new ArrayList<>();
        CustomTab bills = new CustomTab(getContext(), JournalCashierTab.BILLS);
        customTabFrames.add(bills);
        CustomTab amounts = new CustomTab(getContext(), JournalCashierTab.AMMOUNTS);
        customTabFrames.add(amounts);
        CustomTab hoppers = new CustomTab(getContext(), JournalCashierTab.HOPPERS);
        customTabFrames.add(hoppers);
        CustomTab coins = new CustomTab(getContext(), JournalCashierTab.MIXED_COINS);
        customTabFrames.add(coins);
        return customTabFrames;
    }

    /**
     * Public entry for rows fetched later; with an empty listener map none of these rows is
     * clickable.
     */
    public void addInfo(LinkedHashMap<String, String> journalInfo) {
        addInfo(journalInfo, new LinkedHashMap<String, InfoDetails>());
    }

    /**
     * Unlike populateDialog, a row is skipped entirely when its value is null or reads "null" in
     * any case, so titles and values are always added in pairs.
     */
    private void addInfo(LinkedHashMap<String, String> journalInfo, LinkedHashMap<String, InfoDetails> listeners) {
        Iterator<Map.Entry<String, String>> i = journalInfo.entrySet().iterator();
        LinearLayout infoTitles = findViewById(R.id.info_titles);
        LinearLayout infoText = findViewById(R.id.info_text);
        while (i.hasNext()) {
            Map.Entry<String, String> entry = i.next();
            if (entry.getValue() != null && !"null".equalsIgnoreCase(entry.getValue().toString())) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                @SuppressLint("ThrowableNotAtBeginning")
                final LinearLayout ll = new LinearLayout(getContext());
                ll.setLayoutParams(params);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                final CustomTextView textView = new CustomTextView(getContext(), entry.getKey().toString(), R.color.grey_words, false, 2);
                textView.setMaxLines(2);
                if (!Utils.isTablet(getOwnerActivity())) {
                    // Phones fix both title and value at exactly two lines, rather than a two-line
                    // minimum, to keep the columns aligned.
                    textView.setLines(2);
                }
                infoTitles.addView(textView);
                final String subString = entry.getValue().toString();
                final CustomTextView textView1 = new CustomTextView(getContext(), subString, R.color.grey_read, true, 2);
                textView1.setMaxLines(2);
                if (!Utils.isTablet(getOwnerActivity())) {
                    textView1.setLines(2);
                }
                // A listener is attached only once the journal's details have been loaded.
                if (listeners.containsKey(entry.getKey().toString()) && journal.getJournalDetails() != null) {
                    final InfoDetails action = listeners.get(entry.getKey().toString());
                    textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icn_open_dialog, 0);
                    textView1.setCompoundDrawablePadding(10);
                    textView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            action.openDetails();
                        }
                    });
                }
                infoText.addView(textView1);
            }
        }
    }

    /**
     * Requests the transient card history, passing this dialog so the action can reach the journal
     * and the owner.
     */
    private void getTicketHistory() {
        ActionJournals actionJournals = new ActionJournals();
        actionJournals.getTransientCardDetails(Utils.getServerUrl(getOwnerActivity()), Utils.getToken(getOwnerActivity()), this);
    }

    /**
     * Parses journal.detail and returns display rows in insertion order: operation type, event
     * subtype, validation result, the virtual parking/device/sub-device names and the card number.
     * If parsing fails, the rows collected so far are returned, and an empty map if the detail is
     * not valid JSON.
     */
    @SuppressLint("ThrowableNotAtBeginning")
    private LinkedHashMap<String, String> getStrings() {
        LinkedHashMap<String, String> journalInfo = new LinkedHashMap<>();
        try {
            JSONObject finalInfo = new JSONObject(journal.detail);
            String translation = null;
            // Custom events use the key "journal.custom"; every other event uses "journal.event."
            // plus its name, for example "journal.event.payment".
            String opType = (journal.event == JournalEventType.custom ? "journal." : "journal.event.") + journal.event.name();
            String operation = LocalizationManager
                    .getLocalizedValue(getOwnerActivity(), getContext().getResources().getResourceName(R.string.journal_operation_type));
            journalInfo.put(operation, LocalizationManager.getLocalizedValue(getOwnerActivity(), opType));
            // Each case maps an integer field through fromOrdinal and looks up the prefix plus the
            // lowercased enum name. Failures are logged per case, so a missing field just omits
            // the event row.
            switch (journal.event) {
                case entrance:
                case exit:
                    try {
                        JoinType info = JoinType.fromOrdinal(finalInfo.getInt("join_type"));
                        translation = LocalizationManager.getLocalizedValue(getOwnerActivity(), "join." + info.name().toLowerCase());
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                    break;
                case payment:
                    try {
                        PaymentOperationType info = PaymentOperationType.fromOrdinal(finalInfo.getInt("payment_operation_type"));
                        translation = LocalizationManager.getLocalizedValue(getOwnerActivity(), "payment." + info.name().toLowerCase());
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                    break;
                case cashier:
                    try {
                        CashierOperationType info = CashierOperationType.fromOrdinal(finalInfo.getInt("cashier_operation_type"));
                        translation = LocalizationManager.getLocalizedValue(getOwnerActivity(), "cashier." + info.name().toLowerCase());
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                    break;
                case custom:
                    try {
                        CustomOperationType info = CustomOperationType.fromOrdinal(finalInfo.getInt("custom_type"));
                        translation = LocalizationManager.getLocalizedValue(getOwnerActivity(), "journal." + info.name().toLowerCase());
                    } catch (Exception ex) {
                        Timber.e(ex.getMessage(), ex);
                    }
                    break;
                case validation:
                    try {
                        ValidationOperationType info = ValidationOperationType.fromOrdinal(finalInfo.getInt("validation_operation_type"));
                        translation = LocalizationManager.getLocalizedValue(getOwnerActivity(), "validation." + info.name().toLowerCase());
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
            }
            if (translation != null) {
                String name = LocalizationManager
                        .getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.journal_event));
                journalInfo.put(name, translation);
            }

            // For non-custom operations, a non-null "validation_result" becomes a readable text:
            // WRONG_PLATE, for example, becomes "wrong plate".
            if (journal.event != JournalEventType.custom && journal.type == JournalType.OPERATION) {
                String validationResultTranslation = null;
                if (finalInfo.has("validation_result") && !finalInfo.isNull("validation_result")) {
                    ValidationResult validationResult = ValidationResult.fromOrdinal(finalInfo.getInt("validation_result"));
                    validationResultTranslation = validationResult.name().replace("_", " ").toLowerCase();
                }

                if (validationResultTranslation != null) {
                    String name = LocalizationManager
                            .getLocalizedValue(getOwnerActivity(),
                                    getContext().getResources().getResourceName(R.string.journal_validation_result));
                    journalInfo.put(name, validationResultTranslation);
                }
            }

            // Each location name defaults to "N.A."; an id with no matching node is shown as the
            // id followed by N.A.
            String vp = "N.A.";
            String device = "N.A.";
            String subDevice = "N.A.";
            if (journal.virtualParkingId != null) {
                ArrayList<ParkingTreeNode> parkingTree = ((MenuActivity) getOwnerActivity()).getAllNodes();
                ParkingTreeNode toFind;
                toFind = ParkingTreeNode.findNodeById(parkingTree, journal.virtualParkingId, null, null);
                vp = toFind != null ? toFind.name : journal.virtualParkingId + " N.A. ";
            }
            // A found device also replaces the virtual parking name with the device's parent, so
            // the more specific lookup wins.
            if (journal.deviceId != null) {
                ArrayList<ParkingTreeNode> parkingTree = ((MenuActivity) getOwnerActivity()).getAllNodes();
                ParkingTreeNode toFind;
                toFind = ParkingTreeNode.findNodeById(parkingTree, journal.virtualParkingId, journal.deviceId, null);
                if (toFind != null) {
                    vp = toFind.getFather().name;
                    device = toFind.name;
                } else {
                    device = journal.deviceId + " N.A.";
                }
            }
            // A found sub-device sets the device from its parent and the virtual parking from its
            // grandparent, when one exists. With all three ids found, the names come from this
            // lookup alone.
            if (journal.subDeviceId != null) {
                ArrayList<ParkingTreeNode> parkingTree = ((MenuActivity) getOwnerActivity()).getAllNodes();
                ParkingTreeNode toFind;
                toFind = ParkingTreeNode.findNodeById(parkingTree, journal.virtualParkingId, journal.deviceId, journal.subDeviceId);
                if (toFind != null) {
                    if (toFind.getFather().getFather() != null) {
                        vp = toFind.getFather().getFather().name;
                    }
                    device = toFind.getFather().name;
                    subDevice = toFind.name;
                } else {
                    subDevice = journal.subDeviceId + " N.A.";
                }
            }
            // The three location rows are always added, whether or not any id was present.
            journalInfo.put(LocalizationManager
                            .getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.vp_vp)),
                    vp);
            journalInfo.put(LocalizationManager
                            .getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.vp_dev)),
                    device);
            journalInfo.put(LocalizationManager
                            .getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.vp_sub_dev)),
                    subDevice);
            // The card number is read from "card_number" or, if that key is absent, from
            // "cardNumber"; the label matches the listener key used in populateDialog.
            if ((finalInfo.has("card_number") && !TextUtils.isEmpty(finalInfo.getString("card_number"))) ||
                    (finalInfo.has("cardNumber") && !TextUtils.isEmpty(finalInfo.getString("cardNumber")))) {
                if (finalInfo.has("card_number")) {
                    String ticketNumber = LocalizationManager
                            .getLocalizedValue(getOwnerActivity(), getContext().getResources().getResourceName(R.string.journal_card_number));
                    journalInfo.put(ticketNumber, finalInfo.getString("card_number"));
                } else if (finalInfo.has("cardNumber")) {
                    String ticketNumber = LocalizationManager
                            .getLocalizedValue(getOwnerActivity(), getContext().getResources().getResourceName(R.string.journal_card_number));
                    journalInfo.put(ticketNumber, finalInfo.getString("cardNumber"));
                }
            }
        } catch (JSONException e) {
            Timber.e(e, "error managing journal details");
        }
        return journalInfo;
    }

    /**
     * Looks the node up by the most specific id present: sub-device, then device, then virtual
     * parking. journalNode stays null if all three are null.
     */
    private void setJournalNode() {
        if (journal.subDeviceId != null) {
            ArrayList<ParkingTreeNode> parkingTree = ((MenuActivity) getOwnerActivity()).getAllNodes();
            journalNode = ParkingTreeNode.findNodeById(parkingTree, journal.virtualParkingId, journal.deviceId, journal.subDeviceId);
        } else if (journal.deviceId != null) {
            ArrayList<ParkingTreeNode> parkingTree = ((MenuActivity) getOwnerActivity()).getAllNodes();
            journalNode = ParkingTreeNode.findNodeById(parkingTree, journal.virtualParkingId, journal.deviceId, null);
        } else if (journal.virtualParkingId != null) {
            ArrayList<ParkingTreeNode> parkingTree = ((MenuActivity) getOwnerActivity()).getAllNodes();
            journalNode = ParkingTreeNode.findNodeById(parkingTree, journal.virtualParkingId, null, null);
        }
    }

    /**
     * Toggles the loading indicator; GONE, rather than INVISIBLE, frees its space in the layout.
     */
    public void showHideLoader(boolean show) {
        final View loader = findViewById(R.id.journal_dialog_loading);
        if (show) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    public Journal getJournal() {
        return journal;
    }

    /**
     * Appends a newly loaded cashier page to the one already shown: 20 existing items plus 10 new
     * ones, for example, give a page of 30. An empty new page leaves the current page as it is.
     * customTabHost exists only for cashier events, so this must not be called for any other
     * event.
     */
    public void setPullTorefreshListView(JournalCashierPage page, JournalCashierTab type) {
        if (customTabHost.getPage() != null) {
            if (page.items.length > 0) {
                // The cast works because Arrays.copyOf in concat keeps the runtime type of the
                // first array, which is JournalCashierItem[] here.
                page.items = (JournalCashierItem[]) concat(customTabHost.getPage().items, page.items);
                customTabHost.setPage(page);
            }
        } else {
            customTabHost.setPage(page);
        }
        customTabHost.setPullToRefreshListView(type);
    }

    /**
     * Returns a array of a then b; for lengths 2 and 3 the result has length 5, with b at indices
     * 2 to 4.
     */
    private Object[] concat(Object[] a, Object[] b) {
        int aLen = a.length;
        int bLen = b.length;
        Object[] c = Arrays.copyOf(a, aLen + bLen);
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Stores the images for later plate correction, sets up pagination for their count, and pages
     * through them. A null list would throw on size().
     */
    public void setPlates(List<PlateImage> images) {
        this.images = images;
        ViewPager plateViewPager = findViewById(R.id.plate_view_pager);
        new Utils().setPagination(contentView, findViewById(R.id.pagination), images.size(), plateViewPager);

        plateViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                // Each page decodes its Base64 content into a bitmap when the pager creates it, so
                // a page that is destroyed and created again is decoded again.
                final byte[] imageBytes = Base64.decode(images.get(position).content, Base64.DEFAULT);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the key, so an identity check is
                // enough.
                return view == object;
            }
        });
    }

    public ParkingTreeNode getNode() {
        return node;
    }

    /**
     * Click callback for value rows whose title has a registered action, such as the card number
     * opening its history.
     */
    interface InfoDetails {
        void openDetails();
    }
}
