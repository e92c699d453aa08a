/*
 * Builds the LPR filter form and turns its values into LPRAction.getLprFilter requests whose
 * results go to the listener given to the constructor. The form has a plate field, two date fields
 * and three single-choice advanced filters (reliability, card status, pass type). getFormIterface
 * must run first, because it creates filtersSection, the main header/footer and the five maps
 * keyed by TypeOfFilters that the other methods read. Each advanced filter opens its own
 * sub-panel, built by setupPanelOfAdvanceFilter, whose footer listener writes the chosen id and
 * description back into the advanceFilters entry and into the select row on the main form.
 * filterLprList then reads the fields and those entries to build the request.
 */
package com.bririno.janus.monitoring;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.LPRAction;
import com.bririno.janus.form.DateFormCustom;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormItem;
import com.bririno.janus.form.FormSection;
import com.bririno.janus.form.GenericList;
import com.bririno.janus.form.GenericListItem;
import com.bririno.janus.form.GenericListViewForm;
import com.bririno.janus.form.SelectCustomNewPanel;
import com.bririno.janus.model.AdvanceFilterForLPR;
import com.bririno.janus.monitoring.enumfilters.CardStatusEnum;
import com.bririno.janus.monitoring.enumfilters.PassTypeStatusEnum;
import com.bririno.janus.monitoring.enumfilters.ReliabilitieStatusEnum;
import com.bririno.janus.monitoring.enumfilters.TypeOfFilters;
import com.bririno.janus.settings.DetailsPanel;
import com.bririno.janus.settings.SettingsHeaderFooterManager;
import com.faac.jms.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class LPRFormManager {

    private static final String TAG = "jms.LPRFormManager";

    /**
     * Replaced by updateContext and used for every view and localized lookup here; the filter icon
     * code casts it to Activity.
     */
    private Context context;

    /**
     * Holds the plate and date items; it is null until getFormIterface runs, which is why several
     * methods check it first.
     */
    private FormSection filtersSection;

    /**
     * Receives the result of every getLprFilter request started by this class.
     */
    private final LPRAction.Listener actionListener;

    /**
     * Header and footer of the main form; the shared change listener and setFooterButtons toggle
     * its OK button.
     */
    private SettingsHeaderFooterManager headerFooterManager;


    /**
     * Set to true by OK and to false by Cancel on the main form; setFooterButtons reads it to
     * choose the OK button state.
     */
    private boolean activeFilter = false;

    /**
     * Sent with every request; stays null until setVirtualParkingId or filterLprList(Long) sets
     * it, and paging calls reuse it.
     */
    private Long virtualParkingId = null;

    /**
     * The main form panel; advanced sub-panels are removed from it when closed, and its
     * accountFields child is made visible again.
     */
    private DetailsPanel oldPanel;

    //recupero i filter avanzati che mi interessano (comboboxes)
    private HashMap<TypeOfFilters, Map.Entry<ArrayList<AdvanceFilterForLPR>, AdvanceFilterForLPR>> advanceFilters = new HashMap<>();
    /**
     * In advanceFilters above, each entry's key is the full option list for a filter type and its
     * value is the current selection. This map holds the select row shown on the main form for
     * each type.
     */
    private HashMap<TypeOfFilters, FormItem> advanceFiltersForm = new HashMap<>();
    /**
     * One-item section wrapping each select row, kept so that Cancel can clear each one
     * separately.
     */
    private HashMap<TypeOfFilters, FormSection> advanceFormSection = new HashMap<>();
    /**
     * Sub-panel with the option list for each type; OK and Cancel in that sub-panel remove it from
     * oldPanel.
     */
    private HashMap<TypeOfFilters, DetailsPanel> advancePanels = new HashMap<>();
    /**
     * List view inside each sub-panel, registered by setupPanelOfAdvanceFilter and reset by both
     * Cancel listeners.
     */
    private HashMap<TypeOfFilters, GenericListViewForm> genericListViewForm = new HashMap<>();

    /**
     * Only stores the arguments; no views exist until getFormIterface is called.
     */
    public LPRFormManager(Context context, LPRAction.Listener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
    }

    /**
     * Builds the main panel: a RelativeLayout holding the header, the footer and a ScrollView
     * pinned between them, with a vertical accountFields layout inside. The basic section is added
     * first, then one section per advanced filter in TypeOfFilters order. Each call rebuilds the
     * sections and overwrites the map entries, so earlier selections are lost.
     */
    public DetailsPanel getFormIterface() {

        RelativeLayout relativeLayout = new RelativeLayout(context);

        // The title is looked up by passing the resource name of R.string.lpr_filter to
        // LocalizationManager; the other labels here use the same pattern.
        headerFooterManager = new SettingsHeaderFooterManager(context, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter)));
        ScrollView scrollView = new ScrollView(context, null, 0, R.style.myScrolls);

        Utils.hideScrollbars(scrollView);

        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // These rules place the scroll area between the views with ids settings_header and
        // settings_footer, which are added at the end of this method.
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.settings_header);
        scrollViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        scrollView.setLayoutParams(scrollViewLayoutParams);

        LinearLayout accountFields = new LinearLayout(context);
        // The sub-panel listeners find this layout by its id inside oldPanel and make it visible
        // again when they close.
        accountFields.setId(R.id.accountFields);

        LinearLayout.LayoutParams accountFieldsLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int padding = (int) Utils.convertDpToPixels(context, 10);
        accountFields.setPadding(padding, 0, padding, 0);
        accountFields.setLayoutParams(accountFieldsLayoutParams);
        accountFields.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(accountFields);

        relativeLayout.addView(scrollView);


        LinkedList<FormItem> formItems = new LinkedList<>();

        // This id string is the key filterLprList passes to getFormItemById, so both places must
        // change together; the same holds for the two date ids.
        EditTextCustom plateField = new EditTextCustom(context,
                "lpr.filter_lpr.filter.plate",
                "",
                LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_plate)));
        // Shared by every item on the main form. OK is enabled when the item reports a change, or
        // when it is a DateFormCustom whose getDate() is true. Otherwise OK is disabled only if no
        // item in the basic section still holds a changed value, so one cleared field cannot
        // disable OK while another is still edited.
        FormItem.Listener changeValueListener = new FormItem.Listener() {
            @Override
            public void onValueChanged(FormItem formItem) {
                Timber.i("value changed: %s", formItem.valueChanged());
                if (formItem.valueChanged() || (formItem instanceof DateFormCustom) && ((DateFormCustom) formItem).getDate()) {
                    headerFooterManager.enableOkButton(context);
                } else {
                    // filtersSection is assigned only after these items are built, so callbacks
                    // that fire earlier skip the section check.
                    if (filtersSection != null) {
                        if (!filtersSection.containsChangedValues()) {
                            headerFooterManager.disableOkButton(context);
                        }
                    }
                }
            }
        };

        plateField.setListener(changeValueListener);

        formItems.add(plateField);

        DateFormCustom fromDate =  new DateFormCustom(context, "lpr.filter_lpr.filter.from_date", "", LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter_from_date)), "", true, true);
        fromDate.setListener(changeValueListener);
        formItems.add(fromDate);

        DateFormCustom toDate =  new DateFormCustom(context, "lpr.filter_lpr.filter.to_date", "", LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter_to_date)), "", true, true);
        toDate.setListener(changeValueListener);
        formItems.add(toDate);

        filtersSection = new FormSection(context, "generic.generic" , formItems);

        accountFields.addView(filtersSection);

        // Cancel resets the whole form. It clears the basic items, sets each advanced selection
        // back to id 0 with text "---", and pushes that id into the select row and into the list
        // view's new and initial values. It then shows the inactive filter icon and runs a search
        // for the current parking.
        SettingsHeaderFooterManager.Listener headerFooterListener = new SettingsHeaderFooterManager.Listener() {
            @Override
            public void onCancelClick() {
                filtersSection.clearItems();
                for(TypeOfFilters typeOfFilters : TypeOfFilters.values()) {
                    advanceFormSection.get(typeOfFilters).clearItems();
                    // Id 0 is the option built from the first constant of each status enum,
                    // because options are numbered from 0 in enum order.
                    advanceFilters.get(typeOfFilters).getValue().setId(0L);
                    advanceFilters.get(typeOfFilters).getValue().setDescription("---");
                    ((SelectCustomNewPanel) advanceFiltersForm.get(typeOfFilters)).setNewValue(String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()), advanceFilters.get(typeOfFilters).getValue().getDescription());
                    advanceFiltersForm.get(typeOfFilters).setNewValue(String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()));
                    genericListViewForm.get(typeOfFilters).setNewValue(String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()));
                    genericListViewForm.get(typeOfFilters).setInitialValue(String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()));
                    genericListViewForm.get(typeOfFilters).resetValue();
                }

                activeFilter = false;
                // Requires the context to be an Activity whose layout contains btn_search, since
                // the result is cast and used without a check.
                ImageView filterIcon = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                filterIcon.setImageResource(R.drawable.icon_filter2);

                // filterLprList(Long) always requests page 1.
                filterLprList(virtualParkingId);
            }


            // OK marks the filter as active, shows the active icon and searches page 1 with the
            // current form and advanced selections.
            @Override
            public void onOkClick() {

                //mostro che ho applicato un filtro
                activeFilter = true;
                ImageView filterIcon = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                filterIcon.setImageResource(R.drawable.icon_filter_active2);
                filterLprList(virtualParkingId);
            }
        };

        headerFooterManager.setListener(context, headerFooterListener);
        
        headerFooterManager.setOkCancelButton(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter_search)), LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter_clear)));

        relativeLayout.addView(headerFooterManager.getHeader());
        relativeLayout.addView(headerFooterManager.getFooter());

        DetailsPanel formPanel = new DetailsPanel(context, false, relativeLayout, null);
        formPanel.setBackgroundResource(R.drawable.occupancy_container);

        int borderPadding = (int) Utils.convertDpToPixels(context, 1);
        formPanel.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

        // oldPanel must be assigned before the loop, because setupPanelOfAdvanceFilter reads
        // oldPanel.listener and each select row receives oldPanel.
        oldPanel = formPanel;

        //recupero i filter avanzati che mi interessano (comboboxes)
        for(TypeOfFilters typeOfFilters : TypeOfFilters.values()) {
            // The three cases differ only in the enum, the id and label keys, and the section
            // title; only PASS_TYPE's section gets a title key ("generic.advanced"). Each case
            // builds the option list, the sub-panel, the select row and its section, in that
            // order.
            switch (typeOfFilters) {
                case RELIABILITY:
                    ReliabilitieStatusEnum[] reliabilityStatusEnums = ReliabilitieStatusEnum.values();
                    int indexRel = 0;

                    for(ReliabilitieStatusEnum relEnum : reliabilityStatusEnums) {

                        // The first constant creates the map entry; later constants are appended
                        // to its list. An enum with three constants yields options with ids 0, 1
                        // and 2, and the current selection is id 0.
                        if(indexRel == 0 ) {
                            // The selection is a separate object with the same id and text, so the
                            // setId and setDescription calls made by OK and Cancel never change
                            // the list entries.
                            advanceFilters.put(typeOfFilters, new AbstractMap.SimpleEntry<>(new ArrayList<>(Arrays.asList(new AdvanceFilterForLPR(indexRel, relEnum.toString()))), new AdvanceFilterForLPR(indexRel, relEnum.toString())));
                        }else{
                            advanceFilters.get(typeOfFilters).getKey().add(new AdvanceFilterForLPR(indexRel, relEnum.toString()));
                        }
                        indexRel++;
                    }

                    // The sub-panel is built before the select row, because the row needs the
                    // panel as its target.
                    DetailsPanel panelOfFilterRel = setupPanelOfAdvanceFilter(context, advanceFilters.get(typeOfFilters).getKey(), typeOfFilters, advanceFilters.get(typeOfFilters).getValue());
                    advancePanels.put(typeOfFilters, panelOfFilterRel);

                    // The row starts with "---" and the current id as a string ("0"), and holds
                    // both the sub-panel and the main panel it returns to.
                    SelectCustomNewPanel selectCustomNewPanelRel = new SelectCustomNewPanel(context,
                            "lpr.filter.reliability_lpr.filter.reliability",
                            "---",
                            LocalizationManager.getLocalizedValue(context, "lpr.filter.reliability"),
                            null,
                            advancePanels.get(typeOfFilters),
                            String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()),
                            oldPanel);

                    advanceFiltersForm.put(typeOfFilters,
                            selectCustomNewPanelRel);
                    advanceFiltersForm.get(typeOfFilters).setListener(changeValueListener);

                    // A one-item section per filter type lets Cancel clear each row separately.
                    advanceFormSection.put(typeOfFilters, new FormSection(context, "", new LinkedList<>(Arrays.asList(advanceFiltersForm.get(typeOfFilters)))));
                    accountFields.addView(advanceFormSection.get(typeOfFilters));
                    break;
                case CARD_STATUS:
                    CardStatusEnum[] cardStatusEnums = CardStatusEnum.values();
                    int indexCard = 0;

                    for(CardStatusEnum cardEnum : cardStatusEnums) {
                        if(indexCard == 0) {
                            advanceFilters.put(typeOfFilters, new AbstractMap.SimpleEntry<>(new ArrayList<>(Arrays.asList(new AdvanceFilterForLPR(indexCard, cardEnum.toString()))), new AdvanceFilterForLPR(indexCard, cardEnum.toString())));
                        } else {
                            advanceFilters.get(typeOfFilters).getKey().add(new AdvanceFilterForLPR(indexCard, cardEnum.toString()));
                        }
                        indexCard++;
                    }

                    DetailsPanel panelOfFilterCard = setupPanelOfAdvanceFilter(context, advanceFilters.get(typeOfFilters).getKey(), typeOfFilters, advanceFilters.get(typeOfFilters).getValue());
                    advancePanels.put(typeOfFilters, panelOfFilterCard);

                    SelectCustomNewPanel selectCustomNewPanelCard = new SelectCustomNewPanel(context, "lpr.filter.cardStatus_lpr.filter.cardStatus", "---",
                                                                                             LocalizationManager.getLocalizedValue(context, "lpr.filter.cardStatus"), null, advancePanels.get(typeOfFilters),
                                                                                             String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()),
                                                                                             oldPanel);
                    advanceFiltersForm.put(typeOfFilters, selectCustomNewPanelCard);
                    advanceFiltersForm.get(typeOfFilters).setListener(changeValueListener);
                    advanceFormSection.put(typeOfFilters, new FormSection(context, "", new LinkedList<>(Arrays.asList(advanceFiltersForm.get(typeOfFilters)))));
                    accountFields.addView(advanceFormSection.get(typeOfFilters));
                    break;
                case PASS_TYPE:
                    PassTypeStatusEnum[] passTypeStatusEnums = PassTypeStatusEnum.values();
                    int indexPartType = 0;

                    for(PassTypeStatusEnum ptEnum : passTypeStatusEnums) {
                        if(indexPartType == 0) {
                            advanceFilters.put(typeOfFilters, new AbstractMap.SimpleEntry<>(new ArrayList<>(Arrays.asList(new AdvanceFilterForLPR(indexPartType, ptEnum.toString()))), new AdvanceFilterForLPR(indexPartType, ptEnum.toString())));
                        }else {
                            advanceFilters.get(typeOfFilters).getKey().add(new AdvanceFilterForLPR(indexPartType, ptEnum.toString()));
                        }
                        indexPartType++;
                    }

                    DetailsPanel panelOfFilterPassType = setupPanelOfAdvanceFilter(context, advanceFilters.get(typeOfFilters).getKey(), typeOfFilters, advanceFilters.get(typeOfFilters).getValue());
                    advancePanels.put(typeOfFilters, panelOfFilterPassType);

                    SelectCustomNewPanel selectCustomNewPanelPassPart = new SelectCustomNewPanel(context, "lpr.filter.passType_lpr.filter.passType", "---",
                                                                                                  LocalizationManager.getLocalizedValue(context, "lpr.filter.passType"), null, advancePanels.get(typeOfFilters),
                                                                                                  String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()), oldPanel);

                    advanceFiltersForm.put(typeOfFilters, selectCustomNewPanelPassPart);
                    advanceFiltersForm.get(typeOfFilters).setListener(changeValueListener);

                    advanceFormSection.put(typeOfFilters, new FormSection(context, "generic.advanced", new LinkedList<>(Arrays.asList(advanceFiltersForm.get(typeOfFilters)))));
                    accountFields.addView(advanceFormSection.get(typeOfFilters));
                    break;
                default:
                    break;
            }
        }

        return formPanel;
    }

    public void setVirtualParkingId(long virtualParkingId) {
        this.virtualParkingId = virtualParkingId;
    }

    /**
     * Saves the basic section's values and then sets the footer. With an active filter, Cancel is
     * enabled and OK disabled. Otherwise OK follows whether the basic section holds changed
     * values, and Cancel is enabled in both cases.
     */
    public void setFooterButtons() {
        if (filtersSection != null) {
            filtersSection.saveAllValues();
        }

        if (activeFilter) {
            headerFooterManager.enableCancelButton(context);
            headerFooterManager.disableOkButton(context);
        } else {
            // requireNonNull throws a NullPointerException here if the form has not been built
            // yet.
            if (Objects.requireNonNull(filtersSection).containsChangedValues() ) {
                headerFooterManager.enableOkButton(context);
            } else {
                headerFooterManager.disableOkButton(context);
            }
            headerFooterManager.enableCancelButton(context);
        }
    }

    /**
     * Resets only the basic plate and date items; the advanced selections keep their values.
     */
    public void resetLastSearch() {
        if (filtersSection != null) {
            filtersSection.resetItems();
        }
    }


    /**
     * Stores the parking id and starts again from page 1; the int overload is used for later
     * pages.
     */
    public void filterLprList(Long virtualParkingId) {
        filterLprList(virtualParkingId, 1);
    }

    /**
     * Sends one page request from the current form state, so getFormIterface must have run. Empty
     * or null fields leave their parameter null. The plate is URL-encoded as UTF-8, and each date
     * is converted through getUininxTimestamp and getTime().
     */
    public void filterLprList(int pageNumber) {

        LPRAction action = new LPRAction();

        String host = "http://" + Utils.getServerUrlWithoutPort(context);

        Utils.getToken(context);

        String plate = null;
        Long fromDate = null;
        Long toDate = null;

        // The date items are cast to DateFormCustom, which matches the types created in
        // getFormIterface.
        FormItem plateField = filtersSection.getFormItemById("lpr.filter_lpr.filter.plate");
        DateFormCustom fromDateField = (DateFormCustom) filtersSection.getFormItemById("lpr.filter_lpr.filter.from_date");
        DateFormCustom toDateField = (DateFormCustom) filtersSection.getFormItemById("lpr.filter_lpr.filter.to_date");

        // URLEncoder turns "AB 123" into "AB+123".
        if (plateField.getValue() != null && !plateField.getValue().isEmpty()) {
            try{
                plate = URLEncoder.encode(plateField.getValue(), "UTF-8");
            }catch (UnsupportedEncodingException uee){
                Timber.e(uee, "error filtering lrp");
            }
        }

        // A date that fails to convert is logged and left null, so the request goes out without
        // that bound instead of failing.
        if (fromDateField.getValue() != null && !fromDateField.getValue().isEmpty()) {
            try {
                fromDate = ApplicationContext.getUininxTimestamp(context, (fromDateField).getValue()).getTime();
            }catch (Exception e) {
                Timber.e(e, "error filtering lrp");
            }
        }

        if (toDateField.getValue() != null && !toDateField.getValue().isEmpty()) {
            try {
                toDate = ApplicationContext.getUininxTimestamp(context, (toDateField).getValue()).getTime();
            }catch (Exception e) {
                Timber.e(e, "error filtering lrp");
            }
        }

        // Each advanced selection's description is passed to its enum's fromString, and
        // getLabelSendServer gives the string sent in the request. All three map entries must
        // exist, which getFormIterface guarantees.
        AdvanceFilterForLPR advanceFilterForLPRReliabilities = advanceFilters.get(TypeOfFilters.RELIABILITY).getValue();
        String filtersReliablity = ReliabilitieStatusEnum.fromString(advanceFilterForLPRReliabilities.getDescription()).getLabelSendServer();

        AdvanceFilterForLPR advanceFilterForLPRPassType = advanceFilters.get(TypeOfFilters.PASS_TYPE).getValue();
        String filtersPassType = PassTypeStatusEnum.fromString(advanceFilterForLPRPassType.getDescription()).getLabelSendServer();

        AdvanceFilterForLPR advanceFilterForLPRCardStatus = advanceFilters.get(TypeOfFilters.CARD_STATUS).getValue();
        String filtersCardStatus = CardStatusEnum.fromString(advanceFilterForLPRCardStatus.getDescription()).getLabelSendServer();

        // Arguments go in this order: parking id, date range, plate, page number,
        // Data.LPR_PAGE_SIZE, a null argument, then the pass-type, reliability and card-status
        // labels; the result goes to actionListener.
        action.getLprFilter(virtualParkingId,
                fromDate,
                toDate,
                plate,
                pageNumber,
                Data.LPR_PAGE_SIZE,
                null,
                filtersPassType,
                filtersReliablity,
                filtersCardStatus,
                actionListener
        );



    }

    /**
     * Stores the id before the request, so later page requests through the int overload reuse the
     * same parking.
     */
    private void filterLprList(Long virtualParkingId, int pageNumber) {
        this.virtualParkingId = virtualParkingId;
        filterLprList(pageNumber);
    }

    /**
     * Only views created after this call use the new context; views already built keep the one
     * they were created with.
     */
    public void updateContext(Context context) {
        this.context = context;
    }


    /**
     * Wraps a sub-panel's list in a padded ScrollView that uses the same header and footer id
     * rules as the main form.
     */
    private void addScrollViewForAdvanceFilterLPR(RelativeLayout relativeLayout, GenericListViewForm advancedFilterForm) {
        ScrollView scrollView = new ScrollView(context);
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.settings_header);
        scrollViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        int padding = (int) Utils.convertDpToPixels(context, 10);
        scrollView.setPadding(padding, padding, padding, padding);
        LinearLayout scrollLayout = new LinearLayout(context);
        scrollLayout.setId(R.id.scrollview_linearlayout);
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollLayout.addView(advancedFilterForm);
        Utils.hideScrollbars(scrollView);
        scrollView.addView(scrollLayout);
        relativeLayout.addView(scrollView);
    }

    /**
     * Returns the footer listener for one advanced sub-panel. Cancel drops the click that was not
     * confirmed, and OK stores the new choice. Neither runs a search; the stored choice is used on
     * the next main OK or paging call.
     */
    public SettingsHeaderFooterManager.Listener setupFooterListener(final GenericListViewForm genericListViewForm, final List<AdvanceFilterForLPR> advanceFilterForLPRList, final TypeOfFilters typeOfFilters) {
        return new SettingsHeaderFooterManager.Listener() {


            @Override
            public void onCancelClick() {
                // The list's new and initial values are set to the stored id before resetValue, so
                // the list returns to the confirmed choice.
                genericListViewForm.setNewValue(String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()));
                genericListViewForm.setInitialValue(String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()));
                genericListViewForm.resetValue();
                ((SelectCustomNewPanel) advanceFiltersForm.get(typeOfFilters)).setNewValue(String.valueOf(advanceFilters.get(typeOfFilters).getValue().getId()),String.valueOf(advanceFilters.get(typeOfFilters).getValue().getDescription()));
                // Closing means removing this sub-panel from the main panel and showing its
                // accountFields layout again.
                oldPanel.removeView(advancePanels.get(typeOfFilters));

                if (oldPanel != null) {
                    oldPanel.findViewById(R.id.accountFields).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onOkClick() {

                // The value is the selected item's id string, as given to GenericListItem in
                // setupPanelOfAdvanceFilter.
                String value = genericListViewForm.getValue();
                String display = "";

                boolean flag = false;
                // Linear search that stops at the first matching id; for example, "1" matches the
                // option built from the enum's second constant. If nothing matches, display stays
                // empty.
                for(int cOfAF = 0; (cOfAF < advanceFilterForLPRList.size()) && flag == false; cOfAF++) {
                    AdvanceFilterForLPR tmpAdvanceFilterForLPR = advanceFilterForLPRList.get(cOfAF);
                    if(value.equals("" + tmpAdvanceFilterForLPR.getId())) {
                        display = tmpAdvanceFilterForLPR.getDescription();
                        flag = true;
                    }
                }

                // The value must be a numeric id string, because Long.valueOf parses it.
                advanceFilters.get(typeOfFilters).getValue().setId(Long.valueOf(value));
                advanceFilters.get(typeOfFilters).getValue().setDescription(display);

                ((SelectCustomNewPanel) advanceFiltersForm.get(typeOfFilters)).setNewValue(value,display);

                oldPanel.removeView(advancePanels.get(typeOfFilters));

                if (oldPanel != null) {
                    oldPanel.findViewById(R.id.accountFields).setVisibility(View.VISIBLE);
                }
            }
        };
    }


    /**
     * Builds a header and footer for a sub-panel, with labels for selecting an option and going
     * back. Both buttons are enabled at once, and again on every item click or value change, so a
     * choice can always be confirmed or dropped.
     */
    public void setupFooterManager(final GenericListViewForm genericListViewForm, SettingsHeaderFooterManager.Listener listener, RelativeLayout relativeLayout) {
        final SettingsHeaderFooterManager footerManager =  new SettingsHeaderFooterManager(context, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter)));

        genericListViewForm.setListListener(new GenericListViewForm.Listener() {
            @Override
            public void onItemClick() {
                footerManager.enableButtons(context);
            }
        });

        genericListViewForm.setListener(new FormItem.Listener() {
            @Override
            public void onValueChanged(FormItem formItem) {
                footerManager.enableButtons(context);
            }
        });


        footerManager.setListener(context, listener);
        footerManager.enableButtons(context);
        footerManager.setOkCancelButton(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.settings_select_option)),
                                        LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.generic_back)));

        relativeLayout.addView(footerManager.getHeader());
        relativeLayout.addView(footerManager.getFooter());
    }

    /**
     * Turns the options into GenericListItems keyed by their id as a string and marks the one
     * matching currentValue as selected. It then builds the list view with the keys for the given
     * type, registers it in genericListViewForm, and wraps it in a sub-panel with its own footer.
     */
    private DetailsPanel setupPanelOfAdvanceFilter(Context context, List<AdvanceFilterForLPR> list, TypeOfFilters typeOfFilters, AdvanceFilterForLPR currentValue) {

        RelativeLayout relativeLayout = new RelativeLayout(context);

        List<GenericListItem> items = new LinkedList<>();

        String selectedId = "";

        for(AdvanceFilterForLPR advanceFilterForLPR : list) {
            boolean stat = false;
            // Only the option whose id equals the current selection is marked; at build time that
            // is id 0, so selectedId becomes "0".
            if(advanceFilterForLPR.getId() == currentValue.getId()) {
                selectedId = "" + advanceFilterForLPR.getId();
                stat = true;
            }

            items.add(new GenericListItem(""+advanceFilterForLPR.getId(), stat, advanceFilterForLPR.getDescription()));
        }



        GenericList genericList = new GenericList(items);

        GenericListViewForm advancedFilterForm = null;

        // Only these three types get a list view; any other type leaves advancedFilterForm null.
        switch (typeOfFilters) {
            case RELIABILITY:
                advancedFilterForm = new GenericListViewForm(context, "lpr.filter.reliability_lpr.filter.reliability", selectedId,
                        LocalizationManager.getLocalizedValue(context, "lpr.filter.reliability"), genericList);
                break;
            case CARD_STATUS:
                advancedFilterForm = new GenericListViewForm(context, "lpr.filter.cardStatus_lpr.filter.cardStatus", selectedId,
                        LocalizationManager.getLocalizedValue(context, "lpr.filter.cardStatus"), genericList);
                break;
            case PASS_TYPE:
                advancedFilterForm = new GenericListViewForm(context, "lpr.filter.passType_lpr.filter.passType", selectedId,
                        LocalizationManager.getLocalizedValue(context, "lpr.filter.passType"), genericList);
                break;
            default:
                break;
        }

        genericListViewForm.put(typeOfFilters, advancedFilterForm);


        addScrollViewForAdvanceFilterLPR(relativeLayout, advancedFilterForm);

        // Needs oldPanel to be assigned already, since the sub-panel reuses its listener.
        DetailsPanel panel = new DetailsPanel(context, true, relativeLayout, oldPanel.listener);
        // The listener receives this list view and the same option list, so OK can map the chosen
        // id back to its description.
        SettingsHeaderFooterManager.Listener listener = setupFooterListener(advancedFilterForm, list, typeOfFilters);
        setupFooterManager(advancedFilterForm, listener, relativeLayout);
        panel.requestFocus();
        return panel;
    }
}
