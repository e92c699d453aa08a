/*
 * Shows a paginated list of alarm tickets next to a sliding parking-structure pane, with a filter
 * form that slides in from the right edge of the screen. The fragment keeps its instance, so the
 * inflated layout is reused on recreation: the first pass builds every widget, and later passes
 * only resize the panes, rebuild the structure adapter and restore the form's position. Tickets
 * are fetched ten per page. currentPage and totalPages are shared by the initial load, the
 * pull-to-load-more handler and the form manager's callbacks. The form manager receives the ticket
 * list adapter, and parking-node taps are forwarded to it as filters.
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
import com.bririno.janus.adapters.AlarmTicketListAdapter;
import com.bririno.janus.adapters.ParkingStructureAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.dialog.AlarmTicketDialog;
import com.bririno.janus.dialog.ModifyMultipleStatusDialog;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.alarmticket.response.AlarmTicket;
import com.bririno.janus.services.alarmticket.response.AlarmTicketsResponsePaginated;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class AlarmTicketFragment extends MonitoringSuper {

    /**
     * True while the filter form is slid onto the screen; showForm flips it and resetTransaction
     * reads it to restore the panel's position on the reused layout.
     */
    private boolean formVisible = false;
    private AlarmTicketFormManager formManager;
    private AlarmTicketListAdapter adapter;
    /**
     * Next 1-based page to request; each successful load advances it, and the form manager can
     * reset it through resetPageAndTotalPage.
     */
    private int currentPage = 1;
    /**
     * Page count from the last initial load or form reset; load-more responses for pages beyond it
     * are discarded.
     */
    private int totalPages = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Retaining the instance keeps relativeLayout, the adapters and the paging counters across
        // configuration changes, which is what makes the reuse branch in create possible.
        setRetainInstance(true);
        // A retained layout can still be attached to the previous container, and Android throws
        // when a view that already has a parent is returned again, so it is detached first.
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
        // True only when the layout is inflated in this call; it selects full widget setup instead
        // of the lighter refresh path.
        boolean initialize = false;
        if(relativeLayout == null) {
            relativeLayout = (ViewGroup) inflater.inflate(R.layout.alarm_ticket_layout, null, false);
            initialize = true;
            TextView header = relativeLayout.findViewById(R.id.header_title);
            header.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), getResources().getResourceName(R.string.alarm_ticket_header)));
            tilesList = Tile.getMonitoringTiles(getActivity());
            addFooter(Tile.getMonitoringTiles(getActivity()), relativeLayout, this, LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring"), R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
            setFooterTile();
        }
        relativeLayout.findViewById(R.id.alarms_icons_counters).setVisibility(View.GONE);
        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.alarm_ticket"));
        // Order matters: setPullToRefreshList creates the ticket adapter before setForm passes it
        // to the form manager, and setForm must run before setParkingStructure, which calls
        // formManager without a null check.
        if(initialize) {
            setListWidth();
            setPullToRefreshList();
            setOpenMenuButton();
            setSearchButton();
            setFormMargins();
            setForm();
            setParkingStructure();
        } else {
            setListWidth();
            resetListView();
            setFormMargins();
            resetTransaction();
        }
    }

    /**
     * Parks the form one screen width to the right. If the parent spans a 1080 px screen and 10 dp
     * converts to 30 px, the left edge sits at 1110 and the right edge at 1080 + 1050 = 2130, so
     * the panel is 1020 px wide. A translationX of -1080 brings it to 30..1050 on screen.
     */
    private void setFormMargins() {
        View formLayout = relativeLayout.findViewById(R.id.form_panel);
        Point point = Utils.getScreenDimensions(getActivity());
        int margin = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 10);
        int width = point.x;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) formLayout.getLayoutParams();
        params.setMargins(width + margin, margin, (width - margin) * -1, margin);
        formLayout.setLayoutParams(params);
    }

    private void showForm(boolean useListener) {
        Point point = Utils.getScreenDimensions(getActivity());
        float startValue, endValue;
        boolean resetLastSearch = false;
        // When visible, the panel sits at -screen width and animates back to 0, off-screen; only
        // this hiding direction asks for the last search to be reset.
        if (formVisible) {
            startValue = -point.x;
            endValue = 0;
            resetLastSearch = true;
        } else {
            startValue = 0;
            endValue = -point.x;
        }
        Timber.i("is form visible: %s", formVisible);
        ObjectAnimator formAnimator = ObjectAnimator.ofFloat(relativeLayout.findViewById(R.id.form_panel), "translationX", startValue, endValue);
        // Only the search button passes true. The callbacks that hide the form after data arrives
        // pass false, so those hides keep the last search.
        if (useListener) {
            boolean finalResetLastSearch = resetLastSearch;
            formAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (formManager != null && finalResetLastSearch) {
                        formManager.resetLastSearch();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        formAnimator.setDuration(350);
        formAnimator.start();
        // The flag flips as soon as the animation starts, so a second tap within the 350 ms
        // animates from the other end.
        formVisible = !formVisible;
    }

    /**
     * Rebuilds the structure adapter with the same nodes so that it is bound to the current
     * activity and form manager. It expects the adapter set by setParkingStructure, and the cast
     * fails for any other type.
     */
    private void resetListView() {
        ListView listView = relativeLayout.findViewById(R.id.list_view);
        final ParkingStructureAdapter adapter = (ParkingStructureAdapter) listView.getAdapter();
        listView.setAdapter(new ParkingStructureAdapter(adapter.getNodes(), getActivity(), formManager));
    }

    /**
     * A zero-duration animation snaps the panel to the place that matches formVisible without
     * toggling the flag: visible ends at -screen width, hidden ends at 0.
     */
    private void resetTransaction() {
        float startValue, endValue;
        Point point = Utils.getScreenDimensions(getActivity());
        if (formVisible) {
            startValue = 0;
            endValue = -point.x;
        } else {
            startValue = -point.x;
            endValue = 0;
        }
        ObjectAnimator formAnimator = ObjectAnimator.ofFloat(relativeLayout.findViewById(R.id.form_panel), "translationX", startValue, endValue);
        formAnimator.setDuration(0);
        formAnimator.start();
    }

    /**
     * Adds the filter icon and the multi-status button to the right panel in code. On tablets the
     * multi-status button sits left of the icon and the header sits left of the button. On phones
     * the button spans the width below the header, and the scrolling data area is placed below it.
     */
    private void setSearchButton() {
        ImageView searchButton = new ImageView(getActivity());
        searchButton.setImageResource(R.drawable.icon_filter2);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 10);
        int margin2 = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 15);
        int margin3 = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 5);
        buttonParams.setMargins(margin, margin * 2, margin, margin);
        searchButton.setLayoutParams(buttonParams);
        searchButton.setId(R.id.btn_search);
        RelativeLayout layout = relativeLayout.findViewById(R.id.right_panel);
        layout.addView(searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForm(true);
            }
        });
        RelativeLayout.LayoutParams allButtonparams;
        if (Utils.isTablet()) {
            allButtonparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            allButtonparams.addRule(RelativeLayout.LEFT_OF, R.id.btn_search);
            allButtonparams.setMargins(margin, margin * 2, margin, margin);
        } else {
            allButtonparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            allButtonparams.addRule(RelativeLayout.BELOW, R.id.table_view_header);
            allButtonparams.setMargins(margin, margin2, margin, margin3);
        }

        TextViewCustom allBtn = new TextViewCustom(getContext());
        allBtn.setText(com.bririno.janus.LocalizationManager.getLocalizedValue(getContext(), R.string.alarm_ticket_btn_modifyMultipleStatus));
        allBtn.setId(R.id.modifyAllStatus);
        allBtn.setTextAppearance(getContext(), R.style.myTextView);
        allBtn.setBackground(getContext().getDrawable(R.drawable.button_background_selector));
        allBtn.setLayoutParams(allButtonparams);
        allBtn.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
        allBtn.setTextColor(getContext().getResources().getColor(R.color.white));
        allBtn.setTypeface(null, Typeface.BOLD);
        // Stays hidden until the form manager requests it through showModifyAllStatusBtn.
        allBtn.setVisibility(View.GONE);
        allBtn.setPadding(margin, margin3, margin, margin3);
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the ticket list adapter so that it can work on the listed
                // tickets.
                new ModifyMultipleStatusDialog(getActivity(), LocalizationManager.getLocalizedValue(getContext(), R.string.alarm_ticket_multipleStatusDialog_title), adapter).show();
            }
        });
        layout.addView(allBtn);
        if (Utils.isTablet()) {
            ((RelativeLayout.LayoutParams) relativeLayout.findViewById(R.id.table_view_header).getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.modifyAllStatus);
        } else {
            ((RelativeLayout.LayoutParams) relativeLayout.findViewById(R.id.table_view_header).getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.btn_search);
            ((RelativeLayout.LayoutParams) relativeLayout.findViewById(R.id.containerDataScrollable).getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.modifyAllStatus);
        }
    }

    private void setOpenMenuButton() {
        final SlidingPaneLayout mSlidingLayout = relativeLayout.findViewById(R.id.sliding_pane_layout);
        // Transparent colors turn off the dimming of the covered and sliding panes.
        mSlidingLayout.setCoveredFadeColor(Color.TRANSPARENT);
        mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);
        // Tablets start with the parking-structure pane open; phones start with it closed and open
        // it through btn_open_parking.
        if (Utils.isTablet()) {
            mSlidingLayout.openPane();
        } else {
            mSlidingLayout.closePane();
        }
        final ImageButton btnOpenMenu = relativeLayout.findViewById(R.id.btn_open_parking);
        btnOpenMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingLayout.isOpen()) {
                    mSlidingLayout.closePane();
                } else {
                    mSlidingLayout.openPane();
                }
            }
        });
    }

    /**
     * Sizes the structure pane as a share of screen width: 35% on tablets in portrait, 30% on
     * tablets in landscape, 65% on phones. For example, a 1080 px phone gives 1080 * 65 / 100 =
     * 702 px. The long percentage keeps the multiplication in long arithmetic.
     */
    private void setListWidth() {
        long percentage;
        if (Utils.isTablet(getActivity())) {
            if (Utils.isPortait(getActivity())) {
                percentage = 35;
            } else {
                percentage = 30;
            }
        } else {
            percentage = 65;
        }
        int width = (int) (Utils.getScreenDimensions(getActivity()).x * percentage / 100);
        View listView = relativeLayout.findViewById(R.id.list_view_layout);
        listView.setLayoutParams(new SlidingPaneLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    @SuppressLint("NewApi")
    protected void setFooterTile() {
        // The alarm ticket tile marks the current screen: it gets the highlighted icon and is not
        // wired by chooseFunction, while every other tile is.
        for (Tile tile : tilesList) {
            ImageButton imageButton = addFooterTile(relativeLayout, this, tile);
            if (tile.getFunction().equals(OnClickTile.TileFunction.ALARM_TICKET)) {
                imageButton.setImageResource(R.drawable.icon_alarm_ticket_over);
            } else {
                OnClickTile.chooseFunction(tile.getFunction(), tilesList, imageButton);
            }
        }
    }

    private void setForm() {
        ViewGroup formPanel = relativeLayout.findViewById(R.id.form_panel);
        // The callbacks let the form manager drive this fragment's list: they reset paging, clear
        // the list when it finds no items, show or hide the multi-status button, and switch
        // load-more on or off.
        formManager = new AlarmTicketFormManager(getActivity(), adapter, new AlarmTicketFormManager.FormManagerInterface() {
            @Override
            public void resetPageAndTotalPage(int page, int totalPage) {
                // The form is hidden with useListener false, so the last search survives this
                // programmatic hide.
                if (formVisible) {
                    showForm(false);
                }
                currentPage = page;
                totalPages = totalPage;
            }

            @Override
            public void noItemAvaiable(boolean setVisibility) {
                adapter.clearAllList();
                adapter.notifyDataSetChanged();
                if (formVisible) {
                    showForm(false);
                }
                showNoMessageAvailable(setVisibility);
            }

            @Override
            public void showModifyAllStatusBtn(boolean show) {
                relativeLayout.findViewById(R.id.modifyAllStatus).setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void enablePullToLoadMoreData(boolean enable) {
                PullToRefreshListView pullStanchionListView = relativeLayout.findViewById(R.id.pullListVeiw);
                if (enable) {
                    pullStanchionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    pullStanchionListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });

        // On phones the form is placed below the full-width multi-status button, so the button
        // stays visible while the form is open.
        if (!Utils.isTablet()) {
            ((RelativeLayout.LayoutParams) formPanel.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.modifyAllStatus);
        }
        formPanel.addView(formManager.getFormIterface());

    }

    private void setPullToRefreshList() {
        PullToRefreshListView transactionsTableViewWrapper = relativeLayout.findViewById(R.id.pullListVeiw);
        int padding = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 1);
        transactionsTableViewWrapper.setPadding(0, padding, padding, padding);
        // Pull-from-end makes a pull at the bottom of the list load the next page instead of
        // refreshing from the top.
        transactionsTableViewWrapper.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ListView mTransactionsTableView = transactionsTableViewWrapper.getRefreshableView();
        adapter = new AlarmTicketListAdapter(getActivity());
        mTransactionsTableView.setAdapter(adapter);

        transactionsTableViewWrapper.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Timber.i("list view is refreshing");
                (new ServicesFactory()).getAlarmTicketService().getAlarmTickets(currentPage, 10, new JMSCallback<AlarmTicketsResponsePaginated>() {
                    @Override
                    protected void onResponse(AlarmTicketsResponsePaginated response) {
                        // Once currentPage passes totalPages, the response is dropped and only the
                        // refresh indicator stops. With totalPages 3, for example, a pull after
                        // pages 1 to 3 have loaded asks for page 4 and adds nothing.
                        if (currentPage <= totalPages) {
                            ((PullToRefreshListView) relativeLayout.findViewById(R.id.pullListVeiw)).onRefreshComplete();
                            try {
                                if (formVisible) {
                                    showForm(false);
                                }
                                // The increment runs before the check, so any counter that started
                                // at 1 or more is now above 1 and the items are appended.
                                // Replacement happens only when a reset left the counter at 0 or
                                // below.
                                currentPage++;
                                if (currentPage > 1) {
                                    adapter.addAlarmTickets(response.page.items);
                                } else {
                                    adapter.setAlarmTickets(response.page.items);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // The indicator was already stopped before this block, so a
                                // failure while adding items only logs.
                                Timber.e(e, "error parsing lpr response");
                            }
                        } else {
                            ((PullToRefreshListView) relativeLayout.findViewById(R.id.pullListVeiw)).onRefreshComplete();
                        }
                    }

                    @Override
                    protected void onErrorResponse(ErrorDetails errorDetails) {
                        ((PullToRefreshListView) relativeLayout.findViewById(R.id.pullListVeiw)).onRefreshComplete();
                    }
                });
            }
        });
        // Tapping a ticket opens its detail dialog, which also receives the adapter.
        mTransactionsTableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmTicket item = (AlarmTicket) parent.getItemAtPosition(position);
                new AlarmTicketDialog(getActivity(), item, adapter).show();
            }
        });
        (new ServicesFactory()).getAlarmTicketService().getAlarmTickets(currentPage, 10, new JMSCallback<AlarmTicketsResponsePaginated>() {
            @Override
            protected void onResponse(AlarmTicketsResponsePaginated response) {
                try {
                    if (formVisible) {
                        showForm(false);
                    }
                    if (response.page.page > 1) {
                        adapter.addAlarmTickets(response.page.items);
                    } else {
                        adapter.setAlarmTickets(response.page.items);
                    }
                    currentPage++;
                    totalPages = response.page.totalPages;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Timber.e(e, "error parsing lpr response");
                }
                // Footer buttons are refreshed after every successful response, even when reading
                // the items threw. The null check skips this if the form manager does not exist
                // yet.
                if (formManager != null)
                    formManager.setFooterButtons();
            }

            @Override
            protected void onErrorResponse(ErrorDetails errorDetails) {
                // A failed initial load shows the empty-list message instead of the tickets.
                showNoMessageAvailable(true);
            }
        });
    }

    /**
     * Flattens the roots of every virtual parking tree from MenuActivity and keeps the device-less
     * nodes as the pane's first level.
     */
    private void setParkingStructure() {
        this.setHeaderLabel(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.no_selection"));
        final ListView parkingStructure = relativeLayout.findViewById(R.id.list_view);

        List<ParkingTreeNode> roots = new ArrayList<>();
        for (VirtualParkingTree virtualParkingTree : ((MenuActivity) getActivity()).getVpt()) {
            roots.addAll(virtualParkingTree.getRoots());
        }

        List<ParkingTreeNode> list = ParkingTreeNode.getNodesWithoutDevice(roots);
        parkingStructure.setAdapter(new ParkingStructureAdapter(list, getActivity(), formManager));

        // The first node's id becomes the initial parking filter, so the flattened list needs at
        // least one node.
        formManager.setVirtualParkingId(list.get(0).getId());
        parkingStructure.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A node without a device is listed followed by its device-less children; a device
                // node is listed alone. The header then shows the node's name, and tickets are
                // filtered by its id.
                ParkingTreeNode parkingStructureNode = (ParkingTreeNode) parent.getItemAtPosition(position);
                List<ParkingTreeNode> listAnPark = new ArrayList<>();
                listAnPark.add(parkingStructureNode);
                Timber.i("is device: %s", parkingStructureNode.getDevice());
                if (parkingStructureNode.getDevice() == null) {
                    listAnPark.addAll(parkingStructureNode.getChildren());
                    listAnPark = ParkingTreeNode.getNodesWithoutDevice(listAnPark);
                }
                ((ParkingStructureAdapter) parkingStructure.getAdapter()).setNodes(listAnPark);
                ((ParkingStructureAdapter) parkingStructure.getAdapter()).notifyDataSetChanged();
                setHeaderLabel(parkingStructureNode.name);
                if (formManager != null)
                    formManager.filterAlarmTicket(parkingStructureNode.id);
            }
        });
    }

    private void setHeaderLabel(String text) {
        TextView parkingStructureHeader = relativeLayout.findViewById(R.id.counter_label);
        parkingStructureHeader.setText(text);
    }

    /**
     * The message depends on MenuActivity.isWebsocketConnected: "no items" when connected and "not
     * yet synced" otherwise. The text is updated even when the label is being hidden.
     */
    private void showNoMessageAvailable(boolean visible) {
        TextView noTransactionAvailable = relativeLayout.findViewById(R.id.no_items_available);
        if (MenuActivity.isWebsocketConnected) {
            noTransactionAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.no_items"));
        } else {
            noTransactionAvailable.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "error.not_yet_synced"));
        }
        if (visible) {
            noTransactionAvailable.setVisibility(View.VISIBLE);
        } else {
            noTransactionAvailable.setVisibility(View.GONE);
        }
    }
}
