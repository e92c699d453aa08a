/*
 * Builds the congress ticket filter panel and runs the filtered ticket queries that refill the
 * list adapter. getFormIterface creates a main panel with OK and clear buttons. It holds three
 * fields: a product-profile select (filled asynchronously from the congress ticket service), a
 * status select and an additional-information text field. Each select opens a sub-panel from
 * setupPanelOfAdvanceFilter, whose own select and back buttons write the chosen option into the
 * shared advanceFilters map. OK on the main panel calls filterAlarmTicket(true), which turns those
 * selections and the text into a request for page 1 of 10 and passes the result to the adapter and
 * listener. getFormIterface must run before the other public methods, because it creates
 * filtersSection, headerFooterManager and oldPanel.
 */
package com.bririno.janus.monitoring;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.CongressTicketListAdapter;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormItem;
import com.bririno.janus.form.FormSection;
import com.bririno.janus.form.GenericList;
import com.bririno.janus.form.GenericListItem;
import com.bririno.janus.form.GenericListViewForm;
import com.bririno.janus.form.SelectCustomNewPanel;
import com.bririno.janus.model.AdvanceFilterForCongressTicket;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.monitoring.enumfilters.CongressStatusEnum;
import com.bririno.janus.monitoring.enumfilters.FilterOfCongress;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.congressticket.request.CongressTicketRequest;
import com.bririno.janus.services.congressticket.response.CongressTicketsResponsePaginated;
import com.bririno.janus.services.congressticket.response.ProductProfile;
import com.bririno.janus.services.congressticket.response.ProductsResponse;
import com.bririno.janus.services.congressticket.response.Profile;
import com.bririno.janus.settings.DetailsPanel;
import com.bririno.janus.settings.SettingsHeaderFooterManager;
import com.faac.jms.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Holds the filter state between calls: the option lists and current selections per filter type,
 * the form views bound to them, and whether a filter is currently applied.
 */
public class CongressTicketFormManager {
    private Context context;
    private CongressTicketListAdapter adapter;
    /**
     * Main filter panel built by getFormIterface; sub-panels use its listener, and their select
     * and back buttons remove the sub-panel from it.
     */
    private DetailsPanel oldPanel;
    RelativeLayout container;
    /**
     * True after OK on the main panel and false after clear; setFooterButtons reads it to decide
     * which footer buttons are enabled.
     */
    private boolean activeFilter = false;
    private FormSection filtersSection;
    private SettingsHeaderFooterManager headerFooterManager;

    /**
     * Per filter type, the entry key is the full option list shown in the sub-panel and the entry
     * value is the currently chosen option. The value object is changed in place by the sub-panel
     * buttons and the clear button, and filterAlarmTicket reads it when building a request.
     */
    private HashMap<FilterOfCongress,
            Map.Entry<ArrayList<AdvanceFilterForCongressTicket>, AdvanceFilterForCongressTicket>>
            advanceFilters = new HashMap<>();
    private HashMap<FilterOfCongress, FormItem> advanceFiltersForm = new HashMap<>();
    private HashMap<FilterOfCongress, FormSection> advanceFormSection = new HashMap<>();
    private HashMap<FilterOfCongress, DetailsPanel> advancePanels = new HashMap<>();
    private HashMap<FilterOfCongress, GenericListViewForm> genericListViewForm = new HashMap<>();
    private FormManagerInterface listener;
    /**
     * Product profiles of type congress_card, in the same order as the product options after the
     * leading "---" option. The option with id k therefore maps to profiles.get(k - 1).
     */
    private List<Profile> profiles = new ArrayList<>();


    public CongressTicketFormManager(Context mContext, CongressTicketListAdapter adapter, FormManagerInterface filterInterface) {
        this.context = mContext;
        this.adapter = adapter;
        listener = filterInterface;
    }

    /**
     * Builds and returns the main filter panel and stores it in oldPanel. It also sets
     * filtersSection and headerFooterManager, which setFooterButtons, resetLastSearch and
     * filterAlarmTicket depend on.
     */
    public DetailsPanel getFormIterface() {
        RelativeLayout formLayout = new RelativeLayout(context);

        headerFooterManager = new SettingsHeaderFooterManager(context,
                LocalizationManager.getLocalizedValue(context, context.getResources().
                        getResourceName(R.string.congress_ticket_filter)));

        ScrollView mainLayout = new ScrollView(context, null, 0, R.style.myScrolls);
        Utils.hideScrollbars(mainLayout);
        RelativeLayout.LayoutParams mainLayoutRl =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // The scroll area sits between the header and footer views that headerFooterManager adds
        // to the same RelativeLayout further down.
        mainLayoutRl.addRule(RelativeLayout.BELOW, R.id.settings_header);
        mainLayoutRl.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        mainLayout.setLayoutParams(mainLayoutRl);
        LinearLayout accountFields = new LinearLayout(context);
        accountFields.setId(R.id.accountFields);
        LinearLayout.LayoutParams accountFieldsParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int) Utils.convertDpToPixels(context, 10);
        accountFields.setPadding(padding, 0, padding, 0);
        accountFields.setLayoutParams(accountFieldsParams);
        accountFields.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(accountFields);
        formLayout.addView(mainLayout);

        final LinkedList<FormItem> items = new LinkedList<>();


        // Any edit in the text field or either select enables the main OK button.
        final FormItem.Listener itemListener = new FormItem.Listener() {
            @Override
            public void onValueChanged(FormItem item) {
                Timber.i("value changed: %s", item.valueChanged());
                headerFooterManager.enableOkButton(context);
            }
        };

        SettingsHeaderFooterManager.Listener headerFooterListener = new SettingsHeaderFooterManager.Listener() {
            @Override
            public void onCancelClick() {
                // Clears the text field, then resets each select to id 0 with description "---",
                // both in the stored selection and in its select field and list view.
                filtersSection.clearItems();
                for (final FilterOfCongress typeOfFilter : FilterOfCongress.values()) {
                    // ADDITIONAL_INFORMATION has no entries in the select maps, and the product
                    // profile entries are missing until the service answers. The resulting
                    // exceptions are caught so the loop goes on to the next filter type.
                    try {
                        advanceFormSection.get(typeOfFilter).clearItems();
                        advanceFilters.get(typeOfFilter).getValue().setId(0);
                        advanceFilters.get(typeOfFilter).getValue().setDescription("---");

                        ((SelectCustomNewPanel) advanceFiltersForm.get(typeOfFilter)).setNewValue(String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()),
                                advanceFilters.get(typeOfFilter).getValue().getDescription());
                        advanceFiltersForm.get(typeOfFilter).setNewValue(String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()));
                        genericListViewForm.get(typeOfFilter).setNewValue(String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()));
                        genericListViewForm.get(typeOfFilter).setInitialValue(String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()));
                        genericListViewForm.get(typeOfFilter).resetValue();

                    } catch (Exception e) {
                    }
                }
                activeFilter = false;
                ImageView search = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                search.setImageResource(R.drawable.icon_filter2);
                // Reloads the list with no filter, which also clears the text section again and
                // restores the inactive filter icon.
                filterAlarmTicket(false);
            }

            @Override
            public void onOkClick() {
                // Marks the filter as applied and swaps the search button icon before the filtered
                // request is sent.
                activeFilter = true;
                ImageView search = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                search.setImageResource(R.drawable.icon_filter_active2);
                filterAlarmTicket(true);
            }
        };
        headerFooterManager.setListener(context, headerFooterListener);
        headerFooterManager.setOkCancelButton(LocalizationManager.getLocalizedValue(context, context.getResources().
                getResourceName(R.string.congress_ticket_filter_filter)), LocalizationManager.getLocalizedValue(context, context.getResources().
                getResourceName(R.string.congress_ticket_filter_clear)));

        formLayout.addView(headerFooterManager.getHeader());
        formLayout.addView(headerFooterManager.getFooter());

        DetailsPanel lpr = new DetailsPanel(context, false, formLayout, null);
        lpr.setBackgroundResource(R.drawable.occupancy_container);

        padding = (int) Utils.convertDpToPixels(context, 1);
        lpr.setPadding(padding, padding, padding, padding);
        // Must be set before the loop below, because setupPanelOfAdvanceFilter passes
        // oldPanel.listener to each sub-panel and the sub-panel buttons remove views from
        // oldPanel.
        this.oldPanel = lpr;

        EditTextCustom additionInformation;
        additionInformation = null;

        // Position inside accountFields at which the product profile section is inserted; 0 puts
        // it above the status and text sections whenever the service answer arrives.
        int index2 = 0; //index for view in one oneScrollView
        for (final FilterOfCongress typeOfFilter : FilterOfCongress.values()) {
            switch (typeOfFilter) {
                case PRODUCT_PROFILE:
                    // The product profile options come from the service, so this select and its
                    // section are created only inside the callback. If the call fails, nothing is
                    // created and this filter stays absent.
                    new ServicesFactory().getCongressTicketService().getProductsProfile(new JMSCallback<ProductsResponse>() {
                        @Override
                        protected void onResponse(ProductsResponse response) {
                            int index = 0;
                            boolean isPresent = false;
                            for (final ProductProfile productProfile : response.items) {
                                // Only profiles whose type is exactly "congress_card" become
                                // options. For example, with two matching profiles A and B, the
                                // list becomes "---" id 0, A id 1, B id 2, and profiles holds [A,
                                // B].
                                if (productProfile.getProfile().getType().compareTo("congress_card") == 0) {
                                    if (index == 0) {
                                        // The first matching profile also creates the map entry,
                                        // with a "---" option at id 0 as both the first option and
                                        // the initial selection. index is then incremented so the
                                        // profile itself gets id 1.
                                        advanceFilters.put(typeOfFilter, new AbstractMap.SimpleEntry<>(new ArrayList<>(Arrays.asList(
                                                new AdvanceFilterForCongressTicket(index, "---"))),
                                                new AdvanceFilterForCongressTicket(index, "---")));
                                        index++;
                                        advanceFilters.get(typeOfFilter).getKey().add(new AdvanceFilterForCongressTicket(
                                                index, productProfile.getProfile().getName()));
                                    } else {
                                        advanceFilters.get(typeOfFilter).getKey().add(new AdvanceFilterForCongressTicket(
                                                index, productProfile.getProfile().getName()));
                                    }
                                    index++;
                                    profiles.add(productProfile.getProfile());
                                    isPresent = true;
                                }
                            }
                            // When no profile matches, index is still 0, so the list holds only
                            // the "---" option at id 0 and that option is also the selection.
                            if (!isPresent) {
                                advanceFilters.put(typeOfFilter, new AbstractMap.SimpleEntry<>(new ArrayList<>(Arrays.asList(
                                        new AdvanceFilterForCongressTicket(index, "---"))),
                                        new AdvanceFilterForCongressTicket(index, "---")));
                            }
                            // Builds the sub-panel for this list; the select field below shows the
                            // current selection's id and opens that sub-panel.
                            advancePanels.put(typeOfFilter, setupPanelOfAdvanceFilter(context, advanceFilters.get(typeOfFilter).getKey(), typeOfFilter,
                                    advanceFilters.get(typeOfFilter).getValue()));
                            advanceFiltersForm.put(typeOfFilter, new SelectCustomNewPanel(context, "congress_ticket.filter_congress_ticket.filter.productProfile", "---",
                                    LocalizationManager.getLocalizedValue(context, "congress_ticket.filter.productProfile"), null, advancePanels.get(typeOfFilter), String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()),
                                    oldPanel));
                            advanceFiltersForm.get(typeOfFilter).setListener(itemListener);
                            advanceFormSection.put(typeOfFilter, new FormSection(context, "",
                                    new LinkedList<>(Arrays.asList(advanceFiltersForm.get(typeOfFilter)))));
                            // Inserted at position index2 rather than appended, so the section
                            // appears first even though the callback runs after STATUS and the
                            // text section were added.
                            accountFields.addView(advanceFormSection.get(FilterOfCongress.PRODUCT_PROFILE), index2);
                        }

                        @Override
                        protected void onErrorResponse(ErrorDetails error) {
                        }
                    });
                    break;
                case STATUS:
                    // Status options get ids 0, 1, 2… in CongressStatusEnum declaration order,
                    // labelled with each value's toString. The first value also becomes the
                    // initial selection.
                    int i = 0;
                    for (CongressStatusEnum status : CongressStatusEnum.values()) {
                        if (i == 0) {
                            advanceFilters.put(typeOfFilter, new AbstractMap.SimpleEntry<>(new ArrayList<>(Arrays.asList(
                                    new AdvanceFilterForCongressTicket(i, status.toString()))),
                                    new AdvanceFilterForCongressTicket(i, status.toString())));
                        } else {
                            advanceFilters.get(typeOfFilter).getKey().add(new AdvanceFilterForCongressTicket(i, status.toString()));
                        }
                        i++;
                    }
                    advancePanels.put(typeOfFilter, setupPanelOfAdvanceFilter(context, advanceFilters.get(typeOfFilter).getKey(), typeOfFilter,
                            advanceFilters.get(typeOfFilter).getValue()));
                    advanceFiltersForm.put(typeOfFilter, new SelectCustomNewPanel(context, "congress_ticket.filter_congress_ticket.filter.status", "---",
                            LocalizationManager.getLocalizedValue(context, "congress_ticket.filter.status"), null, advancePanels.get(typeOfFilter), String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()),
                            oldPanel));
                    advanceFiltersForm.get(typeOfFilter).setListener(itemListener);
                    advanceFormSection.put(typeOfFilter, new FormSection(context, "", new LinkedList<>(Arrays.asList(advanceFiltersForm.get(typeOfFilter)))));
                    break;
                case ADDITIONAL_INFORMATION:
                    // Free text field; filterAlarmTicket later looks it up by this same id string.
                    additionInformation = new EditTextCustom(context, "congress_ticket.filter_congress_ticket.filter.additionalInformation", "",
                            LocalizationManager.getLocalizedValue(context, context.getResources().
                                    getResourceName(R.string.congress_ticket_filter_additionalInformation)));
                    additionInformation.setListener(itemListener);
                    items.add(additionInformation);
                    filtersSection = new FormSection(context, "", items);
                    break;
            }
        }
        // The status section and text section are appended in this order; the product profile
        // section is inserted above them when its data arrives.
        accountFields.addView(advanceFormSection.get(FilterOfCongress.STATUS));
        accountFields.addView(filtersSection);
        // The DONE action and the adjust-resize input mode let the keyboard close from the text
        // field and make the window shrink so the form stays visible above it.
        additionInformation.getEditText().setFocusableInTouchMode(true);
        additionInformation.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return lpr;
    }

    /**
     * Saves the text section's values, then updates the main footer. With a filter applied, only
     * the clear button is enabled. Otherwise OK is enabled only when the text section has changed
     * values, and clear stays enabled.
     */
    public void setFooterButtons() {
        if (filtersSection != null) {
            filtersSection.saveAllValues();
        }
        if (activeFilter) {
            headerFooterManager.enableCancelButton(context);
            headerFooterManager.disableOkButton(context);
        } else {
            // Objects.requireNonNull throws NullPointerException here if getFormIterface has not
            // yet created filtersSection.
            if (Objects.requireNonNull(filtersSection).containsChangedValues()) {
                headerFooterManager.enableOkButton(context);
            } else {
                headerFooterManager.disableOkButton(context);
            }
            headerFooterManager.enableCancelButton(context);
        }
    }

    public void resetLastSearch() {
        if (filtersSection != null) {
            filtersSection.resetItems();
        }
    }

    /**
     * With isFilterActive true, builds a request from the current selections and text. With false,
     * sends an empty request and clears the text section. Both branches ask the service for page 1
     * with page size 10 and replace the adapter's tickets with the returned items.
     */
    public void filterAlarmTicket(boolean isFilterActive) {
        if (isFilterActive) {
            String productProfileId = null;
            String cardStatus = null;
            String additionalInfo = null;

            // "---" means no product profile selected; otherwise the id is the 1-based position in profiles
            if (advanceFilters.get(FilterOfCongress.PRODUCT_PROFILE) == null
                    || advanceFilters.get(FilterOfCongress.PRODUCT_PROFILE).getValue().getDescription().compareTo("---") == 0) {
                productProfileId = null;
            } else {
                // The selected id is the option position built in getFormIterface. For example, id
                // 2 reads profiles.get(1), and the request carries that profile's own id, not the
                // option id.
                productProfileId = String.valueOf(profiles.get((int) advanceFilters.get(FilterOfCongress.PRODUCT_PROFILE).getValue().getId() - 1).getId());
            }
            // The status description is mapped back through CongressStatusEnum.fromString, and the
            // value sent is that enum's server label.
            cardStatus = CongressStatusEnum.fromString(advanceFilters.get(FilterOfCongress.STATUS).getValue().getDescription()).getLabelSendServer();

            final FormItem formItemById = filtersSection.getFormItemById("congress_ticket.filter_congress_ticket.filter.additionalInformation");
            // An empty or null text leaves additionalInfo null, so the request carries no
            // additional-information filter.
            if (formItemById.getValue() != null && !formItemById.getValue().isEmpty()) {
                try {
                    additionalInfo = formItemById.getValue();
                } catch (Exception e) {
                    Timber.e(e, "error filtering alarmTicket");
                }
            }

            if (filtersSection != null) {
                ImageView search = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                search.setImageResource(R.drawable.icon_filter_active2);
            }
            CongressTicketRequest request = new CongressTicketRequest();
            request.setProductProfileId(productProfileId);
            request.setCardStatus(cardStatus);
            request.setAdditionalInfo(additionalInfo);
            // The request object is captured by the callback and handed to the listener, so later
            // page loads can reuse the same filter.
            new ServicesFactory().getCongressTicketService().getCongressTickets(1, 10, request, new JMSCallback<CongressTicketsResponsePaginated>() {
                @Override
                protected void onResponse(CongressTicketsResponsePaginated response) {
                    try {
                        adapter.setCongressTickets(response.page.items);
                        // The listener receives page 2, the page after the page 1 requested here,
                        // along with the page size from the response.
                        listener.updatePagePageSizeFilter(2, response.page.pageSize, request);
                        // Only the filtered branch reports an empty result to the listener; the
                        // unfiltered branch below does not.
                        if (adapter.getCongressTickets().isEmpty()) {
                            listener.noItemAvaiable(true);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Timber.e(e, "error parsing alarmTicket response");
                    }
                }

                @Override
                protected void onErrorResponse(ErrorDetails error) {
                }
            });
        } else {
            // All three filter fields are set to null, so the service receives an unfiltered
            // request.
            CongressTicketRequest request= new CongressTicketRequest();
            request.setProductProfileId(null);
            request.setCardStatus(null);
            request.setAdditionalInfo(null);
            if (filtersSection != null) {
                filtersSection.clearItems();
                ImageView search = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                search.setImageResource(R.drawable.icon_filter2);
            }
            new ServicesFactory().getCongressTicketService().getCongressTickets(1, 10, request, new JMSCallback<CongressTicketsResponsePaginated>() {
                @Override
                protected void onResponse(CongressTicketsResponsePaginated response) {
                    adapter.setCongressTickets(response.page.items);
                    listener.updatePagePageSizeFilter(2, response.page.pageSize, request);
                    adapter.notifyDataSetChanged();
                }

                @Override
                protected void onErrorResponse(ErrorDetails error) {
                }
            });
        }
    }

    /**
     * Builds the sub-panel for one select. It marks the option whose id equals the current
     * selection's id as selected and uses that id as the list's initial value. If no id matches,
     * the initial value stays "".
     */
    private DetailsPanel setupPanelOfAdvanceFilter(Context context, List<AdvanceFilterForCongressTicket> listValues,
                                                   final FilterOfCongress typeOfFilter, AdvanceFilterForCongressTicket filterLpr) {
        RelativeLayout contentView = new RelativeLayout(context);
        List<GenericListItem> listItems = new LinkedList<>();

        String selectId = "";
        boolean isSelect = false;

        for (AdvanceFilterForCongressTicket filterAdvance : listValues) {
            // Ids are compared as numbers; selectId ends up holding the last matching id, and each
            // other item is added unselected.
            if (filterAdvance.getId() == filterLpr.getId()) {
                selectId = "" + filterAdvance.getId();
                isSelect = true;
            } else {
                isSelect = false;
            }
            listItems.add(new GenericListItem("" + filterAdvance.getId(), isSelect, filterAdvance.getDescription()));
        }
        GenericList list = new GenericList(listItems);
        GenericListViewForm genericListAnd = null;

        // Only PRODUCT_PROFILE and STATUS get a list view; for any other type genericListAnd stays
        // null.
        switch (typeOfFilter) {
            case PRODUCT_PROFILE:
                genericListAnd = new GenericListViewForm(context, "congress_ticket.filter_congress_ticket.filter.productProfile",
                        selectId, LocalizationManager.getLocalizedValue(context, "congress_ticket.filter.productProfile"), list);
                break;
            case STATUS:
                genericListAnd = new GenericListViewForm(context, "congress_ticket.filter_congress_ticket.filter.status",
                        selectId, LocalizationManager.getLocalizedValue(context, "congress_ticket.filter.status"), list);
                break;
        }
        // Stored so the main clear button can reset this list view's value later.
        genericListViewForm.put(typeOfFilter, genericListAnd);
        addScrollViewForAdvanceFilterLPR(contentView, genericListAnd);
        // The sub-panel reuses the main panel's listener. This is why oldPanel must already be set
        // when getFormIterface reaches its loop.
        DetailsPanel panel = new DetailsPanel(context, true, contentView, oldPanel.listener);
        setupFooterManager(genericListAnd, setupFooterListener(genericListAnd, listValues, typeOfFilter), contentView);
        panel.requestFocus();
        return panel;
    }

    /**
     * Wraps the list view in a vertical scroll area that fills the space between the sub-panel's
     * header and footer, using the same layout rules as the main form.
     */
    private void addScrollViewForAdvanceFilterLPR(RelativeLayout contentView, GenericListViewForm genericListAnd) {
        ScrollView scrollView = new ScrollView(context);
        RelativeLayout.LayoutParams scrollRl =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        scrollRl.addRule(RelativeLayout.BELOW, R.id.settings_header);
        scrollRl.addRule(RelativeLayout.ABOVE, R.id.settings_footer);

        scrollView.setLayoutParams(scrollRl);

        int padding = (int) Utils.convertDpToPixels(context, 10);
        scrollView.setPadding(padding, padding, padding, padding);

        LinearLayout scrollLayout = new LinearLayout(context);
        scrollLayout.setId(R.id.scrollview_linearlayout);
        LinearLayout.LayoutParams scrollLayoutLl =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        scrollLayout.setLayoutParams(scrollLayoutLl);

        scrollLayout.addView(genericListAnd);

        Utils.hideScrollbars(scrollView);

        scrollView.addView(scrollLayout);

        contentView.addView(scrollView);
    }

    /**
     * Gives a sub-panel its own header and footer, separate from the main panel's manager field.
     * The OK button is labelled with the select-option text and the cancel button with the back
     * text.
     */
    public void setupFooterManager(GenericListViewForm genericListAnd, SettingsHeaderFooterManager.Listener eventFooterListener,
                                   RelativeLayout contentView) {
        final SettingsHeaderFooterManager headerFooterManager = new SettingsHeaderFooterManager(context,
                LocalizationManager.getLocalizedValue(context, context.getResources().
                        getResourceName(R.string.congress_ticket_filter)));
        // A click on a list item or a change of its value re-enables both footer buttons.
        genericListAnd.setListListener(new GenericListViewForm.Listener() {
            @Override
            public void onItemClick() {
                headerFooterManager.enableButtons(context);
            }
        });
        genericListAnd.setListener(new FormItem.Listener() {
            @Override
            public void onValueChanged(FormItem item) {
                headerFooterManager.enableButtons(context);
            }
        });
        headerFooterManager.setListener(context, eventFooterListener);
        // Buttons start enabled, so the user can go back or confirm the preselected option right
        // away.
        headerFooterManager.enableButtons(context);
        headerFooterManager.setOkCancelButton(LocalizationManager.getLocalizedValue(context, context.getResources().
                getResourceName(R.string.settings_select_option)), LocalizationManager.getLocalizedValue(context, context.getResources().
                getResourceName(R.string.generic_back)));
        contentView.addView(headerFooterManager.getHeader());
        contentView.addView(headerFooterManager.getFooter());
    }

    /**
     * Returns the button handlers for one sub-panel. Both handlers remove the sub-panel from the
     * main panel and show accountFields again; only OK changes the stored selection.
     */
    public SettingsHeaderFooterManager.Listener setupFooterListener(final GenericListViewForm genericListLpr, final List<AdvanceFilterForCongressTicket> listValues,
                                                                    final FilterOfCongress typeOfFilter) {
        return new SettingsHeaderFooterManager.Listener() {
            @Override
            public void onCancelClick() {
                // Back discards the choice made in the list: the list view and the select field
                // are reset to the id and description still stored in advanceFilters.
                genericListLpr.setNewValue(String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()));
                genericListLpr.setInitialValue(String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()));
                genericListLpr.resetValue();
                ((SelectCustomNewPanel) advanceFiltersForm.get(typeOfFilter)).setNewValue(String.valueOf(advanceFilters.get(typeOfFilter).getValue().getId()),
                        String.valueOf(advanceFilters.get(typeOfFilter).getValue().getDescription())); //value and description
                oldPanel.removeView(advancePanels.get(typeOfFilter));

                if (oldPanel != null) {
                    oldPanel.findViewById(R.id.accountFields).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onOkClick() {
                // The list value is the option id as text. It is matched against each option's id,
                // also turned into text, to find its description; if nothing matches, the
                // description stays "".
                String id = genericListLpr.getValue();
                String description = "";
                boolean found = false;
                for (int i = 0; i < listValues.size() && !found; i++) {
                    final AdvanceFilterForCongressTicket filter = listValues.get(i);
                    if (id.equals("" + filter.getId())) {
                        description = filter.getDescription();
                        found = true;
                    }
                }
                // Long.valueOf needs a numeric id string. Storing into the shared selection object
                // is what filterAlarmTicket reads on the next main OK. For example, choosing "2"
                // stores id 2 with that option's description.
                advanceFilters.get(typeOfFilter).getValue().setId(Long.valueOf(id));
                advanceFilters.get(typeOfFilter).getValue().setDescription(description);
                ((SelectCustomNewPanel) advanceFiltersForm.get(typeOfFilter)).setNewValue(id, description);
                oldPanel.removeView(advancePanels.get(typeOfFilter));

                if (oldPanel != null) {
                    oldPanel.findViewById(R.id.accountFields).setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Callbacks into the owner of this form. updatePagePageSizeFilter receives the next page
     * number, the page size and the request used. noItemAvaiable is called with true when a
     * filtered load returns no tickets.
     */
    interface FormManagerInterface {
        void updatePagePageSizeFilter(int page, int pageSize, CongressTicketRequest filter);
        void noItemAvaiable(boolean isEmpty);
    }
}
