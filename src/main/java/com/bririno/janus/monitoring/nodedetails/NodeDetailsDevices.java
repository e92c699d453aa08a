/*
 * Shows the devices attached to one parking tree node as clickable tiles, each with its name,
 * localized device type, a white-tinted icon and alarm counters. It reuses the node-children
 * frame, swaps the device row container into its ScrollView, then create() measures the screen and
 * calls the landscape or portrait builder before setting the localized title. Both builders use
 * two rows, except that portrait on a phone collapses to one column. The node comes from setNode
 * or from the saved bundle, and without it no tiles are built, though the title is still set.
 * Tapping a tile opens that device's details through the shared occupancy helper.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.model.DeviceTypeEnum;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class NodeDetailsDevices extends Fragment {
    private static final String NODE = "node";
    private static final int DEFAULT_HEIGHT = 170;
    private static final int MARGIN_BOTTOM = 10;
    private static final int ROWS_PORTRAIT = 6;
    private static final int ROWS_LANDSCAPE = 3;
    private static final int MORE_ROWS = 1;
    /**
     * Static and shared by every instance of this class. It is written by create() just before the
     * builders use it in the grid-height sum.
     */
    private static int ROWS = ROWS_LANDSCAPE;
    private View view;
    /**
     * Set through setNode before the view exists, or restored in onCreate. When it is null, the
     * builders exit and only the title is filled in.
     */
    private ParkingTreeNode node;

    public NodeDetailsDevices() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            node = (ParkingTreeNode) savedInstanceState.getSerializable(NODE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.node_details_children, viewGroup, false);
        ScrollView gridView = view.findViewById(R.id.gridView);
        // Empties the ScrollView, which allows a single direct child, before the device row
        // container replaces the default content.
        gridView.removeAllViewsInLayout();
        gridView.addView(inflater.inflate(R.layout.linear_devices, null, false));
        create();
        return view;
    }

    /**
     * Picks the builder from the current orientation and passes 3 + 1 = 4 in landscape or 6 + 1 =
     * 7 in portrait as the item count. The title is set afterwards, so it appears even when the
     * node is null.
     */
    private void create() {
        Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ROWS = ROWS_LANDSCAPE;
            setLandscapeChildren(ROWS + MORE_ROWS, screenHeight);
        } else {
            ROWS = ROWS_PORTRAIT;
            setPortraitChildren(ROWS + MORE_ROWS, screenHeight);
        }
        //Set layout title
        String title = LocalizationManager.getLocalizedValue(getActivity(), getActivity().getResources().getResourceName(R.string.vp_devices));
        ((TextView) view.findViewById(R.id.sublevel_title)).setText(title);
    }

    private void setLandscapeChildren(int sublevelNumberItem, int screenHeight) {
        if (this.node == null) {
            return;
        }
        // Devices of the node, not its child nodes, are what these tiles show.
        List<ParkingTreeNode> children = this.node.getDevices();
        View ll = view.findViewById(R.id.gridView);
        TextView noSubnodes = view.findViewById(R.id.no_items_available);
        // In landscape an empty list always shows the "no items" text, regardless of the
        // connection state.
        if (children.isEmpty()) {
            noSubnodes.setVisibility(View.VISIBLE);
            noSubnodes.setText(LocalizationManager.getLocalizedValue
                    (Objects.requireNonNull(getActivity()), "generic.no_items"));
            ll.setVisibility(View.GONE);
        } else {
            noSubnodes.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);

            int top = ((RelativeLayout.LayoutParams) view.findViewById(R.id.sublevel_title).getLayoutParams()).height;
            // The title's layout params must be RelativeLayout ones for the cast to succeed.
            // Example: screen height 1920, title 120 and ROWS 3 give 1920 - 120 - 60 = 1740.
            int gridHeight = screenHeight - top - ((ROWS + 3) * 10);
            int chosenHeight = (int) Utils.roundUp(gridHeight, sublevelNumberItem);
            LinearLayout firstRow = view.findViewById(R.id.firstRow);
            LinearLayout secondRow = view.findViewById(R.id.secondRow);
            // Deals devices out in pairs. Index i goes to the first row and i + 1 to the second
            // only when it exists, so 5 devices give 0,2,4 and 1,3.
            for (int i = 0; i < children.size(); i += 2) {
                if ((i - 1) < children.size()) {
                    firstRow.addView(getItem(children.get(i), chosenHeight));
                }
                if ((i + 1) < children.size() && (i - 1) <= children.size()) {
                    secondRow.addView(getItem(children.get(i + 1), chosenHeight));
                }
            }
        }
    }

    private void setPortraitChildren(int sublevelNumberItem, int screenHeight) {
        if (this.node == null) {
            return;
        }
        List<ParkingTreeNode> children = this.node.getDevices();
        View ll = view.findViewById(R.id.gridView);
        TextView noSubnodes = view.findViewById(R.id.no_items_available);
        if (children.isEmpty()) {
            noSubnodes.setVisibility(View.VISIBLE);
            // A disconnected socket shows the not-yet-synced message instead, since an empty list
            // may only mean the data has not arrived.
            if (MenuActivity.isWebsocketConnected) {
                noSubnodes.setText(LocalizationManager.getLocalizedValue
                        (Objects.requireNonNull(getActivity()), "generic.no_items"));
            } else {
                noSubnodes.setText(LocalizationManager.getLocalizedValue
                        (Objects.requireNonNull(getActivity()), "error.not_yet_synced"));
            }
            ll.setVisibility(View.GONE);
        } else {
            noSubnodes.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);

            int top = ((RelativeLayout.LayoutParams) view.findViewById(R.id.sublevel_title).getLayoutParams()).height;
            int gridHeight = screenHeight - top - ((ROWS + 3) * 10);
            int chosenHeight = (int) Utils.roundUp(gridHeight, sublevelNumberItem);

            LinearLayout firstRow = view.findViewById(R.id.firstRow);
            LinearLayout secondRow = view.findViewById(R.id.secondRow);
            // Phones hide the second row and stack every device in the first one.
            if (com.bririno.janus.Utils.isSmartphone()) {
                secondRow.setVisibility(View.GONE);
            }
            if (com.bririno.janus.Utils.isSmartphone()) {
                for (int i = 0; i < children.size(); i++) {
                    firstRow.addView(getItem(children.get(i), chosenHeight));
                }
            } else {
                for (int i = 0; i < children.size(); i++) {
                    // On larger screens, even indexes fill the first row and odd ones the second.
                    // This gives the same split as the landscape pairing.
                    if (i % 2 == 0) {
                        firstRow.addView(getItem(children.get(i), chosenHeight));
                    } else {
                        secondRow.addView(getItem(children.get(i), chosenHeight));
                    }
                }
            }
        }
    }


    /**
     * Builds one device tile with its name, type, icon and click handler. The bottom margin is
     * converted from dp, so spacing scales with screen density.
     */
    private View getItem(final ParkingTreeNode node, int chosenHeight) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View item = inflater.inflate(R.layout.node_details_device, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 0, (int) Utils.convertDpToPixels(Objects.requireNonNull(getActivity()), MARGIN_BOTTOM));
        item.setLayoutParams(param);
        ((TextView) item.findViewById(R.id.node_details_device_name)).setText(node.name);
        TextView type = item.findViewById(R.id.node_details_device_type);
        // Requires every device node to carry a device record. The type id is mapped by ordinal,
        // and when no enum value matches, the type text stays as inflated.
        DeviceTypeEnum deviceType = DeviceTypeEnum.fromOrdinal(node.getDevice().deviceTypeId);
        if (deviceType != null) {
            type.setText(LocalizationManager.getLocalizedValue(getContext(), deviceType.getStringAssociated()));
        }
        ImageView devicePicture = item.findViewById(R.id.node_details_device_icon);
        // Looks up the icon by resource name. A result of -1 means no such drawable exists, so the
        // generic device icon is used.
        int resId = Utils.getResourceId(node.getDrawableResource(), "drawable", getActivity().getPackageName(), getActivity());
        if (resId == -1) {
            resId = R.drawable.device_generic;
        }

        // Any failure while loading or tinting the drawable is logged, not thrown, which leaves
        // the inflated image in place instead of breaking the list.
        try {
            devicePicture.setImageDrawable(getActivity().getResources().getDrawable(resId));
            devicePicture.setColorFilter(getResources().getColor(R.color.white));
        } catch (Exception e) {
            Timber.e(e);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OccupancyUtils occupancyUtils = new OccupancyUtils();
                ViewPager mViewPager = getActivity().findViewById(R.id.occupancy_view_pager);
                OnClickTile.TileFunction clickedTile = OnClickTile.TileFunction.OCCUPANCY;
                int icon = R.drawable.icon_occupancy_over;
                Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) getActivity());
                // When the screen on top is a ParkingNodeDetails, its tile function and hover icon
                // replace the occupancy defaults, so the opened device details keep the caller's
                // context.
                if (currentFragment instanceof ParkingNodeDetails) {
                    ParkingNodeDetails parkingNodeDetails = (ParkingNodeDetails) currentFragment;
                    clickedTile = parkingNodeDetails.getTileFunction();
                    icon = parkingNodeDetails.getFooterIconHover();
                }
                // Passes the pager's current page index so the new details open on the same page.
                occupancyUtils.openNodeDetails(node, getActivity(), mViewPager.getCurrentItem(), clickedTile, icon, false, false);
            }
        });
        OccupancyUtils.setAlarmCounters(item, getActivity(), node);

        return item;
    }


    /**
     * Must be called before the view is created for the tiles to reflect this node. A later call
     * has no effect until create() runs again.
     */
    public void setNode(ParkingTreeNode node) {
        this.node = node;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads, so the device list survives the fragment
        // being recreated.
        outState.putSerializable(NODE, node);

    }

}
