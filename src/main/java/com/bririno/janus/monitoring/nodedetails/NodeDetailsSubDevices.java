/*
 * Lays out the sub-devices of the node's device as name tiles inside a scroll view, or shows a "no
 * items" text when there are none. onCreateView puts a fresh row container in the scroll view.
 * create then reads the screen height and orientation and fills four rows in landscape or three in
 * portrait. Sub-devices are dealt round-robin, so sub-device k goes to row k mod 4, or k mod 3 in
 * portrait. The node is saved to and restored from the instance-state bundle, so setNode is needed
 * only on first creation. The node and its device must be non-null before onCreateView.
 */
package com.bririno.janus.monitoring.nodedetails;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.SubDevice;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class NodeDetailsSubDevices extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the node and onCreate reads it back.
     */
    private static final String NODE = "node";
    private static final int DEFAULT_HEIGHT = 170;
    private static final int MARGIN_BOTTOM = 10;
    private static final int ROWS_PORTRAIT = 6;
    private static final int ROWS_LANDSCAPE = 3;
    private static final int MORE_ROWS = 1;


    private View view;
    /**
     * Static, so it is shared by all instances. create sets it from the orientation just before
     * the layout methods read it.
     */
    private static int ROWS = ROWS_LANDSCAPE;
    private ParkingTreeNode node;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast works because ParkingTreeNode is Serializable; putSerializable below requires
        // that.
        if (savedInstanceState != null) {
            node = (ParkingTreeNode) savedInstanceState.getSerializable(NODE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        view = inflater.inflate(R.layout.node_details_children, container, false);
        ScrollView gridView = this.view.findViewById(R.id.gridView);
        // A ScrollView may hold only one direct child, so any earlier content is removed before
        // the new container is added.
        gridView.removeAllViewsInLayout();
        View linear = inflater.inflate(R.layout.linear_subdevices, null, false);
        gridView.addView(linear);
        create();
        return view;
    }

    private void create() {
        Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Only the display height, in pixels, is used; the width is ignored.
        display.getSize(size);
        int mHeight = size.y;
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ROWS = ROWS_LANDSCAPE;
            // The row count passed on is one more than ROWS: 4 in landscape and 7 in portrait. The
            // margin term inside uses ROWS itself.
            setLandscapeChildren(ROWS + MORE_ROWS, mHeight);
        } else {
            ROWS = ROWS_PORTRAIT;
            setPortraitChildren(ROWS + MORE_ROWS, mHeight);
        }
        TextView title = view.findViewById(R.id.sublevel_title);
        // The localization key is the full resource name of R.string.vp_subdevices, not its text.
        title.setText(LocalizationManager.getLocalizedValue(getActivity(),
                getActivity().getResources().getResourceName(R.string.vp_subdevices)));
    }

    private void setLandscapeChildren(int rows, int screenHeight) {
        // A null node, device or list throws here. An empty list shows the "no items" text and
        // hides the grid.
        List<SubDevice> subDevices = this.node.getDevice().subDevices;
        View gridView = this.view.findViewById(R.id.gridView);
        TextView noMessagesAvailable = this.view.findViewById(R.id.no_items_available);
        if (!subDevices.isEmpty()) {
            noMessagesAvailable.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            View subtitle = this.view.findViewById(R.id.sublevel_title);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) subtitle.getLayoutParams();

            // If the layout gives the subtitle WRAP_CONTENT or MATCH_PARENT, this is the negative
            // constant for that setting rather than a pixel height.
            int subTitleHeight = params.height;

            // MARGIN_BOTTOM / 3 is integer division, which gives 3. In landscape the subtracted
            // margin is (3 + 3) * 10 = 60, so a 1080 px screen with a 100 px subtitle hands 920
            // and 4 to Utils.roundUp.
            int height = (int) Utils.roundUp(screenHeight - subTitleHeight
                    - ((ROWS + (MARGIN_BOTTOM / 3)) * MARGIN_BOTTOM), rows);

            LinearLayout firstRow;
            LinearLayout secondRow;
            LinearLayout thirdRow;
            LinearLayout fourthRow;
            int element = 0;
            View item;
            for (int i = 0; i < subDevices.size(); i += 4) {
                // The row views come from the linear_subdevices layout added in onCreateView. They
                // are looked up again on each pass.
                firstRow = this.view.findViewById(R.id.firstRow);
                secondRow = this.view.findViewById(R.id.secondRow);
                thirdRow = this.view.findViewById(R.id.thirdRow);
                fourthRow = this.view.findViewById(R.id.fourthRow);
                if (i - 1 < subDevices.size()) {
                    //First Row
                    element = i;
                    item = getItem(subDevices.get(element), height);
                    firstRow.addView(item);
                }

                // Each pass places up to four consecutive sub-devices, and the i + n < size checks
                // stop at the end of the list. With 6 sub-devices, the second pass (i = 4) fills
                // only the first and second rows.
                if (i + 1 < subDevices.size() && i - 1 <= subDevices.size()) { //Second Row
                    element = i + 1;
                    item = getItem(subDevices.get(element), height);
                    secondRow.addView(item);
                }

                if (i + 2 < subDevices.size() && i - 1 <= subDevices.size()) { //Third Row
                    element = i + 2;
                    item = getItem(subDevices.get(element), height);
                    thirdRow.addView(item);
                }

                if (i + 3 < subDevices.size() && i - 2 <= subDevices.size()) { //Fourth Row
                    element = i + 3;
                    item = getItem(subDevices.get(element), height);
                    fourthRow.addView(item);
                }
            }

        } else {
            noMessagesAvailable.setVisibility(View.VISIBLE);
            noMessagesAvailable.setText(
                    LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()),
                            "generic.no_items"));
            gridView.setVisibility(View.GONE);
        }

    }

    private void setPortraitChildren(int rows, int screenHeight) {

        List<SubDevice> subDevices = this.node.getDevice().subDevices;
        View gridView = this.view.findViewById(R.id.gridView);
        TextView noMessagesAvailable = this.view.findViewById(R.id.no_items_available);
        if (!subDevices.isEmpty()) {
            noMessagesAvailable.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            View subtitle = this.view.findViewById(R.id.sublevel_title);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) subtitle.getLayoutParams();
            int subTitleHeight = params.height;
            int height = (int) Utils.roundUp(screenHeight - subTitleHeight
                    - ((ROWS + (MARGIN_BOTTOM / 3)) * MARGIN_BOTTOM), rows);
            LinearLayout firstRow;
            LinearLayout secondRow;
            LinearLayout thirdRow;
            int element = 0;
            View item;
            // Groups of three: 7 sub-devices give rows [0, 3, 6], [1, 4] and [2, 5].
            for (int i = 0; i < subDevices.size(); i += 3) {
                try {
                    firstRow = this.view.findViewById(R.id.firstRow);
                    secondRow = this.view.findViewById(R.id.secondRow);
                    thirdRow = this.view.findViewById(R.id.thirdRow);
                    if (i - 1 < subDevices.size()) {
                        //First Row
                        element = i;
                        item = getItem(subDevices.get(element), height);
                        firstRow.addView(item);
                    }

                    if (i + 1 < subDevices.size() && i - 1 <= subDevices.size()) { //Second Row
                        element = i + 1;
                        item = getItem(subDevices.get(element), height);
                        secondRow.addView(item);
                    }

                    if (i + 2 < subDevices.size() && i - 1 <= subDevices.size()) { //Third Row
                        element = i + 2;
                        item = getItem(subDevices.get(element), height);
                        thirdRow.addView(item);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }


            }
        } else {
            noMessagesAvailable.setVisibility(View.VISIBLE);
            noMessagesAvailable.setText(
                    LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()),
                            "generic.no_items"));
            gridView.setVisibility(View.GONE);
        }


    }

    /**
     * Each call inflates a new tile with no parent, so layout params are set explicitly: full
     * width and the computed height.
     */
    private View getItem(SubDevice subDevice, int height) {
        LayoutInflater layoutInflater =
                LayoutInflater.from(getActivity());
        View vi = layoutInflater.inflate(R.layout.node_detail_subdevice, null);
        RelativeLayout.LayoutParams subDeviceLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        vi.setLayoutParams(subDeviceLayout);
        TextView element = vi.findViewById(R.id.node_details_subdevice_name);
        element.setText(subDevice.name);
        return vi;
    }

    public void setNode(ParkingTreeNode node) {
        this.node = node;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the node so onCreate can restore it when the fragment is re-created without a new
        // setNode call.
        outState.putSerializable(NODE, node);
    }


}
