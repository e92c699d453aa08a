/*
 * Shows the direct children of one parking tree node as clickable tiles, each with its name,
 * occupancy percentage and alarm counters. onCreateView inflates the frame, sets the localized
 * title, puts the row container into the ScrollView and calls create(). create() reads the screen
 * height and orientation and hands off to the landscape builder (three rows) or the portrait
 * builder (one column on phones, two elsewhere). The node comes from setNode or from the
 * saved-instance bundle and must be present before onCreateView, because the builders do nothing
 * while it is null. Tapping a tile opens that child's own details.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

public class NodeDetailsChildren extends Fragment {
    private static final String NODE = "node";
    private static final int MARGIN_BOTTOM = 10;
    private static final int ROWS_PORTRAIT = 6;
    private static final int ROWS_LANDSCAPE = 3;
    private static final int MORE_ROWS = 1;
    /**
     * Static, so every instance of this fragment shares it; create() assigns it before either
     * builder reads it in the grid-height formula, so it matches the orientation being laid out.
     */
    private static int ROWS = ROWS_LANDSCAPE;
    private View view;
    /**
     * While null, both builders return at once and the grid keeps whatever the inflated layout
     * holds.
     */
    private ParkingTreeNode node;

    public NodeDetailsChildren() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recovers the node written by onSaveInstanceState when the fragment is recreated, such as
        // after rotation, since setNode is not called again then.
        if (savedInstanceState != null) {
            node = (ParkingTreeNode) savedInstanceState.getSerializable(NODE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.node_details_children, viewGroup, false);

        ((TextView) view.findViewById(R.id.sublevel_title)).setText(LocalizationManager.getLocalizedValue
                (Objects.requireNonNull(getActivity()), "generic.subnodes"));

        ScrollView gridView = view.findViewById(R.id.gridView);
        // A ScrollView accepts only one direct child, so it is emptied before the row container is
        // added.
        gridView.removeAllViewsInLayout();

        gridView.addView(inflater.inflate(R.layout.node_details_children_layout, null, false));

        // Must run after view is assigned, because both builders look up their rows through it.
        create();

        return view;
    }

    public void create() {
        Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        // The orientation alone picks the layout. Landscape builds with 3 + 1 = 4 and portrait
        // with 6 + 1 = 7 as the item count passed to Utils.roundUp.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ROWS = ROWS_LANDSCAPE;
            setLandscapeChildren(ROWS + MORE_ROWS, screenHeight);
        } else {
            ROWS = ROWS_PORTRAIT;
            setPortraitChildren(ROWS + MORE_ROWS, screenHeight);
        }
    }

    private void setLandscapeChildren(int sublevelNumberItem, int screenHeight) {
        if (this.node == null) {
            return;
        }
        List<ParkingTreeNode> children = this.node.getDirectChildren();
        View ll = view.findViewById(R.id.gridView);
        TextView noSubnodes = view.findViewById(R.id.no_items_available);

        if (!children.isEmpty()) {
            // The cast requires the title's parent to be a RelativeLayout. Example: a screen 1080
            // high, a title 100 high and ROWS 3 give 1080 - 100 - (3 + 3) * 10 = 920.
            int top = ((RelativeLayout.LayoutParams) view.findViewById(R.id.sublevel_title).getLayoutParams()).height;
            int gridHeight = screenHeight - top - ((ROWS + 3) * 10);
            int chosenHeight = (int) Utils.roundUp(gridHeight, sublevelNumberItem);
            noSubnodes.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            LinearLayout firstRow = view.findViewById(R.id.firstRow);
            LinearLayout secondRow = view.findViewById(R.id.secondRow);
            LinearLayout thirdRow = view.findViewById(R.id.thirdRow);
            // Clears tiles left from an earlier build, so a repeated create() does not duplicate
            // them.
            firstRow.removeAllViewsInLayout();
            secondRow.removeAllViewsInLayout();
            thirdRow.removeAllViewsInLayout();
            int i = 0;
            // Deals children out in groups of three by index. Child i goes to the first row, and i
            // + 1 and i + 2 go to the second and third rows only when they exist. With 7 children,
            // the rows get 0,3,6 / 1,4 / 2,5.
            while (i < children.size()) {
                if ((i - 1) < children.size()) {
                    firstRow.addView(getItem(children.get(i), chosenHeight));
                }
                if ((i + 1) < children.size() && (i - 1) <= children.size()) {
                    secondRow.addView(getItem(children.get(i + 1), chosenHeight));
                }
                if ((i + 2) < children.size() && (i - 1) <= children.size()) {
                    thirdRow.addView(getItem(children.get(i + 2), chosenHeight));
                }
                i += 3;
            }
        } else {
            noSubnodes.setVisibility(View.VISIBLE);
            noSubnodes.setText(LocalizationManager.getLocalizedValue
                    (Objects.requireNonNull(getActivity()), "generic.no_items"));
            ll.setVisibility(View.GONE);
        }
    }


    private void setPortraitChildren(int sublevelNumberItem, int screenHeight) {
        if (this.node == null) {
            return;
        }
        List<ParkingTreeNode> children = this.node.getDirectChildren();
        View ll = view.findViewById(R.id.gridView);
        TextView noSubnodes = view.findViewById(R.id.no_items_available);
        if (!children.isEmpty()) {
            noSubnodes.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);

            int top = ((RelativeLayout.LayoutParams) view.findViewById(R.id.sublevel_title).getLayoutParams()).height;
            int gridHeight = screenHeight - top - ((ROWS + 3) * 10);
            int chosenHeight = (int) Utils.roundUp(gridHeight, sublevelNumberItem);

            LinearLayout firstRow = view.findViewById(R.id.firstRow);
            LinearLayout secondRow = view.findViewById(R.id.secondRow);
            firstRow.removeAllViewsInLayout();
            secondRow.removeAllViewsInLayout();

            // On phones the second row is hidden and every child is stacked in the first row as a
            // single column.
            if (Utils.isSmartphone()) {
                secondRow.setVisibility(View.GONE);
            }
            //Only phones have one column
            if (Utils.isSmartphone()) {
                for (int i = 0; i < children.size(); i++) {
                    firstRow.addView(getItem(children.get(i), chosenHeight));
                }
            } else {
                // On larger devices the children alternate between two rows. With 5 children, the
                // first row gets 0,2,4 and the second gets 1,3.
                for (int i = 0; i < children.size(); i += 2) {
                    if ((i - 1) < children.size()) {
                        firstRow.addView(getItem(children.get(i), chosenHeight));
                    }
                    if ((i + 1) < children.size() && (i - 1) <= children.size()) {
                        secondRow.addView(getItem(children.get(i + 1), chosenHeight));
                    }
                }
            }

        } else {
            noSubnodes.setVisibility(View.VISIBLE);
            // When nothing is listed, the message depends on the live connection. A disconnected
            // socket means the tree may not have been received yet, so that case is reported
            // instead of "no items".
            if (MenuActivity.isWebsocketConnected) {
                noSubnodes.setText(LocalizationManager.getLocalizedValue
                        (Objects.requireNonNull(getActivity()), "generic.no_items"));
            } else {
                noSubnodes.setText(LocalizationManager.getLocalizedValue
                        (Objects.requireNonNull(getActivity()), "error.not_yet_synced"));
            }
            ll.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one tile for a child node. It fills in the name, a click handler, the occupancy text
     * and the alarm counters. The bottom padding is in raw pixels.
     */
    private View getItem(final ParkingTreeNode node, int chosenHeight) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View item = inflater.inflate(R.layout.node_detail_vp, null);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(param);
        item.setPadding(0, 0, 0, MARGIN_BOTTOM);
        ((TextView) item.findViewById(R.id.node_details_node_name)).setText(node.name);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OccupancyUtils occupancyUtils = new OccupancyUtils();
                // The pager is looked up in the activity at click time, so the tile is expected to
                // live inside an activity that contains occupancy_view_pager.
                ViewPager mViewPager = Objects.requireNonNull(getActivity()).findViewById(R.id.occupancy_view_pager);
                OnClickTile.TileFunction clickedTile = OnClickTile.TileFunction.OCCUPANCY;
                int icon = R.drawable.icon_occupancy_over;
                Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) getActivity());
                // Without a ParkingNodeDetails on top, the defaults of the occupancy tile and its
                // hover icon are used. Otherwise the host's current tile function and icon carry
                // over into the opened child.
                if (currentFragment instanceof ParkingNodeDetails) {
                    ParkingNodeDetails parkingNodeDetails = (ParkingNodeDetails) currentFragment;
                    clickedTile = parkingNodeDetails.getTileFunction();
                    icon = parkingNodeDetails.getFooterIconHover();
                }
                // Passes the pager's current page index along with the tile function and icon, so
                // the opened details start from the same page the user is on.
                occupancyUtils.openNodeDetails(node, getActivity(), mViewPager.getCurrentItem(), clickedTile, icon, false, false);
            }
        });
        //Set occupancy data
        int occupied = new OccupancyUtils().getOccupancy(node, getActivity());
        // A label followed by the percentage appears only for a positive value. For example, 75
        // yields the localized occupied label plus " 75%", while 0 or less leaves the text empty.
        String occupancy = (occupied > 0) ? LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), getActivity().getResources().getResourceName(R.string.counter_occupied)) + " " + occupied + "%" : "";
        ((TextView) item.findViewById(R.id.node_details_node_details)).setText(occupancy);

        OccupancyUtils.setAlarmCounters(item, getActivity(), node);
        return item;
    }


    /**
     * Call before the fragment creates its view. Setting it later does not rebuild the tiles until
     * create() runs again.
     */
    public void setNode(ParkingTreeNode node) {
        this.node = node;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the node so onCreate can restore it. This relies on ParkingTreeNode being
        // Serializable.
        outState.putSerializable(NODE, node);
    }
}
