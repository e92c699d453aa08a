/*
 * Shows a paged, pull-to-refresh list of congress tickets in the monitoring screens, with a filter
 * form that slides in from the right and buttons that switch the list into a checkbox mode and
 * hand it to a send dialog. The fragment is retained, so onCreateView reuses the same root view
 * and create builds widgets only the first time, later just re-placing the form.
 * setPullToRefreshList must run before setForm because it creates the adapter the form manager
 * receives. currentPage, pageSize and ticketRequest are shared by the first load, each pull and
 * the form callback, while formVisible and three visibility flags decide which action buttons
 * return whenever the form closes.
 */
package com.bririno.janus.monitoring;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.CongressTicketListAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.dialog.CongressTicketDialog;
import com.bririno.janus.dialog.CongressTicketSendEmailDialog;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.congressticket.request.CongressTicketRequest;
import com.bririno.janus.services.congressticket.response.CongressTicket;
import com.bririno.janus.services.congressticket.response.CongressTicketsResponsePaginated;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class CongressTicketFragment extends MonitoringSuper {

    /**
     * Backs the ticket list; it is replaced by a new instance each time checkbox mode is turned on
     * or off, with the same items carried over.
     */
    private CongressTicketListAdapter adapter;
    /**
     * True while the form is on screen; showForm flips it as the slide starts, not when it ends,
     * so callers read the new state right after calling it.
     */
    private boolean formVisible = false;
    private CongressTicketFormManager formManager;
    /**
     * Filter sent with every load; created empty with the list and later updated in place by the
     * form callback.
     */
    private CongressTicketRequest ticketRequest;

    /**
     * Next page to ask the server for, starting at 1; each successful load increments it.
     */
    private int currentPage = 1;
    /**
     * Default page size; replaced by the server's value after the first load and by the form
     * callback.
     */
    private int pageSize = 10;
    /**
     * These three flags remember which action buttons should reappear once the filter form closes,
     * since all three are hidden while it is open.
     */
    private boolean isSendTicketVisible = false;
    private boolean isSendSelectedTicketsVisible = false;
    private boolean isCancelVisible = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Retaining the instance keeps relativeLayout and every field across configuration
        // changes, which is why the view may already exist here.
        setRetainInstance(true);
        // A reused root is still attached to its old container; detaching it first avoids the
        // exception Android throws when a view that already has a parent is added again.
        // removeAllViews clears every child of that parent, not only this view.
        if (relativeLayout != null) {
            ViewGroup parent = (ViewGroup) relativeLayout.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        create(inflater);
        return relativeLayout;
    }

    @Override
    protected void create(LayoutInflater inflater) {
        // firstTime marks a fresh inflation; only then are the list, buttons, listeners and form
        // built, since a reused root already holds them.
        boolean firstTime = false;
        if (relativeLayout == null) {
            relativeLayout = (ViewGroup) inflater.inflate(R.layout.congress_ticket_layout, null, false);
            firstTime = true;

            ((TextView) relativeLayout.findViewById(R.id.header_title)).setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), getResources().getResourceName(R.string.congress_ticket_header)));

            // Must be assigned before setFooterTile below, which iterates it.
            tilesList = Tile.getMonitoringTiles(getActivity());
            addFooter(Tile.getMonitoringTiles(getActivity()), relativeLayout, this, LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring"), com.faac.jms.R.color.footer_monitoring_title, com.faac.jms.R.color.footer_monitoring, com.faac.jms.R.drawable.arrow_footer_monitoring);
            setFooterTile();
        }
        // Hidden on every call, so the state also holds for a reused view.
        relativeLayout.findViewById(R.id.alarms_icons_counters).setVisibility(View.GONE);

        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.congress_ticket"));
        // setPullToRefreshList goes before setForm because it creates the adapter passed to the
        // form manager; with the order swapped the manager would receive null.
        if (firstTime) {
            setPullToRefreshList();
            setOpenMenuButton();
            setSearchButton();
            setFormMargins();
            setForm();
        } else {
            // On reuse the screen width may differ, so margins are recomputed and resetTransaction
            // snaps the panel to the offset matching formVisible without animating.
            setFormMargins();
            resetTransaction();
        }
        // INVISIBLE rather than GONE keeps the menu button in the layout, so the action buttons
        // placed RIGHT_OF it keep their position.
        relativeLayout.findViewById(R.id.btn_open_parking).setVisibility(View.INVISIBLE);
        relativeLayout.findViewById(R.id.counter_label).setVisibility(View.INVISIBLE);
    }

    // Places the form panel just outside the right edge of the screen; it is slid in via translationX.
    private void setFormMargins() {
        View panel = relativeLayout.findViewById(R.id.form_panel);

        Point size = Utils.getScreenDimensions(getActivity());
        int margin = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 10);
        int x = size.x;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        // Example: a 1080 px wide screen where 10 dp is 30 px gives margins left 1110, top 30,
        // right -1050, bottom 30; a translationX of -1080 then puts the left edge at 30 px, one
        // margin in from the screen edge.
        layoutParams.setMargins(x + margin, margin, (x - margin) * -1, margin);
        panel.setLayoutParams(layoutParams);
    }

    /**
     * Toggles the filter panel: if open it slides from -width back to 0, otherwise from 0 to
     * -width, over 350 ms. With callEnd true, closing also calls formManager.resetLastSearch once
     * the slide ends; callers passing false skip that reset.
     */
    private void showForm(boolean callEnd) {
        Point size = Utils.getScreenDimensions(getActivity());
        float finalSize;
        float initSize;
        final boolean resetLastSearch;

        if (formVisible) {
            resetLastSearch = true;
            initSize = -size.x;
            finalSize = 0;
        } else {
            resetLastSearch = false;
            finalSize = -size.x;
            initSize = 0;
        }
        Timber.i("is form visible: %s", formVisible);
        ObjectAnimator translate = ObjectAnimator.ofFloat(relativeLayout.findViewById(R.id.form_panel), "translationX", initSize, finalSize);
        // Only the search-button handler passes true; the other listener callbacks are empty
        // because AnimatorListener requires all four.
        if (callEnd)
            translate.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (formManager != null && resetLastSearch) {
                        formManager.resetLastSearch();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        translate.setDuration(350);
        translate.start();
        // Flipped right after start, before the slide runs, so the search click handler already
        // sees the new state.
        formVisible = !formVisible;
    }

    /**
     * Applies the offset for the current formVisible with a zero-length animation, so a reused
     * view shows the panel where the state says: -width if open, 0 if closed. Unlike showForm it
     * leaves formVisible unchanged.
     */
    private void resetTransaction() {
        Point size = Utils.getScreenDimensions(getActivity());
        float finalSize;
        float initSize;

        if (formVisible) {
            finalSize = -size.x;
            initSize = 0;
        } else {
            initSize = -size.x;
            finalSize = 0;
        }
        ObjectAnimator translate = ObjectAnimator.ofFloat(relativeLayout.findViewById(R.id.form_panel), "translationX", initSize, finalSize);
        translate.setDuration(0);
        translate.start();
    }

    /**
     * Adds the filter icon and three text buttons to right_panel: one that turns on checkbox
     * selection, one that opens the send dialog on the current list, and a cancel that turns
     * selection off again.
     */
    private void setSearchButton() {
        ImageView imageView = new ImageView(getActivity());

        imageView.setImageResource(R.drawable.icon_filter2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 10);
        Utils.convertDpToPixels(getActivity(), 15);
        int verticalPadding = (int) Utils.convertDpToPixels(getActivity(), 5);

        layoutParams.setMargins(margin, margin * 2, margin, margin);
        imageView.setLayoutParams(layoutParams);
        imageView.setId(R.id.btn_search);

        ((RelativeLayout) relativeLayout.findViewById(R.id.right_panel)).addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is toggled first and formVisible then holds the new state, so opening
                // hides all three action buttons and closing restores those whose flag is set.
                showForm(true);
                TextViewCustom moreTicket = (TextViewCustom)relativeLayout.findViewById(R.id.sendMoreTicket);
                TextViewCustom sendSelectTickets = (TextViewCustom)relativeLayout.findViewById(R.id.sendSelectTickets);
                TextViewCustom cancel = (TextViewCustom)relativeLayout.findViewById(R.id.cancel);
                if(formVisible){
                    moreTicket.setVisibility(View.GONE);
                    sendSelectTickets.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                }
                else{
                    if(isSendTicketVisible)
                        moreTicket.setVisibility(View.VISIBLE);
                    if(isSendSelectedTicketsVisible)
                        sendSelectTickets.setVisibility(View.VISIBLE);
                    if(isCancelVisible)
                        cancel.setVisibility(View.VISIBLE);
                }
            }
        });

        RelativeLayout.LayoutParams layoutParamsTablet;
        RelativeLayout.LayoutParams layoutParamsTabletCancel;
        if(Utils.isTablet()){
            layoutParamsTablet = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsTablet.addRule(RelativeLayout.RIGHT_OF, R.id.btn_open_parking);
            layoutParamsTablet.setMargins(margin, margin * 2, margin, margin);

            layoutParamsTabletCancel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsTabletCancel.addRule(RelativeLayout.RIGHT_OF, R.id.sendSelectTickets);
            layoutParamsTabletCancel.setMargins(margin, margin * 2, margin, margin);

        }
        else{
            layoutParamsTablet = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsTablet.addRule(RelativeLayout.RIGHT_OF, R.id.btn_open_parking);
            layoutParamsTablet.setMargins(margin, margin * 2, margin, margin);

            layoutParamsTabletCancel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsTabletCancel.addRule(RelativeLayout.RIGHT_OF, R.id.sendSelectTickets);
            layoutParamsTabletCancel.setMargins(margin, margin * 2, margin, margin);
        }

        TextViewCustom btnNewTicket = new TextViewCustom(getContext());
        btnNewTicket.setText(LocalizationManager.getLocalizedValue(getContext(), R.string.congress_ticket_send_more_ticket));
        btnNewTicket.setId(R.id.sendMoreTicket);
        btnNewTicket.setTextAppearance(getContext(), R.style.myTextView);
        btnNewTicket.setBackground(getContext().getDrawable(R.drawable.button_background_selector));
        btnNewTicket.setLayoutParams(layoutParamsTablet);
        btnNewTicket.setGravity(Gravity.CENTER);
        btnNewTicket.setTextColor(getContext().getResources().getColor(R.color.white));
        btnNewTicket.setTypeface(null, Typeface.BOLD);
        btnNewTicket.setVisibility(View.VISIBLE);
        btnNewTicket.setPadding(margin, verticalPadding, margin, verticalPadding);

        // Shares layoutParamsTablet with btnNewTicket, so both sit in one slot to the right of the
        // menu button; the click handlers keep only one of them visible at a time.
        TextViewCustom btnNewTicketFromSelected = new TextViewCustom(getContext());
        btnNewTicketFromSelected.setText(LocalizationManager.getLocalizedValue(getContext(), R.string.congress_ticket_send_selected_tickets));
        btnNewTicketFromSelected.setId(R.id.sendSelectTickets);
        btnNewTicketFromSelected.setTextAppearance(getContext(), R.style.myTextView);
        btnNewTicketFromSelected.setBackground(getContext().getDrawable(R.drawable.button_background_selector));
        btnNewTicketFromSelected.setLayoutParams(layoutParamsTablet);
        btnNewTicketFromSelected.setGravity(Gravity.CENTER);
        btnNewTicketFromSelected.setTextColor(getContext().getResources().getColor(R.color.white));
        btnNewTicketFromSelected.setTypeface(null, Typeface.BOLD);
        btnNewTicketFromSelected.setVisibility(View.GONE);
        btnNewTicketFromSelected.setPadding(margin, verticalPadding, margin, verticalPadding);

        // Anchored RIGHT_OF the send-selected button, so it appears beside it in checkbox mode.
        TextViewCustom btnCancel = new TextViewCustom(getContext());
        btnCancel.setText(LocalizationManager.getLocalizedValue(getContext(),R.string.generic_cancel));
        btnCancel.setId(R.id.cancel);
        btnCancel.setTextAppearance(getContext(), R.style.myTextView);
        btnCancel.setBackground(getContext().getDrawable(R.drawable.button_background_selector));
        btnCancel.setLayoutParams(layoutParamsTabletCancel);
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setTextColor(getContext().getResources().getColor(R.color.white));
        btnCancel.setTypeface(null, Typeface.BOLD);
        btnCancel.setVisibility(View.GONE);
        btnCancel.setPadding(margin, verticalPadding, margin, verticalPadding);

        // Turns checkbox mode on: swaps the buttons and flags, then builds a fresh adapter with
        // checkboxes shown and moves the current ticket list into it, so every row is drawn again
        // with a checkbox.
        btnNewTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNewTicket.setVisibility(View.GONE);
                btnNewTicketFromSelected.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                isSendTicketVisible = false;
                isSendSelectedTicketsVisible = true;
                isCancelVisible = true;

                // Read from the old adapter before the field is replaced.
                List<CongressTicket> items = adapter.getCongressTickets();

                PullToRefreshListView listView = relativeLayout.findViewById(R.id.pullListVeiw);
                ListView modelListView = listView.getRefreshableView();

                 adapter = new CongressTicketListAdapter(getActivity());
                 adapter.setVisiblityCheckBox(true);
                 modelListView.setAdapter(adapter);

                adapter.setCongressTickets(items);
                adapter.notifyDataSetChanged();
            }
        });

        btnNewTicketFromSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current adapter, the one with checkboxes shown, to the dialog.
                CongressTicketSendEmailDialog emailDialog = new CongressTicketSendEmailDialog(getActivity(),adapter,null);
                emailDialog.show();
            }
        });

        // Reverses checkbox mode the same way, rebuilding the adapter with checkboxes hidden and
        // the same items.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNewTicket.setVisibility(View.VISIBLE);
                btnNewTicketFromSelected.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                isSendTicketVisible = true;
                isSendSelectedTicketsVisible = false;
                isCancelVisible = false;

                List<CongressTicket> items = adapter.getCongressTickets();

                PullToRefreshListView listView = relativeLayout.findViewById(R.id.pullListVeiw);
                ListView modelListView = listView.getRefreshableView();

                adapter = new CongressTicketListAdapter(getActivity());
                adapter.setVisiblityCheckBox(false);
                modelListView.setAdapter(adapter);

                adapter.setCongressTickets(items);
                adapter.notifyDataSetChanged();
            }
        });

        ((RelativeLayout) relativeLayout.findViewById(R.id.right_panel)).addView(btnNewTicket);
        ((RelativeLayout) relativeLayout.findViewById(R.id.right_panel)).addView(btnNewTicketFromSelected);
        ((RelativeLayout) relativeLayout.findViewById(R.id.right_panel)).addView(btnCancel);

        // Matches the flag to btnNewTicket's starting VISIBLE state, so the first time the form
        // closes that button comes back.
        isSendTicketVisible = true;
    }

    /**
     * Starts the side pane open on tablets and closed on phones; the menu button then toggles it.
     */
    private void setOpenMenuButton() {
        final SlidingPaneLayout mSlidingLayout = (SlidingPaneLayout) relativeLayout.findViewById(R.id.sliding_pane_layout);
        // A transparent fade colour means sliding the pane never dims the content.
        mSlidingLayout.setCoveredFadeColor(Color.TRANSPARENT);
        mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);
        if (Utils.isTablet()) {
            mSlidingLayout.openPane();
        } else {
            mSlidingLayout.closePane();
        }
        ImageButton openMenuButton = (ImageButton) relativeLayout.findViewById(R.id.btn_open_parking);
        openMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSlidingLayout.isOpen()) {
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.openPane();
                }
            }
        });
    }

    /**
     * Adds one footer button per monitoring tile. The alarm-ticket tile gets its own image and
     * skips chooseFunction, while every other tile is wired by chooseFunction.
     */
    @Override
    @SuppressLint("NewApi")
    protected void setFooterTile(){
        for(Tile tile : tilesList){
            ImageButton imageButton = addFooterTile(relativeLayout, this, tile);
            if(tile.getFunction().equals(OnClickTile.TileFunction.ALARM_TICKET)){
                imageButton.setImageResource(R.drawable.icon_alarm_ticket_over);
            }
            else
                OnClickTile.chooseFunction(tile.getFunction(), tilesList, imageButton);
        }
    }

    /**
     * Builds the form manager on the current adapter and adds its view to form_panel; the callback
     * below is how a submitted filter or an empty result reaches this fragment.
     */
    private void setForm() {
        ViewGroup formContainer = (ViewGroup) relativeLayout.findViewById(R.id.form_panel);
        formManager = new CongressTicketFormManager(getActivity(), adapter, new CongressTicketFormManager.FormManagerInterface() {
            @Override
            public void updatePagePageSizeFilter(int page, int pageSize, CongressTicketRequest request) {
                // Closes the form without the reset listener and restores the action buttons, then
                // stores the page, page size and filter so the next pull sends them.
                if (formVisible) {
                    showForm(false);
                    TextViewCustom moreTicket = (TextViewCustom)relativeLayout.findViewById(R.id.sendMoreTicket);
                    TextViewCustom sendSelectTickets = (TextViewCustom)relativeLayout.findViewById(R.id.sendSelectTickets);
                    TextViewCustom cancel = (TextViewCustom)relativeLayout.findViewById(R.id.cancel);
                    if(isSendTicketVisible)
                        moreTicket.setVisibility(View.VISIBLE);
                    if(isSendSelectedTicketsVisible)
                        sendSelectTickets.setVisibility(View.VISIBLE);
                    if(isCancelVisible)
                        cancel.setVisibility(View.VISIBLE);
                }
                currentPage = page;
                // Qualified with CongressTicketFragment.this because the parameter of the same
                // name hides the field.
                CongressTicketFragment.this.pageSize = pageSize;

                // The three filter fields are copied into the shared request; the else branch
                // creates one first if none exists yet.
                if (ticketRequest != null) {
                    ticketRequest.setAdditionalInfo(request.getAdditionalInfo());
                    ticketRequest.setCardStatus(request.getCardStatus());
                    ticketRequest.setProductProfileId(request.getProductProfileId());
                } else {
                    ticketRequest = new CongressTicketRequest();
                    ticketRequest.setAdditionalInfo(request.getAdditionalInfo());
                    ticketRequest.setCardStatus(request.getCardStatus());
                    ticketRequest.setProductProfileId(request.getProductProfileId());
                }
            }

            @Override
            public void noItemAvaiable(boolean enable) {
                adapter.clearAllList();
                adapter.notifyDataSetChanged();

                if (formVisible) {
                    showForm(false);
                    TextViewCustom moreTicket = (TextViewCustom)relativeLayout.findViewById(R.id.sendMoreTicket);
                    TextViewCustom sendSelectTickets = (TextViewCustom)relativeLayout.findViewById(R.id.sendSelectTickets);
                    TextViewCustom cancel = (TextViewCustom)relativeLayout.findViewById(R.id.cancel);
                    if(isSendTicketVisible)
                        moreTicket.setVisibility(View.VISIBLE);
                    if(isSendSelectedTicketsVisible)
                        sendSelectTickets.setVisibility(View.VISIBLE);
                    if(isCancelVisible)
                        cancel.setVisibility(View.VISIBLE);
                }

                showNoMessageAvailable(enable);
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) formContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.START_OF, R.id.header_title);
        formContainer.addView(formManager.getFormIterface());
    }


    /**
     * Sets up the list, its adapter and an empty filter, wires pull-from-bottom to fetch further
     * pages and item taps to open a detail dialog, then fires the first load.
     */
    private void setPullToRefreshList() {

        PullToRefreshListView lprListView = relativeLayout.findViewById(R.id.pullListVeiw);
        int pixels = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 1);
        lprListView.setPadding(0, pixels, pixels, pixels);
        // With PULL_FROM_END, pulling up at the bottom of the list triggers onRefresh, which loads
        // the next page here.
        lprListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ListView modelListView = lprListView.getRefreshableView();

        adapter = new CongressTicketListAdapter(getActivity());
        modelListView.setAdapter(adapter);
        // Empty filter for the first load; the form callback fills it later.
        ticketRequest = new CongressTicketRequest();

        lprListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Timber.i("list view is refreshing");
                // Each pull asks for currentPage with the current page size and filter.
                new ServicesFactory().getCongressTicketService().getCongressTickets(currentPage, pageSize, ticketRequest, new JMSCallback<CongressTicketsResponsePaginated>() {
                    @Override
                    protected void onResponse(CongressTicketsResponsePaginated response) {
                        PullToRefreshListView listView = relativeLayout.findViewById(R.id.pullListVeiw);
                        // The spinner is stopped before the data is handled, so it ends even if
                        // handling throws.
                        listView.onRefreshComplete();
                        try {
                            if (formVisible) {
                                showForm(false);
                                TextViewCustom moreTicket = (TextViewCustom)relativeLayout.findViewById(R.id.sendMoreTicket);
                                TextViewCustom sendSelectTickets = (TextViewCustom)relativeLayout.findViewById(R.id.sendSelectTickets);
                                TextViewCustom cancel = (TextViewCustom)relativeLayout.findViewById(R.id.cancel);
                                if(isSendTicketVisible)
                                    moreTicket.setVisibility(View.VISIBLE);
                                if(isSendSelectedTicketsVisible)
                                    sendSelectTickets.setVisibility(View.VISIBLE);
                                if(isCancelVisible)
                                    cancel.setVisibility(View.VISIBLE);
                            }
                            // currentPage is raised before the test, so a request for page 1 or
                            // higher always appends; the list is replaced only if the counter was
                            // 0 or below. Example: after the first load currentPage is 2; a pull
                            // fetches page 2, sets it to 3 and appends.
                            currentPage++;
                            if (currentPage > 1) {
                                adapter.addCongressTickets(response.page.items);
                            } else {
                                adapter.setCongressTickets(response.page.items);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Timber.e(e, "error parsing lpr response");
                        }
                    }

                    // On error only the spinner is stopped; the list and page counter stay, so the
                    // next pull requests the same page.
                    @Override
                    protected void onErrorResponse(ErrorDetails error) {
                        ((PullToRefreshListView) relativeLayout.findViewById(R.id.pullListVeiw)).onRefreshComplete();
                    }
                });
            }
        });

        modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens a detail dialog for the tapped ticket.
                CongressTicket ticket = (CongressTicket) adapterView.getItemAtPosition(i);
                CongressTicketDialog congressTicketDialog = new CongressTicketDialog(getActivity(), ticket);
                congressTicketDialog.show();
            }
        });

        // First load, sent as soon as the list is set up.
        new ServicesFactory().getCongressTicketService().getCongressTickets(currentPage, pageSize, ticketRequest, new JMSCallback<CongressTicketsResponsePaginated>() {
            @Override
            protected void onResponse(CongressTicketsResponsePaginated response) {
                try {
                    if (formVisible) {
                        showForm(false);
                        TextViewCustom moreTicket = (TextViewCustom)relativeLayout.findViewById(R.id.sendMoreTicket);
                        TextViewCustom sendSelectTickets = (TextViewCustom)relativeLayout.findViewById(R.id.sendSelectTickets);
                        TextViewCustom cancel = (TextViewCustom)relativeLayout.findViewById(R.id.cancel);
                        if(isSendTicketVisible)
                            moreTicket.setVisibility(View.VISIBLE);
                        if(isSendSelectedTicketsVisible)
                            sendSelectTickets.setVisibility(View.VISIBLE);
                        if(isCancelVisible)
                            cancel.setVisibility(View.VISIBLE);
                    }
                    // Unlike the pull path, the page number returned by the server picks between
                    // appending and replacing. Example: a first response with page 1 and pageSize
                    // 10 replaces the list, moves currentPage to 2 and keeps pageSize at 10.
                    if (response.page.page > 1) {
                        adapter.addCongressTickets(response.page.items);
                    } else {
                        adapter.setCongressTickets(response.page.items);
                    }
                    currentPage++;
                    // The server's page size replaces the local default for later pulls.
                    pageSize = response.page.pageSize;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Timber.e(e, "error parsing lpr response");
                }
                // formManager is created by setForm only after this request is sent, hence the
                // null check.
                if (formManager != null) {
                    formManager.setFooterButtons();
                }
            }

            @Override
            protected void onErrorResponse(ErrorDetails error) {
                // A failed first load shows the empty-list message rather than an error.
                showNoMessageAvailable(true);
            }
        });
    }

    /**
     * The text depends on MenuActivity.isWebsocketConnected: when connected it shows the no-items
     * string, otherwise the not-yet-synced one. The text is set even when the view is being
     * hidden.
     */
    private void showNoMessageAvailable(boolean show) {
        TextView noMessageTv = (TextView) relativeLayout.findViewById(R.id.no_items_available);
        if (MenuActivity.isWebsocketConnected) {
            noMessageTv.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.no_items"));
        } else {
            noMessageTv.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "error.not_yet_synced"));
        }

        if (show) {
            noMessageTv.setVisibility(View.VISIBLE);
        } else {
            noMessageTv.setVisibility(View.GONE);
        }
    }
}
