/*
 * Builds the alarm ticket filter panel, with a card number field and entry and exit date pickers
 * between a header and an OK/Cancel footer, and turns the entered values into alarm ticket service
 * requests whose results go into the shared list adapter. getFormIterface must run before
 * filterAlarmTicket or setFooterButtons, because those read filtersSection and
 * headerFooterManager, which are created there. A filtered search replaces the adapter contents
 * with one complete list and turns pull-to-load off. Clearing reloads the first page of ten
 * tickets and turns paging back on. The hosting screen follows these changes through
 * FormManagerInterface.
 */
package com.bririno.janus.monitoring;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.AlarmTicketListAdapter;
import com.bririno.janus.form.DateFormCustom;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormItem;
import com.bririno.janus.form.FormSection;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.alarmticket.response.AlarmTicket;
import com.bririno.janus.services.alarmticket.response.AlarmTicketResponse;
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponse;
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponsePaginated;
import com.bririno.janus.settings.DetailsPanel;
import com.bririno.janus.settings.SettingsHeaderFooterManager;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * UI component that shows and manages the form for researching Alarm Tickets
 */

public class AlarmTicketFormManager {

    /**
     * Callbacks that tell the hosting screen how to update paging, the empty-list state and the
     * bulk status button.
     */
    interface FormManagerInterface {
        void showModifyAllStatusBtn(boolean show);

        /**
         * Called with true only when a filtered search returns an error.
         */
        void noItemAvaiable(boolean show);

        /**
         * Receives false during a filtered search, whose results arrive in one batch, and true
         * whenever the unfiltered paged list is requested.
         */
        void enablePullToLoadMoreData(boolean state);

        /**
         * Receives the next page to request and the total page count: 1 and 1 after a filtered
         * search, 2 and the server total after the first unfiltered page.
         */
        void resetPageAndTotalPage(int pageNew, int totalPage);
    }

    /**
     * Set to the last panel built by getFormIterface.
     */
    private DetailsPanel oldPanel;

    //components
    private Context context = null;
    //adapter of the alarm tickets to be shown on the list panel
    private AlarmTicketListAdapter adapter;
    //popup titles
    private SettingsHeaderFooterManager headerFooterManager;

    //form items where the information is shown
    private FormSection filtersSection;

    //active filter
    private boolean activeFilter = false;
    /**
     * Parking used by the next filtered search; when it is null, filterAlarmTicket(true) clears
     * the filters instead of searching.
     */
    private Long virtualParkingId = null;
    /**
     * Keeps the first parking ID ever set; clearing the filters copies it back into
     * virtualParkingId.
     */
    private Long originalVirtualParkingid = null;

    private FormManagerInterface listener;


    /**
     * Only stores the collaborators; no views exist until getFormIterface is called.
     */
    public AlarmTicketFormManager(Context context, final AlarmTicketListAdapter adapter, FormManagerInterface listener) {
        this.context = context;
        this.adapter = adapter;
        this.listener = listener;

    }

    /**
     * Generates a details panel with the alarm ticket filter form
     *
     * @return new details panel with the filter form
     */
    public DetailsPanel getFormIterface() {
        // Root layout; the scroll area is pinned between the header and footer, which are added to
        // it later in this method.
        RelativeLayout layout = new RelativeLayout(context);

        headerFooterManager = new SettingsHeaderFooterManager(context, LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_ticket_filter)));
        //create scrolls for fields
        final ScrollView scroll = new ScrollView(context, null, 0, R.style.myScrolls);
        Utils.hideScrollbars(scroll);
        RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // These rules depend on the header and footer views carrying the ids settings_header and
        // settings_footer in this same RelativeLayout.
        scrollParam.addRule(RelativeLayout.BELOW, R.id.settings_header);
        scrollParam.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        scroll.setLayoutParams(scrollParam);
        //create fields layout
        LinearLayout fields = new LinearLayout(context);
        fields.setId(R.id.accountFields);
        LinearLayout.LayoutParams lpFields = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp of horizontal padding, converted to pixels for the screen density.
        int padding = (int) Utils.convertDpToPixels(context, 10);
        fields.setPadding(padding, 0, padding, 0);
        fields.setLayoutParams(lpFields);
        fields.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(fields);
        //add to layout
        layout.addView(scroll);
        //create forms
        LinkedList<FormItem> items = new LinkedList<>();
        //card id
        final EditTextCustom tagId = new EditTextCustom(context, "alarmTicket.filter_" + "alarmTicket.filter.cardID", "", LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_ticket_filter_cardID)));
        // An edit in any of the three fields re-enables the search button; setFooterButtons may
        // disable it again.
        FormItem.Listener formListener = new FormItem.Listener() {

            @Override
            public void onValueChanged(FormItem item) {
                Timber.i("value changed: %s", item.valueChanged());
                headerFooterManager.enableOkButton(context);
            }
        };
        tagId.setListener(formListener);
        items.add(tagId);
        // A numeric keyboard plus a digits-only key listener keep the card ID text in a form that
        // filterAlarmTicket can usually parse with Long.valueOf.
        tagId.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        tagId.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        //date
        final DateFormCustom entryDate = new DateFormCustom(context, "alarmTicket.filter_" + "alarmTicket.filter.entryDate", "", LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_ticket_filter_entryDate)), "", true, true);
        // Both date pickers share the same change listener as the card field.
        entryDate.setListener(formListener);
        items.add(entryDate);

        //date
        final DateFormCustom exitDate = new DateFormCustom(context, "alarmTicket.filter_" + "alarmTicket.filter.exitDate", "", LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.alarm_ticket_filter_exitDate)), "", true, true);
        exitDate.setListener(formListener);
        items.add(exitDate);

        // The item ids given above are the keys filterAlarmTicket passes to getFormItemById, so
        // the strings must stay identical in both places.
        filtersSection = new FormSection(context, "", items);

        fields.addView(filtersSection);

        // Cancel empties the fields, marks the filter inactive and reloads the unfiltered list. OK
        // marks the filter active and searches with the current virtualParkingId.
        SettingsHeaderFooterManager.Listener listener = new SettingsHeaderFooterManager.Listener() {

            @Override
            public void onCancelClick() {


                filtersSection.clearItems();

                activeFilter = false;
                //set icon to inactive
                final ImageView searchButton = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                searchButton.setImageResource(R.drawable.icon_filter2);
                // Passing false skips the form fields and requests page 1 of 10 unfiltered
                // tickets; afterwards the fast filter clear button is disabled.
                filterAlarmTicket(false);
                ((Activity) context).findViewById(R.id.btn_clear_fast_filter).setEnabled(false);
            }

            @Override
            public void onOkClick() {


                // Set before the search runs; if virtualParkingId is null, filterAlarmTicket(true)
                // resets this back to false and shows the inactive icon.
                activeFilter = true;
                //set icon to active
                final ImageView searchButton = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                searchButton.setImageResource(R.drawable.icon_filter_active2);

                filterAlarmTicket(true);
            }
        };

        headerFooterManager.setListener(context, listener);
        headerFooterManager.setOkCancelButton(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter_search)), LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.lpr_filter_clear)));

        layout.addView(headerFooterManager.getHeader());
        layout.addView(headerFooterManager.getFooter());

        // Search starts enabled as soon as the panel is built, before any field is edited.
        headerFooterManager.enableOkButton(context);

        final DetailsPanel noteDetails = new DetailsPanel(context, false, layout, null);
        noteDetails.setBackgroundResource(R.drawable.occupancy_container);
        // 1 dp of padding on each side of the panel background.
        padding = (int) Utils.convertDpToPixels(context, 1);
        noteDetails.setPadding(padding, padding, padding, padding);


        oldPanel = noteDetails;
        return noteDetails;
    }

    /**
     * Sets the virtual parking ID
     *
     * @param virtualParkingId ID of the virtual parking
     */
    public void setVirtualParkingId(long virtualParkingId) {
        // Only the first call fixes originalVirtualParkingid. For example, calls with 5 and then 7
        // leave the current ID at 7 and the original at 5.
        this.virtualParkingId = virtualParkingId;

        if (this.originalVirtualParkingid == null)
            originalVirtualParkingid = virtualParkingId;
    }

    /**
     * Set the footer with the clear and filter text, the text is indipendent from state, i have to enable/disable it
     */
    public void setFooterButtons() {
        // Skipped when the panel has not been built yet.
        if (filtersSection != null)
            filtersSection.saveAllValues();

        // With a filter active, only Clear is usable. Otherwise Search is enabled only if a field
        // has changed, and Clear stays enabled. In that branch filtersSection must already exist,
        // or requireNonNull throws NullPointerException.
        if (activeFilter) {
            //if we are in filter mode enable clear and disable filter
            headerFooterManager.enableCancelButton(context);
            headerFooterManager.disableOkButton(context);

        } else {
            //if the filter is not active, enable search only if at least one field was modified
            if (Objects.requireNonNull(filtersSection).containsChangedValues())
                headerFooterManager.enableOkButton(context);
            else
                headerFooterManager.disableOkButton(context);

            headerFooterManager.enableCancelButton(context);
        }
    }

    /**
     * Reset the last searched values on form
     */
    public void resetLastSearch() {
        // Does nothing before the panel has been built.
        if (filtersSection != null)
            filtersSection.resetItems();
    }

    /**
     * Filters the alarm tickets of the given virtual parking according to the field values
     *
     * @param virtualParkingId ID of the virtual parking
     */
    public void filterAlarmTicket(Long virtualParkingId) {
        // Overwrites the current parking ID; passing null turns the call into a reset to the
        // original parking and the unfiltered list.
        this.virtualParkingId = virtualParkingId;

        filterAlarmTicket(true);
    }

    /**
     * Filters the alarm tickets according to the field values
     * <p>
     * - when the filter is active and a virtual parking is set, the search result is shown
     * - without a virtual parking the filters are cleared and the original virtual parking is restored
     *
     * @param activeFilter if true is filter is active else otherwise
     */
    public void filterAlarmTicket(boolean activeFilter) {
        // The parameter shadows the activeFilter field. Only the reset branch below clears the
        // field; otherwise callers set it themselves.
        if (activeFilter) {
            // Filtered results come back as one complete list, so pull-to-load is switched off
            // before the request.
            listener.enablePullToLoadMoreData(false);
            // Each criterion stays null when its field is empty or cannot be parsed. A parse error
            // is only logged, and the search then runs without that criterion.
            Long alarmTicketNumber = null;

            final FormItem cardIDItem = filtersSection.getFormItemById("alarmTicket.filter_" + "alarmTicket.filter.cardID");
            if (cardIDItem.getValue() != null && !cardIDItem.getValue().isEmpty()) {
                try {
                    // Even digits-only text can overflow a long (for example twenty nines); the
                    // resulting exception is caught and the card number is left null.
                    alarmTicketNumber = Long.valueOf(cardIDItem.getValue());
                } catch (Exception e) {
                    Timber.e(e, "error filtering alarmTicket");
                }

            }

            Long startDate = null;
            final FormItem startDateItem = filtersSection.getFormItemById("alarmTicket.filter_" + "alarmTicket.filter.entryDate");
            // The cast relies on this id belonging to the DateFormCustom created in
            // getFormIterface.
            DateFormCustom startDateForm = (DateFormCustom) startDateItem;
            if (startDateForm.getValue() != null && !startDateForm.getValue().isEmpty()) {
                try {
                    // The form text is converted by ApplicationContext.getUininxTimestamp and
                    // reduced to a long with getTime().
                    startDate = ApplicationContext.getUininxTimestamp(context, ((DateFormCustom) startDateItem).getValue()).getTime();
                } catch (Exception e) {
                    Timber.e(e, "error filtering alarmTicket");
                }

            }

            Long endDate = null;
            final FormItem endDateItem = filtersSection.getFormItemById("alarmTicket.filter_" + "alarmTicket.filter.exitDate");
            DateFormCustom endDateForm = (DateFormCustom) endDateItem;
            if (endDateForm.getValue() != null && !endDateForm.getValue().isEmpty()) {
                try {
                    endDate = ApplicationContext.getUininxTimestamp(context, ((DateFormCustom) endDateItem).getValue()).getTime();
                } catch (Exception e) {
                    Timber.e(e, "error filtering alarmTicket");
                }

            }

            // Without a parking ID no search is made; the else branch clears the form and falls
            // back to the original parking.
            if (virtualParkingId != null) {

                ServicesFactory servicesFactory = new ServicesFactory();

                // Any of the start date, end date and ticket number may be null, meaning that
                // criterion was not given.
                servicesFactory.getAlarmTicketService().getAlarmTicketsResearch(virtualParkingId, startDate, endDate, alarmTicketNumber, new JMSCallback<AlarmTicketsResponse>() {

                    @Override
                    protected void onResponse(AlarmTicketsResponse response) {
                        // Each response item is unwrapped with getAlarmTicket, and the result
                        // replaces the adapter contents.
                        List<AlarmTicket> responses = new ArrayList<>();
                        for (AlarmTicketResponse alarm : response.items) {
                            responses.add(alarm.getAlarmTicket());
                        }
                        adapter.setAlarmTickets(responses);
                        adapter.notifyDataSetChanged();
                        // Page 1 of 1, so the host has nothing further to page through.
                        listener.resetPageAndTotalPage(1, 1);
                        // The bulk status button is shown only when at least one ticket came back.
                        if (responses.size() > 0)
                            listener.showModifyAllStatusBtn(true);
                        else
                            listener.showModifyAllStatusBtn(false);
                    }

                    @Override
                    protected void onErrorResponse(ErrorDetails details) {
                        // On error the host shows its empty-list state and hides the bulk status
                        // button.
                        listener.noItemAvaiable(true);
                        listener.showModifyAllStatusBtn(false);
                    }
                });

            } else {

                //remove search icon and erase old filters on panel
                if (filtersSection != null) {
                    // Only the fields and the search icon are reset; both are reached only after
                    // the panel has been built.
                    filtersSection.clearItems();

                    //set icon to inactive
                    final ImageView searchButton = (ImageView) ((Activity) context).findViewById(R.id.btn_search);
                    searchButton.setImageResource(R.drawable.icon_filter2);
                }

                // The parameter shadows the field, so the field is reset explicitly here.
                this.activeFilter = false;

                //reinit the original virtual parking
                virtualParkingId = originalVirtualParkingid;

                // The unfiltered list is paged again, and the bulk status button is hidden until a
                // filtered search finds tickets.
                listener.enablePullToLoadMoreData(true);
                listener.showModifyAllStatusBtn(false);

                //request the initial alarm ticket list
                ServicesFactory servicesFactory = new ServicesFactory();

                // Requests page 1 with 10 items per page; the same request is made in the
                // unfiltered branch below.
                servicesFactory.getAlarmTicketService().getAlarmTickets(1, 10, new JMSCallback<AlarmTicketsResponsePaginated>() {
                    @Override
                    protected void onResponse(AlarmTicketsResponsePaginated response) {
                        try {
                            // Only page 1 is requested, so the list is normally replaced; a page
                            // number above 1 in the response appends to it instead.
                            if (response.page.page > 1)
                                adapter.addAlarmTickets(response.page.items);
                            else
                                adapter.setAlarmTickets(response.page.items);
                            // Page 1 has been loaded, so the next page to fetch is 2, out of the
                            // server's total page count.
                            listener.resetPageAndTotalPage(2, response.page.totalPages);
                            adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            // Any exception while applying the response, such as missing page
                            // data, is logged instead of propagating.
                            Timber.e(e, "error parsing alarmTicket response");
                        }
                    }

                    @Override
                    protected void onErrorResponse(ErrorDetails details) {

                    }
                });
            }


        } else {

            // Reached from Cancel; it leaves activeFilter and virtualParkingId unchanged and only
            // reloads the first unfiltered page.
            listener.enablePullToLoadMoreData(true);
            //request the initial alarm ticket list
            ServicesFactory servicesFactory = new ServicesFactory();

            // Page 1 of 10 items; the response handling matches the reset branch above.
            servicesFactory.getAlarmTicketService().getAlarmTickets(1, 10, new JMSCallback<AlarmTicketsResponsePaginated>() {
                @Override
                protected void onResponse(AlarmTicketsResponsePaginated response) {
                    try {
                        if (response.page.page > 1)
                            adapter.addAlarmTickets(response.page.items);
                        else
                            adapter.setAlarmTickets(response.page.items);
                        // Tells the host to fetch page 2 next, out of the server's total page
                        // count.
                        listener.resetPageAndTotalPage(2, response.page.totalPages);
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Timber.e(e, "error parsing alarmTicket response");
                    }
                }

                @Override
                protected void onErrorResponse(ErrorDetails details) {

                }
            });
        }
    }
}
