/*
 * Builds the parking monitoring screen: it lists the root nodes of every virtual parking tree, and
 * a tapped row becomes a drill-down list with a tab panel for that node. onCreateView stores the
 * fragment manager and inflater in static fields, then create inflates the layout, sets the title
 * and footer tiles, and fills the list. Tapping a row clears the shared actions list, replaces the
 * list contents and swaps the container's content for a ParkingUtils tab host built from getInfo.
 * setTilesList must be called before the view is created, because setFooterTile iterates the
 * static tilesList.
 */
package com.bririno.janus.monitoring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.adapters.ParkingListAdapter;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.MenuItemType;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Parking extends MonitoringSuper {

    private static Context context;
    private ViewGroup relativeLayout;
    public static FragmentManager fragmentManager;
    public static final String hookId = "";
    /**
     * Shared static list that is emptied at the start of every row tap.
     */
    public static final List<Action> actions = new ArrayList<>();
    private static LayoutInflater inflater;
    private TabHost tabHost;
    /**
     * Footer tiles, supplied through setTilesList; it is static, so every instance shares the most
     * recently set list.
     */
    private static List<Tile> tilesList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentManager = getFragmentManager();
        Parking.inflater = inflater;
        // create assigns relativeLayout, so it must run before the layout is returned below.
        create(inflater);
        // Set contextual menu
        ContextualMenuItems contextualMenuItems = new ContextualMenuItems(getActivity());
        contextualMenuItems.delegate(MenuItemType.ACTIONS, null);
        MonitoringUtils.setContextualMenu(contextualMenuItems.getItems(), getActivity());
        Parking.context = getActivity();
        return relativeLayout;
    }

    @Override
    protected void create(LayoutInflater inflater) {
        // Use inflater to instantiate the page layout
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.parking_view, null);
        // Import and select title
        String title = Data.loadProperties(getActivity()).getProperty("parking", "Parking");
        modifyStatusBar(title);
        String subtitle = LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring");
        addFooter(tilesList, relativeLayout, this, subtitle, R.color.footer_monitoring_title,
                R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
        // Buttons are added only after addFooter has built the footer they go into.
        setFooterTile();
        setList();
    }


    @Override
    @SuppressLint("NewApi")
    protected void setFooterTile() {
        for (Tile tile : tilesList) {
            ImageButton icon = addFooterTile(relativeLayout, this, tile);
            // The PARKING tile gets the highlighted icon to mark the current screen; every other
            // tile gets its click behaviour from OnClickTile.chooseFunction.
            if (tile.getFunction().equals(OnClickTile.TileFunction.PARKING)) {
                icon.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.icon_parking_over));
            } else {
                OnClickTile.chooseFunction(tile.getFunction(), tilesList, icon);
            }
        }
    }


    private void setList() {

        List<ParkingTreeNode> nodes = new ArrayList<>();

        List<VirtualParkingTree> vptForParkingsView = VirtualParkingsLoader.INSTANCE.getVptForParkingsView();

        // Roots of all trees are flattened in order, e.g. trees with roots [A] and [B, C] give
        // rows A, B, C.
        for (VirtualParkingTree virtualParkingTree : vptForParkingsView) {
            nodes.addAll(virtualParkingTree.getRoots());
        }

        ParkingListAdapter adapter = new ParkingListAdapter(nodes, getActivity());
        final ListView listSelect = (ListView) relativeLayout.findViewById(R.id.list_view);
        listSelect.setAdapter(adapter);

        // The instructions stay in the container until a row is tapped, because the click handler
        // removes all of its views.
        View instructions = ParkingUtils.getInstructions(getActivity());
        RelativeLayout parkingContainer = (RelativeLayout) relativeLayout.findViewById(R.id.parking_container);
        parkingContainer.addView(instructions);


        // define on click listener
        listSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clear previous contents
                actions.clear();
                final RelativeLayout parkingContainer = (RelativeLayout) relativeLayout.findViewById(R.id.parking_container);
                // Drops the instructions or the previous node's tab host before the new one is
                // added.
                parkingContainer.removeAllViewsInLayout();
                ParkingTreeNode parking = (ParkingTreeNode) parent.getItemAtPosition(position);
                // The list becomes the tapped node followed by its direct children, e.g. tapping P
                // with children C1 and C2 shows P, C1, C2; tapping C1 next drills down again the
                // same way.
                List<ParkingTreeNode> children = new ArrayList<>();
                children.add(parking);
                children.addAll(parking.getChildren());
                ParkingListAdapter parkingListAdapter = (ParkingListAdapter) listSelect.getAdapter();
                // The adapter's list is replaced in place, so notifyDataSetChanged is needed for
                // the ListView to redraw.
                parkingListAdapter.parkingList = children;
                // set the adapter as changed
                parkingListAdapter.notifyDataSetChanged();
                // ok, now we want to show the tabs for the selected parking
                // create TabHost
                Map<String, String> parkingInfo = getInfo(parking, getActivity());
                ParkingUtils parkingUtils = new ParkingUtils(view.getContext(), parkingInfo, parking);
                parkingContainer.addView(parkingUtils.getTabHost());
                // Runs after the tab host has been added to the container.
                parkingUtils.setContextualMenuListAction();
            }
        });

    }

    /**
     * Sets the tiles.
     *
     * @param tilesList The local tiles list.
     */
    public static void setTilesList(List<Tile> tilesList) {
        Parking.tilesList = tilesList;
    }

    /**
     * Builds an ordered label-to-value map (id, name, identifier, then description only when the
     * node has a device); LinkedHashMap keeps that insertion order, keys are localized labels, and
     * the numeric id becomes a string by concatenation.
     */
    public static Map<String, String> getInfo(ParkingTreeNode parking, Context context) {
        Map<String, String> findingInfo = new LinkedHashMap<>();
        Data.loadProperties(context);
        findingInfo.put(LocalizationManager.getLocalizedValue(context, "generic.id"), parking.id + "");
        findingInfo.put(LocalizationManager.getLocalizedValue(context, "generic.name"), parking.name);
        findingInfo.put(LocalizationManager.getLocalizedValue(context, "generic.identifier"), parking.identifier);
        if (parking.getDevice() != null)
            findingInfo.put(LocalizationManager.getLocalizedValue(context, "generic.description"), parking.getDevice().description);
        return findingInfo;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hide loading icon if the fragment is left.
        View loading = MenuActivity.getMainLayout().findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }
}
