/*
 * Fragment that shows one page per parking node in a swipeable ViewPager under the monitoring
 * footer. The nodes are gathered from the virtual-parking trees of VirtualParkingsLoader unless a
 * saved state restored them. Each node becomes a ParkingPage, and its selected item is restored by
 * position. pages mirrors the adapter's pages, so getCurrentNode and onSaveInstanceState can read
 * it, and currentPageIndex follows the page-change listener. While the fragment is resumed, a
 * broadcast receiver decodes node updates sent as JSON and pushes them into the pager adapter and
 * the cached node list.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.ParkingPageAdapter;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class NewParking extends MonitoringSuper {

    /**
     * Parking nodes, one per page. They are restored in onCreate, or else collected in
     * createContent.
     */
    private ArrayList<ParkingTreeNode> list = new ArrayList<>();
    /**
     * Saved selection per page index, reapplied in setParkings. When it is shorter than list, the
     * later pages keep their default selection.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    private final List<ParkingPage> pages = new ArrayList<>();
    private static final String NODES = "nodes";
    private static final String SELECTED_ITEMS = "selected_items";

    /**
     * Index into pages of the last selected page. It is reset to 0 whenever the pages are rebuilt.
     */
    private int currentPageIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored lists replace the defaults, so createContent skips the loader when the restored
        // node list is not empty.
        if (savedInstanceState != null) {
            list = savedInstanceState.getParcelableArrayList(NODES);
            selectedItems = savedInstanceState.getIntegerArrayList(SELECTED_ITEMS);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createContent(inflater);
        tileFunction = OnClickTile.TileFunction.PARKING;
        footerIconHover = R.drawable.icon_parking_over;
        return relativeLayout;
    }

    private void createContent(LayoutInflater inflater) {

        // Nodes are collected only when none were restored, so a recreated fragment keeps its
        // saved pages. list is passed to getParkingNodes for every non-null company root of every
        // tree.
        if (list.isEmpty()) {
            list = new ArrayList<>();
            List<VirtualParkingTree> vptForParkingsView = VirtualParkingsLoader.INSTANCE.getVptForParkingsView();
            for (VirtualParkingTree vpt : vptForParkingsView) {
                List<ParkingTreeNode> roots = vpt.getRoots();
                for (ParkingTreeNode companyNode : roots) {
                    if (companyNode != null) {
                        companyNode.getParkingNodes(list, companyNode);
                    }
                }
            }
        }
        create(inflater);
    }

    @Override
    protected void create(LayoutInflater inflater) {
        // The layout is inflated without a parent and becomes the view onCreateView returns. The
        // footer is added before setFooterTile styles its tiles and before setParkings fills the
        // pager.
        relativeLayout = (ViewGroup) inflater.inflate(R.layout.occupancy_view, null);
        Data.loadProperties(getActivity());
        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.parking"));
        String footerTitle = LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring");
        addFooter(tilesList, relativeLayout, this, footerTitle, R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
        setFooterTile();
        setParkings();
        showBackButton();
    }

    private void setParkings() {
        // With no nodes, the pager gets no adapter and no pagination.
        if (!list.isEmpty()) {
            ViewPager vp = relativeLayout.findViewById(R.id.occupancy_view_pager);
            List<ParkingPage> parkingPages = new ArrayList<>();
            pages.clear();
            currentPageIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                ParkingPage parkingPage = new ParkingPage(list.get(i), getActivity());
                // Selections match by index. Example: with three nodes and saved selections [2,
                // 0], pages 0 and 1 get 2 and 0, and page 2 keeps its default.
                if (!selectedItems.isEmpty() && i < selectedItems.size()) {
                    parkingPage.setSelectedItem(selectedItems.get(i));
                }
                pages.add(parkingPage);
                parkingPages.add(parkingPage);
            }
            ParkingPageAdapter pagerAdapter = new ParkingPageAdapter(parkingPages, getActivity());
            vp.setAdapter(pagerAdapter);

            Utils utils = new Utils();
            LinearLayout pagination = relativeLayout.findViewById(R.id.pagination);
            utils.setPagination(relativeLayout, pagination, parkingPages.size(), vp);
            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The header shows the company of the node at the scrolled position, so it
                    // follows the page while dragging. A long press opens the actions dialog for
                    // that company.
                    final TextView fatherName = relativeLayout.findViewById(R.id.node_name);
                    fatherName.setText(list.get(position).getCompanyByFather().name);
                    fatherName.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ParkingUtils.openActionsDialog(list.get(position).getCompanyByFather(), fatherName.getContext());
                            return true;
                        }
                    });
                }

                @Override
                public void onPageSelected(int position) {
                    // Moves the pagination indicator and records the position that getCurrentNode
                    // reads.
                    Utils.pagination(relativeLayout.findViewById(R.id.pagination), position);
                    currentPageIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Up to four pages on each side of the current page are kept alive, so nearby pages
            // are not rebuilt while swiping.
            vp.setOffscreenPageLimit(4);

        }

    }

    @Override
    @SuppressLint("NewApi")
    protected void setFooterTile() {
        // The parking tile shows its hover icon to mark this screen. Every other tile gets its
        // look from chooseFunction.
        for (Tile tile : tilesList) {
            ImageButton imageButton = addFooterTile(relativeLayout, this, tile);
            if (tile.getFunction().equals(OnClickTile.TileFunction.PARKING)) {
                imageButton.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.icon_parking_over));
            } else {
                OnClickTile.chooseFunction(tile.getFunction(), tilesList, imageButton);
            }
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Selections are read from the live pages at save time, not from the selectedItems field,
        // so choices made since creation are kept.
        outState.putParcelableArrayList(NODES, list);
        ArrayList<Integer> selectedItems = new ArrayList<>();
        for (ParkingPage pp : pages) {
            selectedItems.add(pp.getSelectedItem());
        }
        outState.putIntegerArrayList(SELECTED_ITEMS, selectedItems);
    }

    public void updateParkingAlarmCounters(ParkingTreeNode node) {
        ViewPager viewPager = relativeLayout.findViewById(R.id.occupancy_view_pager);
        // The pager must already have an adapter; if it has none, requireNonNull throws.
        Objects.requireNonNull((ParkingPageAdapter) viewPager.getAdapter()).updatePage(node);
    }

    @Override
    public ParkingTreeNode getCurrentNode() {
        // Returns the node of the page last reported by onPageSelected, or of the first page after
        // a rebuild.
        return pages.get(currentPageIndex).getNode();
    }


    public void updateCounters(ParkingTreeNode node) {
        try {
            // Each cached node is passed to setUpdatedNode together with the incoming node before
            // the adapter is updated and notified. Any failure, including a missing adapter, is
            // only logged.
            for (ParkingTreeNode pn : list) {
                ParkingTreeNode.setUpdatedNode(node, pn);
            }
            ViewPager pager = relativeLayout.findViewById(R.id.occupancy_view_pager);
            Timber.i("update counters");
            ParkingPageAdapter adapter = (ParkingPageAdapter) pager.getAdapter();
            Objects.requireNonNull(adapter).updatePage(node);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Expects a Bundle extra named "Bundle" whose "device" string holds a ParkingTreeNode as JSON.
     * A missing string makes requireNonNull throw before the try block, so only failures after
     * decoding are logged.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getBundleExtra("Bundle");
            String json = bundle.getString("device");

            Gson gson = new Gson();
            ParkingTreeNode node = gson.fromJson(Objects.requireNonNull(json), ParkingTreeNode.class);

            try {
                ViewPager pager = relativeLayout.findViewById(R.id.occupancy_view_pager);
                ParkingPageAdapter adapter = (ParkingPageAdapter) pager.getAdapter();
                // The page's node is replaced first. updateCounters then updates the cached list
                // and the page counters and notifies the adapter a second time.
                Objects.requireNonNull(adapter).updatePageNode(node);
                adapter.notifyDataSetChanged();
                updateCounters(node);
            } catch (Exception e) {
                Timber.e(e);
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume is paired with unregistration in onPause, so updates arrive
        // only while the fragment is resumed. Unregistering a receiver that was never registered
        // throws IllegalArgumentException, so the two calls must stay paired. From Android 13 the
        // receiver is registered not exported, so broadcasts from other apps are not delivered.
        IntentFilter filter = new IntentFilter("broadcastReceiver.updateNodeReceiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Objects.requireNonNull(getActivity()).registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            Objects.requireNonNull(getActivity()).registerReceiver(updateReceiver, filter);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Objects.requireNonNull(getActivity()).unregisterReceiver(updateReceiver);
    }
}
