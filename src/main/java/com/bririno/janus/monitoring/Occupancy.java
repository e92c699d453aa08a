/*
 * Shows the occupancy monitoring screen as a fragment with one swipeable page per parking node in
 * a ViewPager. The node list is gathered once from the occupancy trees that VirtualParkingsLoader
 * returns, or restored with the selected page index from saved state. create inflates the layout,
 * sets the status bar, footer and contextual menu, builds the pages and reapplies currentPage.
 * updateCounters and updateOccupancy push a changed node into the pager adapter and then detach
 * and reattach this fragment so its view is built again.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.OccupancyPagerAdapter;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class Occupancy extends MonitoringSuper {

    /**
     * Bundle keys for the saved pager index and the saved node list.
     */
    private static final String SELECTED_PAGE = "selected_page";
    private static final String NODES = "nodes";

    /**
     * One entry per page, in page order; when it is not empty, createContent keeps it instead of
     * reading the loader again.
     */
    private ArrayList<ParkingTreeNode> list = new ArrayList<>();
    /**
     * Changed by onPageSelected, written to the bundle and used by getCurrentNode to pick the node
     * shown.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring here, before onCreateView, lets createContent see a filled list and skip
            // the loader.
            list = savedInstanceState.getParcelableArrayList(NODES);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tileFunction = OnClickTile.TileFunction.OCCUPANCY;
        footerIconHover = R.drawable.icon_occupancy_over;

        if (savedInstanceState != null) {
            reloadContent(inflater, savedInstanceState);
        }
        else {
            createContent(inflater);
        }

        // This runs after either branch, so create runs a second time and relativeLayout is
        // replaced by a new layout; the list is already filled, and create reapplies currentPage,
        // so a restored page index still takes effect.
        createContent(inflater);

        return relativeLayout;
    }

    private void reloadContent(LayoutInflater inflater, Bundle savedInstanceState) {
        // With both sizes zero, each new OccupancyPage waits for its first layout pass before
        // filling its content.
        OccupancyPage.height = 0;
        OccupancyPage.width = 0;

        create(inflater);
        // The index is read after create has already positioned the pager, so it is applied here
        // explicitly.
        currentPage = savedInstanceState.getInt(SELECTED_PAGE, 0);
        ViewPager pager = relativeLayout.findViewById(R.id.occupancy_view_pager);
        pager.setCurrentItem(currentPage);
    }

    private void createContent(LayoutInflater inflater) {
        // Only on first creation: concatenate the occupancy nodes of every tree, in loader order.
        if (list.isEmpty()) {
            list = new ArrayList<>();
            List<VirtualParkingTree> vptList = VirtualParkingsLoader.INSTANCE.getVptForOccupancView();
            for (VirtualParkingTree vpt : vptList)
                list.addAll(vpt.getOccupancyNodes());
        }

        create(inflater);
    }

    @Override
    @SuppressLint("NewApi")
    protected void create(LayoutInflater inflater) {
        //layout
        relativeLayout = (ViewGroup) inflater.inflate(R.layout.occupancy_view, null);

        Data.loadProperties(getActivity());
        // requireNonNull throws at once if the fragment has no activity.
        String text = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.occupancy");
        modifyStatusBar(text);

        String footerText = LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring");
        addFooter(tilesList, relativeLayout, this, footerText, R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
        setFooterTile();

        setContent();

        MonitoringUtils.setContextualMenu(new ContextualMenuItems(getActivity()).getItems(), getActivity());

        // The adapter is set by setContent just above, so the page index can now be applied.
        ViewPager pager = relativeLayout.findViewById(R.id.occupancy_view_pager);
        pager.setCurrentItem(currentPage);
    }

    private void setContent() {
        ViewPager pager = relativeLayout.findViewById(R.id.occupancy_view_pager);

        List<OccupancyPage> pages = new ArrayList<>();
        // Each OccupancyPage inflates its view in its constructor, so every page is built here up
        // front.
        for (ParkingTreeNode node : list)
            pages.add(new OccupancyPage(getActivity(), node));

        pager.setAdapter(new OccupancyPagerAdapter(pages, getActivity()));

        new Utils().setPagination(relativeLayout, relativeLayout.findViewById(R.id.pagination), pages.size(), pager);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a scroll, position is the leftmost visible page; the header takes the
                // name from that node's getCompanyByFather(). The empty check avoids an index
                // error when there are no nodes.
                if (!list.isEmpty())
                    ((TextView) relativeLayout.findViewById(R.id.node_name)).setText(list.get(position).getCompanyByFather().name);
            }

            @Override
            public void onPageSelected(int position) {
                Utils.pagination(relativeLayout.findViewById(R.id.pagination), position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Keeps up to four pages on each side of the current one alive, so swiping does not
        // rebuild their views.
        pager.setOffscreenPageLimit(4);
    }

    @Override
    @SuppressLint("NewApi")
    protected void setFooterTile() {
        ImageButton imageButton;
        for (Tile t : tilesList) {
            imageButton = addFooterTile(relativeLayout, this, t);

            // The occupancy tile gets its highlighted icon; every other tile is handed to
            // chooseFunction.
            if (t.getFunction().equals(OnClickTile.TileFunction.OCCUPANCY)) {
                imageButton.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.icon_occupancy_over));
            }
            else {
                OnClickTile.chooseFunction(t.getFunction(), tilesList, imageButton);
            }
        }
    }

    public List<ParkingTreeNode> getList() {
        return list;
    }

    public void setList(ArrayList<ParkingTreeNode> list) {
        this.list = list;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putParcelableArrayList(NODES, list);
        savedInstanceState.putInt(SELECTED_PAGE, currentPage);
    }

    /**
     * Merges the changed node into every held node, refreshes its page and then detaches and
     * reattaches the given fragment so its view is created again from the updated list. Any
     * exception is logged and swallowed.
     */
    public void updateCounters(ParkingTreeNode node, Occupancy context) {
        try {
            for (ParkingTreeNode n : list)
                ParkingTreeNode.setUpdatedNode(node, n);

            ViewPager pager = relativeLayout.findViewById(R.id.occupancy_view_pager);
            Timber.i("update counters");
            OccupancyPagerAdapter adapter = (OccupancyPagerAdapter) pager.getAdapter();
            Objects.requireNonNull(adapter).updatePage(node);
            adapter.notifyDataSetChanged();
            pager.invalidate();
            FragmentTransaction ft = ((MenuActivity) getContext()).getSupportFragmentManager().beginTransaction();
            // Detach followed by attach in one transaction tears down and rebuilds this fragment's
            // view.
            ft.detach(context);
            ft.attach(context);
            ft.commit();
        }
        catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Does the same as updateCounters but leaves the list untouched and has no catch, so a missing
     * adapter or a host that is not a MenuActivity throws to the caller.
     */
    public void updateOccupancy(ParkingTreeNode node, Occupancy context) {
        Timber.i("update occupancy");
        ViewPager pager = relativeLayout.findViewById(R.id.occupancy_view_pager);
        OccupancyPagerAdapter adapter = (OccupancyPagerAdapter) pager.getAdapter();
        Objects.requireNonNull(adapter).updatePage(node);
        adapter.notifyDataSetChanged();
        FragmentTransaction ft = ((MenuActivity) getContext()).getSupportFragmentManager().beginTransaction();
        ft.detach(context);
        ft.attach(context);
        ft.commit();
    }

    @Override
    public ParkingTreeNode getCurrentNode() {
        try {
            ViewPager pager = relativeLayout.findViewById(R.id.occupancy_view_pager);
            OccupancyPagerAdapter adapter = (OccupancyPagerAdapter) pager.getAdapter();
            return Objects.requireNonNull(adapter).getPages().get(currentPage).getNode();
        }
        catch (Exception e) {
            return null;
        }
    }
}
