/*
 * Shows a paginated list of license plate recognition journal entries next to a parking structure
 * tree in a sliding pane, with a filter form that slides in from the right edge. Because the
 * instance is retained, create builds the layout, list, buttons and form only while relativeLayout
 * is null; later calls reuse that view and only recompute sizes and positions and rebuild the tree
 * adapter. The single LPRAction.Listener returned by getListener receives the initial request, the
 * form manager's searches and the pull-to-refresh page requests. onActionSuccess merges pages into
 * the adapter and stores currentPage, and formVisible drives the direction of every form
 * animation.
 */
package com.bririno.janus.monitoring;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SlidingPaneLayout;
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
import com.bririno.janus.Utils;
import com.bririno.janus.actions.LPRAction;
import com.bririno.janus.adapters.LPRListAdapter;
import com.bririno.janus.adapters.ParkingStructureAdapter;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.dialog.JournalDialog;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.JournalOperation;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.services.ResponsePaginateditems;
import com.bririno.janus.services.lpr.response.LPRFilterResponse;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class LPRFragment extends MonitoringSuper {
    private LPRListAdapter adapter;
    private LPRFormManager formManager;
    /**
     * Read by showForm and resetTransaction to pick the animation direction; it is flipped as soon
     * as showForm starts its animation, not when the animation ends.
     */
    private boolean formVisible = false;  // true if lpr filter form is visible
    /**
     * Page number of the last successful response; pull-to-refresh asks for the page after it.
     */
    private int currentPage = 1;

    /**
     * Searches the whole activity hierarchy, unlike the private overload, which only searches
     * relativeLayout; the context must be an Activity or the cast throws ClassCastException.
     */
    public static void setHeaderLabel(Context context, String name) {
        Activity activity = (Activity) context;
        TextView headerCounter = activity.findViewById(R.id.counter_label);
        headerCounter.setText(name);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Retaining the instance keeps relativeLayout across recreation, so the same view may
        // still be attached to the previous container.
        setRetainInstance(true);

        // remove top view if already added
        if (relativeLayout != null) {
            // A view can have only one parent, so returning the retained view while it is still
            // attached would fail; every child of the old parent is removed, not just this view.
            ViewGroup parent = (ViewGroup) relativeLayout.getParent();
            if (parent != null)
                parent.removeAllViews();
        }

        create(inflater);
        return relativeLayout;
    }

    @Override
    protected void create(LayoutInflater inflater) {
        boolean firstCreate = false;
        if (relativeLayout == null) {
            firstCreate = true;
            relativeLayout = (ViewGroup) inflater.inflate(R.layout.lpr_layout, null, false);

            // set header title
            TextView headerTitle = relativeLayout.findViewById(R.id.header_title);
            headerTitle.setText(LocalizationManager.getLocalizedValue(
                    Objects.requireNonNull(getActivity()), getResources().getResourceName(R.string.lpr_plates)));

            // tilesList is what setFooterTile iterates, while addFooter receives its own freshly
            // built list.
            tilesList = Tile.getMonitoringTiles(getActivity());
            addFooter(Tile.getMonitoringTiles(getActivity()), relativeLayout, this,
                    LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring"),
                    R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
            setFooterTile();
        }

        // hide counters of alarms/shifts
        View alarmsShifts = relativeLayout.findViewById(R.id.alarms_icons_counters);
        alarmsShifts.setVisibility(View.GONE);

        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.lpr"));

        // First creation must run setPullToRefreshList before setList, so that the adapter the
        // listener writes to exists, and setForm before setParkingStructure, so that the tree
        // adapter receives a non-null formManager; on later calls the screen width may have
        // changed, so sizes, margins and the form position are recomputed and the tree adapter and
        // form manager are rebound to the new activity.
        if (firstCreate) {
            setListWidth();
            setPullToRefreshList();
            setList();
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
            updateFormManagerContext();
        }
    }

    private void setFormMargins() {
        View form = relativeLayout.findViewById(R.id.form_panel);
        Point screenDimensions = Utils.getScreenDimensions(getActivity());
        int margin = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 10);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) form.getLayoutParams();
        // Puts the form just past the right edge: the left margin is screen width plus 10 dp and
        // the right margin is the negative of width minus 10 dp, e.g. width 1080 px with 10 dp =
        // 30 px gives margins of 1110 and -1050, so a translationX of -1080 leaves the form 30 px
        // from the left edge.
        layoutParams.setMargins(screenDimensions.x + margin, margin, (screenDimensions.x - margin) * -1, margin);
        form.setLayoutParams(layoutParams);
    }

    private void showForm(boolean clearSearch) {
        Point screenDimensions = Utils.getScreenDimensions(getActivity());
        float start, end;
        boolean resetLastSearch = false;

        // Hidden form slides from 0 to minus the screen width; a visible form slides back to 0 and
        // is marked for clearing the last search.
        if (!formVisible) {
            start = 0;
            end = -screenDimensions.x;
        } else {
            start = -screenDimensions.x;
            end = 0;
            resetLastSearch = true;
        }

        Timber.i("is form visible: %s", formVisible);
        View form = relativeLayout.findViewById(R.id.form_panel);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(form, "translationX", start, end);
        if (clearSearch) {
            // Copied into an effectively final local so the anonymous listener can capture it.
            boolean finalResetLastSearch = resetLastSearch;
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a close triggered with clearSearch true, i.e. from the search button,
                    // resets the last search; onActionSuccess closes with false and keeps it.
                    if (formManager != null) {
                        if (finalResetLastSearch) {
                            formManager.resetLastSearch();
                        }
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
        objectAnimator.setDuration(350);
        objectAnimator.start();
        formVisible = !formVisible;
    }

    private void resetListView() {
        ListView parkingStructure = relativeLayout.findViewById(R.id.list_view);

        // Keeps whichever nodes the tree currently shows but binds them to a new adapter built
        // with the current activity and form manager.
        ParkingStructureAdapter adapter = (ParkingStructureAdapter) parkingStructure.getAdapter();
        List<ParkingTreeNode> nodes = adapter.getNodes();
        parkingStructure.setAdapter(new ParkingStructureAdapter(nodes, getActivity(), formManager));
    }

    private void resetTransaction() {
        Point screenDimensions = Utils.getScreenDimensions(getActivity());
        float start, end;

        // A zero-duration animation jumps the form straight to its resting place for the current
        // formVisible value: minus the screen width when visible, 0 when hidden.
        if (formVisible) {
            start = 0;
            end = -screenDimensions.x;
        } else {
            start = -screenDimensions.x;
            end = 0;
        }

        View amountInputPanel = relativeLayout.findViewById(R.id.form_panel);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(amountInputPanel, "translationX", start, end);
        objectAnimator.setDuration(0);
        objectAnimator.start();
    }

    private void setSearchButton() {
        ImageView button = new ImageView(getActivity());
        button.setImageResource(R.drawable.icon_filter2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int marginDp = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 10);
        layoutParams.setMargins(marginDp, 2 * marginDp, marginDp, marginDp);
        button.setLayoutParams(layoutParams);
        // The id lets the table header below be positioned LEFT_OF this button.
        button.setId(R.id.btn_search);

        ViewGroup rightPanel = relativeLayout.findViewById(R.id.right_panel);
        rightPanel.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForm(true);
            }
        });

        View tableHeader = relativeLayout.findViewById(R.id.table_view_header);
        RelativeLayout.LayoutParams tableHeaderParams =
                (RelativeLayout.LayoutParams) tableHeader.getLayoutParams();
        tableHeaderParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_search);
    }

    private void setOpenMenuButton() {
        final SlidingPaneLayout mSlidingLayout = relativeLayout.findViewById(R.id.sliding_pane_layout);
        mSlidingLayout.setCoveredFadeColor(Color.TRANSPARENT);
        mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);
        // Tablets start with the parking tree pane open, phones with it closed; the button below
        // toggles it.
        if (Utils.isTablet())
            mSlidingLayout.openPane();
        else
            mSlidingLayout.closePane();

        ImageButton button = relativeLayout.findViewById(R.id.btn_open_parking);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSlidingLayout.isOpen())
                    mSlidingLayout.closePane();
                else
                    mSlidingLayout.openPane();
            }
        });
    }

    private void setListWidth() {
        SlidingPaneLayout.LayoutParams params;
        int width;
        if (Utils.isTablet(getActivity())) {
            if (Utils.isPortait(getActivity()))
                width = 35;
            else
                width = 30;
        }
        else
            width = 65;
        // The list pane takes a percentage of the screen width: 35 on tablets in portrait, 30 on
        // tablets in landscape, 65 on phones, e.g. a 1080 px phone gives (1080 * 65) / 100 = 702
        // px.
        width = (Utils.getScreenDimensions(getActivity()).x * width) / 100;
        params = new SlidingPaneLayout.LayoutParams(width, SlidingPaneLayout.LayoutParams.MATCH_PARENT);
        View listView = relativeLayout.findViewById(R.id.list_view_layout);
        listView.setLayoutParams(params);
    }

    @Override
    @SuppressLint("NewApi")
    protected void setFooterTile() {
        ImageButton footerButton;
        for (Tile tile : tilesList) {
            footerButton = addFooterTile(relativeLayout, this, tile);
            // The LPR tile is this screen, so it only gets the highlighted icon; every other tile
            // gets its behaviour from chooseFunction.
            if (tile.getFunction().equals(OnClickTile.TileFunction.LPR))
                footerButton.setImageResource(R.drawable.icon_lpr_over);
            else
                OnClickTile.chooseFunction(tile.getFunction(), tilesList, footerButton);
        }
    }

    private void setForm() {
        ViewGroup form = relativeLayout.findViewById(R.id.form_panel);
        // The form manager shares this fragment's listener, so its search results arrive in
        // onActionSuccess like every other response.
        formManager = new LPRFormManager(getActivity(), getListener());
        form.addView(formManager.getFormIterface());
    }

    private void updateFormManagerContext() {
        formManager.updateContext(getActivity());
    }

    private void setPullToRefreshList() {
        PullToRefreshListView mPullRefreshListView = relativeLayout.findViewById(R.id.pullListVeiw);
        int padding = (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), 1);
        mPullRefreshListView.setPadding(0, padding, padding, padding);
        // Pulling from the end of the list loads the next page instead of reloading the first.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ListView actualListView = mPullRefreshListView.getRefreshableView();

        adapter = new LPRListAdapter(getActivity());
        actualListView.setAdapter(adapter);
        // set OnRefreshListener
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Timber.i("list view is refreshing");
                // Keeps the request at page 2 or later even if currentPage was never set above 0;
                // after page 3 has loaded, a pull requests page 4.
                if (currentPage <= 0) {
                    currentPage = 1;
                }
                formManager.filterLprList(currentPage + 1); // get next page
            }
        });

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are JournalOperation items; the dialog opens their journal together with
                // the node from getCurrentNode.
                Journal journal = ((JournalOperation) parent.getItemAtPosition(position)).getJournal();
                JournalDialog dialog = new JournalDialog(getActivity(), journal, getCurrentNode());
                dialog.show();
            }
        });
    }

    private void setList() {
        // Initial load with the shared listener; its result replaces the list when it is page 1.
        LPRAction lprAction = new LPRAction();
        lprAction.getLprFilter(getListener());
    }

    private void setParkingStructure() {
        setHeaderLabel(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.no_selection"));

        final ListView parkingStructure = relativeLayout.findViewById(R.id.list_view);
        // The activity must be a MenuActivity; root nodes from every virtual parking tree are
        // merged and device nodes are removed before display.
        List<VirtualParkingTree> vptList = ((MenuActivity) getActivity()).getVpt();
        List<ParkingTreeNode> rootNodes = new ArrayList<>();
        for (VirtualParkingTree vpt : vptList) {
            rootNodes.addAll(vpt.getRoots());
        }

        rootNodes = ParkingTreeNode.getNodesWithoutDevice(rootNodes);
        parkingStructure.setAdapter(new ParkingStructureAdapter(rootNodes, getActivity(), formManager));
        parkingStructure.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParkingTreeNode clickedNode = (ParkingTreeNode) parent.getItemAtPosition(position);
                List<ParkingTreeNode> nodesToAdd = new ArrayList<>();
                nodesToAdd.add(clickedNode);

                Timber.i("is device: %s", clickedNode.getDevice());
                // A non-device node is shown followed by its children, with device children
                // removed; a device node is shown alone.
                if (clickedNode.getDevice() == null) { // clicked node is not a device
                    nodesToAdd.addAll(clickedNode.getChildren());
                    nodesToAdd = ParkingTreeNode.getNodesWithoutDevice(nodesToAdd);
                }
                ((ParkingStructureAdapter) parkingStructure.getAdapter()).setNodes(nodesToAdd);
                ((ParkingStructureAdapter) parkingStructure.getAdapter()).notifyDataSetChanged();

                setHeaderLabel(clickedNode.name);

                if (formManager != null) {
                    // Requests the journal list filtered for the clicked node's id; nothing is
                    // requested while the form manager has not been created yet.
                    formManager.filterLprList(clickedNode.id);
                }
            }
        });
    }

    /**
     * Set current selected parking name line for journal list
     *
     * @param name that will be set
     */
    private void setHeaderLabel(String name) {
        // set parking name line for journal list
        TextView headerCounter = relativeLayout.findViewById(R.id.counter_label);
        headerCounter.setText(name);
    }

    private LPRAction.Listener getListener() {
        return new LPRAction.Listener() {
            @Override
            public void onActionSuccess(LPRFilterResponse response) {
                try {
                    ResponsePaginateditems.Page page = response.page;
                    // A successful search closes the open form but keeps the last search, since
                    // clearSearch is false.
                    if (formVisible)
                        showForm(false);

                    List<JournalOperation> nodesToAdd = new LinkedList<>();
                    // Page 1 replaces the list; later pages are appended, e.g. 20 rows already
                    // shown plus a page 2 of 20 items gives 40.
                    if (page.page > 1) {
                        nodesToAdd.addAll(adapter.getJournalOperations());
                    }
                    nodesToAdd.addAll(response.page.items);

                    currentPage = page.page;
                    adapter.setCards(nodesToAdd);
                    adapter.notifyDataSetChanged();

                    if (nodesToAdd.isEmpty()) {
                        showNoMessageAvailable(true);
                    } else showNoMessageAvailable(false);
                } catch (Exception e) {
                    // Any failure while reading the response, such as a missing page, is only
                    // logged and the list stays as it was.
                    Timber.e(e, "error parsing lpr response");
                }

                // The footer buttons are refreshed after success or failure of the merge.
                if (formManager != null) {
                    formManager.setFooterButtons();
                }
            }

            @Override
            public void showLoading() {
                // Shows the pull-to-refresh spinner while a request is running; hideLoading ends
                // it.
                PullToRefreshListView mPullRefreshListView = relativeLayout.findViewById(R.id.pullListVeiw);
                mPullRefreshListView.setRefreshing();
            }

            @Override
            public void hideLoading() {
                PullToRefreshListView mPullRefreshListView = relativeLayout.findViewById(R.id.pullListVeiw);
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onActionError() {
                // On error the current rows stay in place and the empty-list message is made
                // visible.
                showNoMessageAvailable(true);
            }
        };
    }

    /**
     * Show/Hide no items available text
     *
     * @param show true/false to make text visible/invisible
     */
    private void showNoMessageAvailable(boolean show) {
        TextView noMsg = relativeLayout.findViewById(R.id.no_items_available);
        // The message says no items when the websocket is connected and not yet synced otherwise;
        // its text is set before deciding visibility.
        if (MenuActivity.isWebsocketConnected)
            noMsg.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.no_items"));
        else
            noMsg.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "error.not_yet_synced"));
        if (show) noMsg.setVisibility(View.VISIBLE);
        else noMsg.setVisibility(View.GONE);
    }
}
