/*
 * Builds a dialog with two modes, chosen by a radio group: searching tickets, and pricing and
 * issuing an extended lost ticket. Each mode has a form of DialogForm fields that is built once,
 * kept in searchForm or calculateForm, and read back by its id string. The OK button turns the
 * active form into a query string of "&key=value" pairs and sends it through ParkingAction,
 * passing this dialog along. Results come back through setTickets, setFacilityCode,
 * onActionSuccess and setCalculatedTicket. Each result swaps a new view in place of the form with
 * setContent, and resetContent brings the form back. Picking a ticket from the results fills both
 * forms and switches to the calculate mode.
 */
package com.bririno.janus.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.CenteredRadioImageButton;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.ComboAdapter;
import com.bririno.janus.adapters.NodeAdapter;
import com.bririno.janus.adapters.TicketAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.OperationJoin;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.Ticket;
import com.bririno.janus.model.TicketCost;
import com.bririno.janus.model.VirtualParkingType;
import com.bririno.janus.model.WeeklyDistribution;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Serves as both the radio group's listener, which swaps between the two forms, and a
 * ParkingAction listener, whose success and error callbacks update the facility code and the
 * paging flag.
 */
public class ExtendedLostTicketDialog extends AlarmDetailsDialog implements RadioGroup.OnCheckedChangeListener, ParkingAction.Listener {

    /**
     * Divides the content view's height to give each form row its height, and date rows get half
     * of that. For example, on a phone with a 2000px screen the content is 1600px high, so text
     * rows are 320px and date rows are 160px.
     */
    private static final int divider = 5;
    /**
     * The node the dialog was opened for. Both node combos start on it, and ticket issuing and the
     * currency symbol also use it.
     */
    private final ParkingTreeNode node;
    /**
     * The backing list of TariffAdapter. getSelectedTariff indexes into it, so setTariffs needs at
     * least one entry.
     */
    private final List<WeeklyDistribution> tariffs;
    /**
     * Filled once by populateSearch, in the order cardNumber, plate, dateStart, dateEnd. Later
     * code finds entries by id, not by position.
     */
    private final List<DialogForm> searchForm = new ArrayList<>();
    /**
     * Stays empty until populateCalculate first runs. setExecuteButton and the list click handler
     * both test for that state.
     */
    private final List<DialogForm> calculateForm = new ArrayList<>();
    /**
     * Built once and kept, so that switching modes reattaches the same fields with their typed
     * values.
     */
    private ViewGroup calculateView;
    private ViewGroup searchView;
    private View contentView;
    /**
     * The page number passed to searchTicket. A new search sets it to 1, and each setTickets call
     * replaces it with the server's current page. A value of -1 stops both pull-to-refresh and the
     * scroll loader.
     */
    private int searchPage;
    /**
     * Saved together with searchTicketVp, so later pages repeat the first search's filters.
     */
    private String searchTicketQuery;
    private Long searchTicketVp;
    private int maxPageSearch;
    /**
     * Created only when the first page of results is non-empty. Later pages are appended to it.
     */
    private TicketAdapter ticketAdapter;
    /**
     * The ticket picked from the results or set through setTicket. calculateCost sends its
     * transient card id, and setFacilityCode reads its identifier.
     */
    private Ticket ticket;
    /**
     * Stops onScroll from sending another page request while one is still open. setTickets and
     * onActionError clear it.
     */
    private boolean searchPending;


    /**
     * The context must be a MenuActivity, because it is cast and kept as the dialog's activity.
     * Node lists, the inflater and localization all go through that activity.
     */
    public ExtendedLostTicketDialog(Context context, ParkingTreeNode node, List<WeeklyDistribution> tariffs) {
        super(context);
        activity = (MenuActivity) context;
        setOwnerActivity(activity);
        this.node = node;
        this.tariffs = tariffs;
        setContentView(R.layout.extended_lost_ticket_dialog);
        this.setCanceledOnTouchOutside(false);
        setMainContent();
    }

    /**
     * Inflates the layout, sizes it and wires the combos, forms and buttons. The form row heights
     * depend on the height set here, so this has to run before populateSearch.
     */
    private void setMainContent() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.extended_lost_ticket_dialog, null);
        setContentView(contentView);
        // The layout params exist only after setContentView has attached the view to the window's
        // content frame, which is why this cast comes after it.
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        Point size = Utils.getScreenDimensions(activity);

        // On tablets the height is two thirds of the screen and the width wraps the content. The
        // minimum height is 400dp, but never more than the screen height.
        if (Utils.isTablet(activity)) {
            layout.height = 2 * size.y / 3;
            layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(activity, 400.0f), size.y));

        } else {
            // On phones the dialog takes 80% of the height and 13/14 of the width. For example, a
            // 1080x2000 screen gives 1600px by 1002px.
            layout.height = 8 * size.y / 10;
            layout.width = size.x * 13 / 14;
        }

        contentView.setLayoutParams(layout);
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.title))
                .setText(LocalizationManager.getLocalizedValue(activity, getContext().getResources().getResourceName(R.string.action_extended_lost_ticket)));

        ((CenteredRadioImageButton) findViewById(R.id.search_button))
                .setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_search)));

        ((CenteredRadioImageButton) findViewById(R.id.calculate_button))
                .setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_calculate)));

        // The search combo and the calculate combo get different node lists, but both start on the
        // dialog's node.
        setNodes(R.id.show_nodes_button);
        setNodes(R.id.calculate_combobox);
        setTariffs();
        ((RadioGroup) findViewById(R.id.buttons)).setOnCheckedChangeListener(this);
        // Runs after the combos exist, because it toggles their visibility. No radio button is
        // checked here, so setExecuteButton treats the state as calculate mode until a button is
        // chosen.
        populateSearch();
        setCloseButton();
        setExecuteButton();
    }

    /**
     * When the form is hidden behind a result view, this only renames the button to Cancel and
     * leaves its click listener alone, so callers attach their own listener after calling it. When
     * the form is visible, the button reads Close and dismisses the dialog.
     */
    private void setCloseButton() {
        View contentDialog = findViewById(R.id.content);
        TextView cancel = findViewById(R.id.cancel);
        TextView ok = findViewById(R.id.ok);
        if (contentDialog.getVisibility() != View.VISIBLE) {
            cancel.setText(LocalizationManager.getLocalizedValue(activity, "generic.cancel"));
        } else {
            cancel.setText(LocalizationManager.getLocalizedValue(activity, "generic.close"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        setMarginEnable(true);
        ok.setVisibility(View.VISIBLE);
    }

    /**
     * Fills one node combo, preselects the dialog's node by id and shows its name. A click stores
     * the new selection, folds the list away and updates the label.
     */
    private void setNodes(int idCombo) {
        setComboBox(idCombo);
        final ComboBox comboBox = (ComboBox) findViewById(idCombo);

        // The search combo gets getNodes(false). The calculate combo gets getCalculateNodes(true).
        List<ParkingTreeNode> sortedNodes = idCombo == R.id.show_nodes_button ? getNodes(false) : getCalculateNodes(true);

        final NodeAdapter nodesAdapter = new NodeAdapter(sortedNodes, activity);
        nodesAdapter.setSelectedNode(node.id);
        comboBox.setAdapter(nodesAdapter);
        comboBox.setLabel(nodesAdapter.getSelectedNode().name);

        comboBox.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                nodesAdapter.setSelected(position);
                comboBox.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
                comboBox.setLabel(nodesAdapter.getSelectedNode().name);
            }
        });
    }

    /**
     * Same pattern as setNodes, but for the tariff combo. The label starts on whatever tariff the
     * adapter reports as selected.
     */
    private void setTariffs() {
        setComboBox(R.id.tariff_button);
        final ComboBox comboBox = (ComboBox) findViewById(R.id.tariff_button);

        final TariffAdapter tariffAdapter = new TariffAdapter(this.tariffs, activity);
        comboBox.setAdapter(tariffAdapter);
        comboBox.setLabel(tariffAdapter.getSelectedTariff().getName());

        comboBox.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                tariffAdapter.setSelected(position);
                comboBox.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
                comboBox.setLabel(tariffAdapter.getSelectedTariff().getName());
            }
        });
    }

    /**
     * Styles a combo box. The background bitmap is decoded at a fixed density only so its height
     * can size the drop-down list: medium density on tablets and xx-high on phones.
     */
    private void setComboBox(int idCombo) {
        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        ComboBox comboBox = (ComboBox) findViewById(idCombo);
        if (Utils.isTablet(getActivity())) {
            resizeOptions.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
        } else {
            resizeOptions.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
        }

        Bitmap btnBackground = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.box_action_popup, resizeOptions);
        // A placeholder label. setNodes and setTariffs overwrite it with the selected item's name.
        comboBox.setLabel(LocalizationManager.getLocalizedValue(activity, getContext().getResources().getResourceName(R.string.action_nodes)));
        comboBox.setPickerBackground(getContext().getResources().getDrawable(R.drawable.box_action_popup));
        comboBox.setListBackground(getContext().getResources().getColor(R.color.blue_background));
        comboBox.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
        comboBox.resetListDimensions(btnBackground.getHeight());
        // Keeps the open drop-down above the form views that share its parent.
        comboBox.bringToFront();
    }

    /**
     * Keeps only nodes from the dialog node's management system. With enabled true, device nodes
     * pass straight through. Otherwise only SITE or PARKING nodes that have no device are kept.
     * Here it is called only with false, so the result is sites and parkings without devices.
     */
    private List<ParkingTreeNode> getNodes(boolean enabled) {
        List<ParkingTreeNode> sortedNodes = new ArrayList<>();
        List<ParkingTreeNode> allSortedNodes = activity.getAllNodes();

        for (ParkingTreeNode nodeItem : allSortedNodes) {
            if (!Objects.equals(nodeItem.managementSystemId, node.managementSystemId)) continue;
            if (nodeItem.getDevice() != null && enabled) {
                sortedNodes.add(nodeItem);
            } else {
                if (!VirtualParkingType.SITE.equals(nodeItem.type)
                        && !VirtualParkingType.PARKING.equals(nodeItem.type)) continue;
                if (nodeItem.getDevice() != null) continue;
                sortedNodes.add(nodeItem);
            }
        }
        return sortedNodes;
    }

    /**
     * Keeps nodes from the same management system that have extended lost ticket enabled. With
     * enabled true, a device node is added in the first branch, and any node without a device is
     * added in the else branch. So the call with true keeps every enabled node of the system.
     */
    private List<ParkingTreeNode> getCalculateNodes(boolean enabled) {
        List<ParkingTreeNode> sortedNodes = new ArrayList<>();
        List<ParkingTreeNode> allSortedNodes = activity.getAllNodes();

        for (ParkingTreeNode nodeItem : allSortedNodes) {
            if (!Objects.equals(nodeItem.managementSystemId, node.managementSystemId)) continue;
            if (!nodeItem.getExtendedLostTicketEnabled()) continue;

            if (nodeItem.getDevice() != null && enabled) {
                sortedNodes.add(nodeItem);
            } else {
                if (nodeItem.getDevice() != null) continue;
                sortedNodes.add(nodeItem);
            }
        }
        return sortedNodes;
    }

    /**
     * Shows the search form. The container is emptied first because the same searchView is
     * reattached, and a view can have only one parent.
     */
    private void populateSearch() {
        ScrollView containerSV = findViewById(R.id.container);
        containerSV.removeAllViews();

        if (searchView == null) {
            searchView = getLayout(R.id.search_params);
            // Uses the content height fixed in setMainContent. For example, a 1600px phone dialog
            // gives 320px rows, so the date rows are 160px.
            int height = contentView.getLayoutParams().height / divider;
            DialogForm cardNumber = new DialogForm("", getContext(), height, DialogForm.DialogFormType.INTEGER_EDIT_TEXT, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_ticket_number)), this, false, true);
            cardNumber.setId("cardNumber");
            DialogForm plate = new DialogForm("", getContext(), height, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_plate)), this, false, false);
            plate.setId("plate");
            DialogForm dateStart = new DialogForm("", getContext(), height / 2, DialogForm.DialogFormType.DATE_TIME, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_date_start)), this, true, true);
            dateStart.setId("dateStart");
            DialogForm dateEnd = new DialogForm("", getContext(), height / 2, DialogForm.DialogFormType.DATE_TIME, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_date_end)), this, false, true);
            dateEnd.setId("dateEnd");

            searchView.addView(cardNumber.createElement(getContext()));
            searchView.addView(plate.createElement(getContext()));
            searchView.addView(dateStart.createElement(getContext()));
            searchView.addView(dateEnd.createElement(getContext()));
            searchForm.add(cardNumber);
            searchForm.add(plate);
            searchForm.add(dateStart);
            searchForm.add(dateEnd);

        }
        findViewById(R.id.show_nodes_button).setVisibility(View.VISIBLE);
        findViewById(R.id.calculate_combobox).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                containerSV.getLayoutParams();
        // Leaves 60dp for the single node combo. Calculate mode uses 120dp, because the tariff
        // combo is shown there as well.
        params.setMargins(0, (int) Utils.convertDpToPixels(activity, 60.0f), 0, 0);
        containerSV.setLayoutParams(params);
        findViewById(R.id.tariff_button).setVisibility(View.GONE);
        // setOkButton always enables OK, so setExecuteButton must run afterwards to disable it
        // again while dateStart is still empty.
        setOkButton(activity.getResources().getResourceName(R.string.action_search));
        setSearchButton();
        setExecuteButton();
        containerSV.addView(searchView);
    }

    private LinearLayout getLayout(int id) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setId(id);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return ll;
    }

    /**
     * Builds the search query and requests page 1. Picking a device node sends its parent's id as
     * vp and adds deviceId. Dates are sent as epoch milliseconds. For example, device 42 under
     * parking 7 with plate AB123 gives vp 7 and "&deviceId=42&plate=AB123&dateStart=<millis>".
     */
    private void setSearchButton() {
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder stringBuilder = new StringBuilder();
                ComboBox comboBox = findViewById(R.id.show_nodes_button);
                ParkingTreeNode selectedNode = ((NodeAdapter) comboBox.getListView().getAdapter()).getSelectedNode();
                Long vp = selectedNode.getId();
                if (selectedNode.getDevice() != null) {
                    vp = selectedNode.getFather().getId();
                    stringBuilder.append("&deviceId=").append(selectedNode.getId());
                }
                searchTicketVp = vp;
                for (DialogForm elm : searchForm) {
                    String value = elm.getValue();
                    // Empty fields are left out of the query completely. A field whose date can't
                    // be parsed is logged and also left out, because the append comes after the
                    // conversion.
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            if ("dateStart".equals(elm.getId()) || "dateEnd".equals(elm.getId())) {
                                java.util.Date time = ApplicationContext.getUininxTimestamp(
                                        getContext(),
                                        value);
                                value = time.getTime() + "";
                            }

                            stringBuilder.append("&").append(elm.getId())
                                    .append("=").append(value);
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                    }
                }
                // Stored so that scrolling and pull-to-refresh can ask for further pages with the
                // same filters.
                searchTicketQuery = stringBuilder.toString();
                searchPage = 1;
                ParkingAction parkingAction = new ParkingAction();
                parkingAction.searchTicket(Utils.getToken(activity), Utils.getServerUrl(activity), ExtendedLostTicketDialog.this, stringBuilder.toString(), vp, activity, searchPage);
            }
        });
    }

    /**
     * Builds the calculate form on first use. With visible false it only builds the form, which
     * lets the list click handler fill the fields before switching mode. With visible true it also
     * attaches the form and sets up the combos and the OK button.
     */
    private void populateCalculate(boolean visible) {

        ScrollView containerSV = findViewById(R.id.container);

        if (calculateView == null) {
            calculateView = getLayout(R.id.calculate_params);
            int height = contentView.getLayoutParams().height / divider;
            DialogForm cardNumber = new DialogForm("", getContext(), height, DialogForm.DialogFormType.INTEGER_EDIT_TEXT, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_ticket_number)), this, false, false);
            cardNumber.setId("cardNumber");
            DialogForm reason = new DialogForm("", getContext(), height, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_reason)), this, true, false);
            reason.setId("reason");
            DialogForm dateIn = new DialogForm("", getContext(), height / 2, DialogForm.DialogFormType.DATE_TIME, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.ticket_datein)), this, true, true);
            dateIn.setId("dateIn");
            DialogForm facilityCode = new DialogForm("", getContext(), height, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_facility_code)), this, false, false);
            facilityCode.setId("facilityCode");

            calculateForm.add(cardNumber);
            calculateForm.add(reason);
            calculateForm.add(dateIn);
            calculateForm.add(facilityCode);

            calculateView.addView(cardNumber.createElement(activity));
            calculateView.addView(reason.createElement(activity));
            calculateView.addView(dateIn.createElement(activity));
            calculateView.addView(facilityCode.createElement(activity));
            // The facility code is read-only. It is filled from the server by setFacilityCode or
            // onActionSuccess.
            facilityCode.enableElement(false);

            // Reason is a required field, so each edit runs the OK-button validation again.
            reason.setValueChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable str) {
                    setExecuteButton();
                }
            });
        } else {
            // When the form already exists, the reason field gets its watcher set again on each
            // call.
            for (DialogForm elm : calculateForm) {
                if ("reason".equals(elm.getId()))
                    elm.setValueChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable str) {
                            setExecuteButton();
                        }
                    });
            }
        }

        if (visible) {
            // Emptying the container detaches the search view before the calculate view is added.
            containerSV.removeAllViews();
            findViewById(R.id.calculate_combobox).setVisibility(View.VISIBLE);
            findViewById(R.id.show_nodes_button).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    containerSV.getLayoutParams();
            // The larger top margin leaves room for both the node combo and the tariff combo.
            params.setMargins(0, (int) Utils.convertDpToPixels(activity, 120.0f), 0, 0);
            containerSV.setLayoutParams(params);
            findViewById(R.id.tariff_button).setVisibility(View.VISIBLE);
            setOkButton(activity.getResources().getResourceName(R.string.action_calculate));
            setCalculateButton();
            setExecuteButton();
            containerSV.addView(calculateView);
        }
    }

    private void setCalculateButton() {
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateCost();
            }
        });
    }

    /**
     * Builds the cost query and sends it with vp and the reason. The reason is both passed as its
     * own argument and included in the query like any other field. The selected tariff id is
     * always added, and cardId is added only when a ticket was picked. For example, device 42
     * under 7, reason "lost", tariff 3 and no ticket gives vp 7 and
     * "&deviceId=42&reason=lost&dateIn=<millis>&dateOut=<now>&tariffWeeklyDistributionId=3".
     */
    public void calculateCost() {
        StringBuilder stringBuilder = new StringBuilder();
        ComboBox comboBox = findViewById(R.id.calculate_combobox);
        ParkingTreeNode selectedNode = ((NodeAdapter) comboBox.getListView().getAdapter()).getSelectedNode();
        Long vp = selectedNode.getId();
        String reason = "";

        if (selectedNode.getDevice() != null) {
            vp = selectedNode.getFather().getId();
            stringBuilder.append("&deviceId=").append(selectedNode.getId());
        }

        for (DialogForm elm : calculateForm) {
            String value = elm.getValue();
            if (!TextUtils.isEmpty(value)) {
                try {
                    if ("reason".equals(elm.getId())) {
                        reason = value;
                    }
                    // A dateIn value also adds dateOut, set to the current time. Without a dateIn,
                    // no dateOut is sent either.
                    if ("dateIn".equals(elm.getId())) {
                        java.util.Date time = ApplicationContext.getUininxTimestamp(
                                getContext(),
                                value);
                        stringBuilder.append("&").append(elm.getId())
                                .append("=").append(time.getTime());
                        stringBuilder.append("&dateOut=").
                                append(Calendar.getInstance().getTime().getTime());
                    } else {
                        stringBuilder.append("&").append(elm.getId())
                                .append("=").append(value);
                    }

                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        }
        comboBox = findViewById(R.id.tariff_button);
        WeeklyDistribution weeklyDistribution = ((TariffAdapter) comboBox.getListView().getAdapter()).getSelectedTariff();
        stringBuilder.append("&tariffWeeklyDistributionId=").append(weeklyDistribution.getId());

        if (ticket != null) {
            stringBuilder.append("&cardId=").append(ticket.getTransientCardId());
        }

        ParkingAction parkingAction = new ParkingAction();
        parkingAction.calculateTicket(Utils.getToken(activity), Utils.getServerUrl(activity),
                ExtendedLostTicketDialog.this, stringBuilder.toString(), vp, activity, reason);
    }

    /**
     * Returns the value of the form with the given id, or "" if none matches; if several match,
     * the last one wins. Only an id of "dateIn" is converted to epoch milliseconds, so the
     * "dateStart" lookup in setFacilityCode gets the displayed text back.
     */
    private String getParam(String param, List<DialogForm> forms) {
        String value = "";

        for (DialogForm elm : forms) {

            if (param.equals(elm.getId())) {
                value = elm.getValue();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        if ("dateIn".equals(elm.getId())) {
                            java.util.Date time = ApplicationContext.getUininxTimestamp(
                                    getContext(),
                                    value);
                            value = time.getTime() + "";
                        }
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                }
            }

        }
        return value;
    }

    /**
     * The title is a resource name used as a localization key. The button is always enabled here,
     * so callers re-validate afterwards.
     */
    private void setOkButton(String title) {
        TextView ok = (TextView) findViewById(R.id.ok);
        ok.setText(LocalizationManager.getLocalizedValue(activity, title));
        ok.setEnabled(true);
    }

    /**
     * Hides the form and adds the given view above the OK/Cancel bar. The view gets the id
     * new_content_layout, which is how resetContent finds and removes it.
     */
    public void setContent(View content) {
        content.setId(R.id.new_content_layout);
        findViewById(R.id.content).setVisibility(View.GONE);

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addRule(RelativeLayout.ABOVE, R.id.ok_cancel_layout);
        content.setLayoutParams(layout);
        ((ViewGroup) findViewById(R.id.main_content)).addView(content);

        // The form is hidden at this point, so setCloseButton only renames the cancel button and
        // keeps whatever listener it already had.
        setCloseButton();
        setOkButton(activity.getResources().getResourceName(R.string.generic_ok));
    }

    /**
     * Takes in one page of search results. If no results view is attached, as on a fresh search or
     * after resetContent, it builds one. Otherwise it appends the page to the adapter and ends the
     * refresh spinner.
     */
    public void setTickets(List<Ticket> tickets, int currentPage, int maxPage) {
        searchPage = currentPage;
        maxPageSearch = maxPage;
        searchPending = false;

        PullToRefreshListView pullToRefreshListView = this.findViewById(R.id.tickets_listview);
        if (pullToRefreshListView == null) {
            setTicketsView(tickets);
            pullToRefreshListView = this.findViewById(R.id.tickets_listview);
        } else {
            pullToRefreshListView.onRefreshComplete();
            ticketAdapter.addTickets(tickets);
            ticketAdapter.notifyDataSetChanged();
        }

        // A current page of -1 turns pull-to-refresh off. It also fails the searchPage > 0 check
        // in onScroll, so no further pages are requested.
        if (currentPage == -1) {
            Objects.requireNonNull(pullToRefreshListView).setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Builds the results view: five column headers, then either a paged list or a "no items"
     * message. It then shows the view in place of the form, with Cancel going back and OK hidden.
     */
    private void setTicketsView(List<Ticket> tickets) {
        LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.search_tickets_dialog, null);
        LinearLayout header = (LinearLayout) linearLayout.findViewById(R.id.header);

        header.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_identifier))));
        header.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_parking))));
        header.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_date))));
        header.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_mediatype))));
        header.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_plate))));

        if (!tickets.isEmpty()) {

            final PullToRefreshListView listView = (PullToRefreshListView) linearLayout.findViewById(R.id.tickets_listview);

            listView.getRefreshableView().setDivider(new ColorDrawable(activity.getResources().getColor(R.color.occupancy_border)));
            listView.getRefreshableView().setDividerHeight((int) Utils.convertDpToPixels(activity, 1f));

            ticketAdapter = new TicketAdapter(activity, tickets);

            listView.setAdapter(ticketAdapter);
            listView.getRefreshableView().setSelector(R.color.grey_login_over);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    // Requests the next page once the last visible row is within five of the
                    // adapter's count. For example, with 20 rows this fires when position 15 comes
                    // into view. The page checks and searchPending keep it to one request at a
                    // time within the known page range.
                    if (listView.getAdapter().getCount() <= absListView.getLastVisiblePosition() + 5 &&
                            searchPage <= maxPageSearch && searchPage > 0 && maxPageSearch > 0 && !searchPending) {
                        searchPending = true;
                        ParkingAction parkingAction = new ParkingAction();
                        parkingAction.searchTicket(Utils.getToken(activity), Utils.getServerUrl(activity),
                                ExtendedLostTicketDialog.this, searchTicketQuery, searchTicketVp, activity, searchPage);
                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Any failure while filling the forms is logged and ends the handler before
                    // the mode switch, so the dialog stays on the results view.
                    try {
                        // the pull-to-refresh header occupies position 0
                        ticket = tickets.get(position - 1);

                        DialogForm cardNumber = getElementById("cardNumber", searchForm);
                        DialogForm plate = getElementById("plate", searchForm);
                        // The search fields also get the picked ticket's values, so they are still
                        // there when the search mode is reopened.
                        cardNumber.setValue(ticket.getIdentifier());
                        plate.setValue(ticket.getPlate());

                        // The calculate form may not exist yet. It is built without being shown so
                        // that its fields can be filled here.
                        if (calculateForm.size() == 0) {
                            populateCalculate(false);
                        }
                        for (int i = 0; i < calculateForm.size(); i++) {
                            DialogForm elm = calculateForm.get(i);
                            if ("cardNumber".equals(elm.getId())) {
                                elm.setValue(ticket.getIdentifier());
                                elm.enableElement(true);
                            }

                            // The ticket's update timestamp is formatted in the app's date-time
                            // pattern, so that dateIn can parse it back to milliseconds later.
                            if ("dateIn".equals(elm.getId())) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat(ApplicationContext.getDateTimeFormat(), Locale.getDefault());
                                Timestamp ts = new Timestamp(ticket.getUpdateTimestamp());
                                String dateTime = dateFormat.format(ts.getTime());
                                elm.setValue(dateTime);
                                elm.enableElement(false);
                            }
                        }
                        // Returns to the form before the facility code request is sent. Its answer
                        // then fills the calculate form that is showing.
                        resetContent();
                        Context context = getContext();
                        ParkingAction parkingAction = new ParkingAction();
                        parkingAction.getFacilityCode(Utils.getToken(context), Utils.getServerUrl(context),
                                ExtendedLostTicketDialog.this, "" + ticket.getTransientCardId(), ExtendedLostTicketDialog.this);

                    } catch (Exception ex) {
                        Timber.e(ex);
                        return;
                    }

                    // Checking the calculate button fires onCheckedChanged, which shows the
                    // calculate form. The loop first confirms that this id is a radio button
                    // inside the group.
                    RadioGroup buttons = findViewById(R.id.buttons);

                    int childCount = buttons.getChildCount();

                    for (int x = 0; x < childCount; x++) {
                        View btn = buttons.getChildAt(x);
                        if (btn instanceof RadioButton) {
                            if (btn.getId() == R.id.calculate_button) {
                                buttons.check(R.id.calculate_button);
                                buttons.performClick();
                            }
                        }
                    }
                }
            });

            // Pull-to-refresh repeats the saved search for the current searchPage. Its reply goes
            // through setTickets like any other page.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    ParkingAction parkingAction = new ParkingAction();
                    parkingAction.searchTicket(Utils.getToken(activity), Utils.getServerUrl(activity),
                            ExtendedLostTicketDialog.this, searchTicketQuery, searchTicketVp, activity, searchPage);
                }
            });

        } else {
            TextViewCustom tvCustom = new TextViewCustom(activity);
            tvCustom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tvCustom.setGravity(Gravity.CENTER);
            tvCustom.setTextSize(20);
            tvCustom.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_no_items)));
            linearLayout.addView(tvCustom);
        }
        setContent(linearLayout);
        setCloseButton();

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetContent();
            }
        });
        // The results view has nothing to confirm, so OK is hidden until resetContent shows it
        // again.
        findViewById(R.id.ok).setVisibility(View.GONE);
        setMarginEnable(false);
    }

    /**
     * Switches to calculate mode and reselects the node whose node path matches the dialog's node;
     * if none matches, the previous selection stays. It then fills the card number, copies dateIn
     * from the search form's dateStart text, and sets the facility code only when it is non-empty.
     * It needs ticket to be set, because it reads its identifier.
     */
    public void setFacilityCode(String facilityCode) {
        RadioGroup buttons = findViewById(R.id.buttons);
        // Checking the button fires onCheckedChanged only if it was not already checked. That call
        // also shows the calculate form.
        buttons.check(R.id.calculate_button);

        ComboBox comboBox = findViewById(R.id.calculate_combobox);
        comboBox.enable();
        NodeAdapter nodeAdapter = (NodeAdapter) comboBox.getListView().getAdapter();
        List<ParkingTreeNode> nodes = nodeAdapter.getNodes();
        boolean found = false;
        for (int x = 0; x < nodes.size() && !found; x++) {
            ParkingTreeNode current = nodes.get(x);
            if (current.getNodePath() != null) {
                if (current.getNodePath().equals(node.getNodePath())) {
                    found = true;
                    nodeAdapter.setSelected(x);
                }
            }
        }
        comboBox.setLabel(nodeAdapter.getSelectedNode().name);

        for (int x = 0; x < calculateForm.size(); x++) {
            DialogForm elm = calculateForm.get(x);
            if ("cardNumber".equals(elm.getId())) {
                elm.setValue(this.ticket.getIdentifier());
                elm.enableElement(false);
            }
            if ("dateIn".equals(elm.getId())) {
                elm.setValue(getParam("dateStart", searchForm));
                elm.enableElement(false);
            }

            if ("facilityCode".equals(elm.getId())) {
                if (!TextUtils.isEmpty(facilityCode)) {
                    elm.setValue(facilityCode);
                }
            }
        }
        setReset();
    }

    /**
     * Makes Cancel clear the card number, dateIn and facility code. It then goes back to
     * setCloseButton, which, with the form visible, makes the button dismiss the dialog again.
     */
    private void setReset() {
        TextView cancel = findViewById(R.id.cancel);
        TextView ok = (TextView) findViewById(R.id.ok);

        cancel.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.settings_cancel)));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int x = 0; x < calculateForm.size(); x++) {
                    DialogForm elm = calculateForm.get(x);
                    if ("cardNumber".equals(elm.getId())) {
                        elm.setValue("");
                        elm.enableElement(false);
                    }
                    if ("dateIn".equals(elm.getId())) {
                        elm.setValue(null);
                        elm.enableElement(false);
                    }
                    if ("facilityCode".equals(elm.getId())) {
                        elm.setValue("");
                    }
                }
                setCloseButton();
            }
        });
        setMarginEnable(true);
        ok.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the calculated cost and turns OK into an issue button that sends the calculation
     * identifier and the reason. setInfo must run after setContent, because the info columns it
     * fills are part of the newly added layout.
     */
    public void setCalculatedTicket(TicketCost ticketCost, String reason) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.ticket_cost, null);
        ((TextView) layout.findViewById(R.id.title))
                .setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_calculated)));

        setContent(layout);
        setInfo();
        setCloseButton();

        this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetContent();
            }
        });

        TextView ok = (TextView) findViewById(R.id.ok);
        ok.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_issue)));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParkingAction parkingAction = new ParkingAction();
                // Issuing uses the dialog's own node, not the node selected in the combo. For a
                // device node it uses the parent's id.
                Long vp = node.getDevice() != null ? node.getFather().getId() : node.getId();
                parkingAction.ticketIssue(Utils.getToken(activity), Utils.getServerUrl(activity),
                        ExtendedLostTicketDialog.this, vp, activity, ticketCost.getCalculationIdentifier(), reason);
            }
        });
        Currency currency = node.getCurrency(activity);
        // The symbol gets a leading space. With no currency the string is a single space, so the
        // format string still receives two arguments.
        String symbol = currency != null ? " " + currency.getSymbol() : " ";
        ((TextView) findViewById(R.id.ticket_cost)).setText(String.format(
                LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_cost_description)),
                ticketCost.getCost(), symbol));
    }

    /**
     * Collects localized label-to-value pairs: the selected node (and the device, when a device is
     * picked), the tariff name and each non-empty calculate field under its title. It hands them
     * to the inherited setInfo. Being a HashMap, the order of the entries is not fixed, and a
     * repeated label keeps only the last value.
     */
    @Override
    void setInfo() {
        Map<String, String> map = new HashMap<>();
        ComboBox comboBox = findViewById(R.id.calculate_combobox);
        ParkingTreeNode selectedNode = ((NodeAdapter) comboBox.getListView().getAdapter()).getSelectedNode();

        if (selectedNode.getDevice() != null) {
            map.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_node)), selectedNode.getFather().getName());
            map.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_device)), selectedNode.getName());
        } else {
            map.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_node)), selectedNode.getName());
        }

        comboBox = findViewById(R.id.tariff_button);
        WeeklyDistribution weeklyDistribution = ((TariffAdapter) comboBox.getListView().getAdapter()).getSelectedTariff();
        map.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_tariff_profile)), weeklyDistribution.getName());


        for (DialogForm elm : calculateForm) {
            String value = elm.getValue();
            if (!TextUtils.isEmpty(value)) {
                try {
                    map.put(elm.getTitle(), value);
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        }

        LinearLayout titlesLL = (LinearLayout) findViewById(R.id.info_titles);
        LinearLayout textLL = (LinearLayout) findViewById(R.id.info_text);
        setInfo(map, titlesLL, textLL);

    }

    /**
     * Removes the result view and shows the form again. The OK action is chosen by the checked
     * radio button: anything other than search, including no selection, gets the calculate action.
     */
    public void resetContent() {

        findViewById(R.id.content).setVisibility(View.VISIBLE);
        ((ViewGroup) findViewById(R.id.main_content)).removeView(findViewById(R.id.new_content_layout));
        setCloseButton();
        RadioGroup buttons = findViewById(R.id.buttons);

        if (buttons.getCheckedRadioButtonId() == R.id.search_button) {
            setOkButton(activity.getResources().getResourceName(R.string.action_search));
            setSearchButton();
        } else {
            setOkButton(activity.getResources().getResourceName(R.string.action_calculate));
            setCalculateButton();
        }
        setExecuteButton();
    }

    /**
     * Enables OK only when the active form is complete. Search needs a non-empty dateStart.
     * Calculate needs non-empty dateIn and reason, but when the calculate form has not been built
     * yet, the loop never runs and valid stays true.
     */
    @Override
    public void setExecuteButton() {
        boolean valid = false;
        RadioGroup buttons = findViewById(R.id.buttons);
        TextView ok = (TextView) findViewById(R.id.ok);

        // Anything other than the search button, including no checked button (-1), is treated as
        // calculate mode.
        int btnSearch = (buttons).getCheckedRadioButtonId() == R.id.search_button ? R.id.search_button : R.id.calculate_button;

        if (btnSearch == R.id.search_button) {
            DialogForm date = getElementById("dateStart", searchForm);
            valid = date != null && !TextUtils.isEmpty(date.getValue());
        } else {
            valid = true;
            for (int x = 0; x < calculateForm.size() && valid; x++) {
                DialogForm elm = calculateForm.get(x);
                if ("dateIn".equals(elm.getId())) {
                    if (elm.getValue() == null || elm.getValue().isEmpty()) valid = false;
                }
                if ("reason".equals(elm.getId())) {
                    if (elm.getValue() == null || elm.getValue().isEmpty()) valid = false;
                }
            }
        }

        if (!valid) {
            ok.setEnabled(false);
        } else {
            ok.setEnabled(true);
        }
    }

    /**
     * Returns the first form whose id matches, or null when none does. setExecuteButton checks for
     * null, while the list click handler does not.
     */
    private DialogForm getElementById(String id, List<DialogForm> forms) {
        DialogForm dialogForm = null; int x = 0;
        boolean found = false;
        for (x = 0; x < forms.size() && !found; x++) {
            DialogForm elm = forms.get(x);
            if (id.equals(elm.getId())) {
                found = true;
                dialogForm = elm;
            }
        }

        return dialogForm;
    }

    /**
     * Ignores changes from any radio group other than the dialog's buttons, and rebuilds or
     * reattaches the form for the chosen mode.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        RadioGroup buttons = findViewById(R.id.buttons);
        if (radioGroup == buttons) {

            if (id == R.id.search_button) {
                populateSearch();
            }

            if (id == R.id.calculate_button) {
                populateCalculate(true);
            }
        }

    }

    /**
     * An external way to set the ticket whose card id calculateCost sends and whose identifier
     * setFacilityCode reads.
     */
    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    /**
     * Reads item.operationjoin from the response and writes its facility code into the calculate
     * form, or an empty string if it has none. A response without "item" changes nothing, and any
     * parsing exception is swallowed, leaving the field as it was.
     */
    @Override
    public void onActionSuccess(JSONObject data) {
        Gson gson = new Gson();
        try {
            if (data.has("item")) {
                JSONObject jsonObject = data.getJSONObject("item");
                jsonObject = jsonObject.getJSONObject("operationjoin");
                OperationJoin operationJoin = gson.fromJson(jsonObject.toString(), OperationJoin.class);
                String code = "";
                if (operationJoin != null) {
                    if (operationJoin.facilityCode != null) {
                        code = operationJoin.facilityCode;
                    }
                }
                for (int x = 0; x < calculateForm.size(); x++) {
                    DialogForm elm = calculateForm.get(x);
                    if ("facilityCode".equals(elm.getId())) {
                        elm.setValue(code);
                    }
                }

            }

        } catch (Exception ex) {

        }

    }

    /**
     * Clearing the flag lets the next scroll try the page request again.
     */
    @Override
    public void onActionError(String error) {
        searchPending = false;
    }

    /**
     * Adapter for the tariff combo. Item ids are simply list positions, and the selected tariff is
     * looked up by the selection index kept in ComboAdapter.
     */
    protected class TariffAdapter extends ComboAdapter {

        private final List<WeeklyDistribution> tariffs;

        TariffAdapter(List<WeeklyDistribution> tariffs, Context context) {
            super();
            this.tariffs = tariffs;
            this.context = context;
        }

        @Override
        public int getCount() {
            return tariffs.size();
        }

        @Override
        public Object getItem(int position) {
            return tariffs.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public String getName(int position) {
            return tariffs.get(position).getName();
        }

        WeeklyDistribution getSelectedTariff() {
            return tariffs.get(getSelected());
        }
    }

}
