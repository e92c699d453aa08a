/*
 * Lists the SIP intercom devices passed in the "sipdevices" argument in a master/detail view, each
 * matched to a parking tree node and backed by its own NodeManager. onCreateView reads the list,
 * detaches the previous layout and calls create, which builds a new RelativeLayout holding either
 * the master/detail view or a "no items" text, then the title and, on tablets, the footer.
 * getSettingsMenuItems builds the menu items and fills sipManagerList; each manager's receivers
 * are unregistered in onDestroy, or in onDestroyView when the activity is changing configuration.
 * Back presses go to the master/detail view while it asks for them.
 */
package com.bririno.janus.monitoring;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.intercoms.IntercomsMenuItem;
import com.bririno.janus.monitoring.intercoms.NodeManager;
import com.bririno.janus.monitoring.intercoms.SipDevice;
import com.bririno.janus.settings.MasterDetailsFlowImpl;
import com.bririno.janus.settings.MasterDetailsListAdapterImpl;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class IntercomsFragment extends MonitoringSuper {

    private final static String TAG = "com.bririno.janus.monitoring.IntercomsFragment";

    /**
     * Read from the fragment arguments on every onCreateView; requireNonNull throws if the
     * fragment has no arguments.
     */
    private ArrayList<SipDevice> list;
    private MasterDetailsFlowImpl masterDetailsInterface;
    /**
     * One manager per device that matched a node, added in getSettingsMenuItems.
     */
    private final List<NodeManager> sipManagerList = new LinkedList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        list = (ArrayList<SipDevice>) Objects.requireNonNull(getArguments()).getSerializable("sipdevices");

        setRetainInstance(true);

        // The layout from an earlier view can still sit in its old container; the container is
        // emptied before create replaces relativeLayout.
        if(relativeLayout != null) {
            ViewGroup parent = (ViewGroup) relativeLayout.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }

        create(inflater);

        return relativeLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs in onDestroy rather than onDestroyView, because the managers outlive view
        // recreation of the retained fragment, except on a configuration change.
        for(NodeManager nodeManager : sipManagerList){
            nodeManager.unregisterReceivers();
        }
        sipManagerList.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On a configuration change the managers and the master/detail view hold the old activity,
        // so they are released here and built again with the new one in onCreateView.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            for(NodeManager nodeManager : sipManagerList){
                nodeManager.unregisterReceivers();
            }
            sipManagerList.clear();
            masterDetailsInterface = null;
        }
    }

    @Override
    protected void create(LayoutInflater inflater) {
        // When the master/detail view is reused, it is removed from the old layout so it can be
        // added to the new one, as a view can have only one parent.
        if(relativeLayout != null && masterDetailsInterface != null) {
            relativeLayout.removeAllViewsInLayout();
        }

        relativeLayout = new RelativeLayout(getActivity());

        // An empty list shows a centred localized "no items" text instead, and no managers are
        // built.
        if (!list.isEmpty()) {
            setMasterDetailUI();
        }
        else{
            TextViewCustom tv = new TextViewCustom(getActivity());
            tv.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.no_items"));
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(llp);
            relativeLayout.addView(tv);
        }
        setTitle();
        setFooter();
    }

    @Override
    public void onBackButton() {
        // Back is forwarded only when the master/detail view exists.
        if(masterDetailsInterface!=null)
            masterDetailsInterface.onBackPressed();
    }

    @Override
    public boolean isFragmentBackbutton() {
        // The fragment claims back presses only while the master/detail view wants them.
        return masterDetailsInterface!=null && masterDetailsInterface.useBackButton();
    }

    private void setMasterDetailUI() {
        // Size proportion passed to the master/detail view: 30, or 35 in portrait.
        int sizeProportion = 30;
        if(Utils.isPortait(getActivity()))
            sizeProportion=35;
        // The activity's second-level back view is handed to the master/detail view as an extra
        // back button.
        View root = Objects.requireNonNull(getActivity()).findViewById(R.id.back_second_level);
        // The adapter and managers are built once per activity. Later view recreations with the
        // same activity only rebind the back button and resize.
        if (masterDetailsInterface==null) {
            masterDetailsInterface = new MasterDetailsFlowImpl(getActivity(), sizeProportion, root);
            masterDetailsInterface.setAdapter(new MasterDetailsListAdapterImpl(getActivity(), getSettingsMenuItems()));
        } else {
            masterDetailsInterface.setAdditionalBackButton(root);
            masterDetailsInterface.setViewDimensions(sizeProportion);
        }
        relativeLayout.addView(masterDetailsInterface);
    }

    private void setFooter() {
        if (Utils.isTablet(getActivity())) {
            LayoutInflater.from(getActivity()).inflate(R.layout.footer, relativeLayout);
            ((RelativeLayout.LayoutParams) relativeLayout.getChildAt(0).getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.all_footer);
            addFooter(Tile.getMonitoringTiles(getActivity()), relativeLayout, this, LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.monitoring"), R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
            setFooterTile();
        }
    }

    private void setTitle() {
        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.intercoms"));
    }

    private LinkedList<IntercomsMenuItem> getSettingsMenuItems() {
        LinkedList<IntercomsMenuItem> listIntercoms = new LinkedList<>();
        ArrayList<ParkingTreeNode> totalNodes = ((MenuActivity) Objects.requireNonNull(getActivity())).getAllNodes();
        for (SipDevice device : list) {
            // Falls back to the parking node when no node matches the device itself
            ParkingTreeNode node = ParkingTreeNode.findNodeById(totalNodes, device.virtualParkingId, device.deviceId, null);
            if (node == null) {
                node = ParkingTreeNode.findNodeById(totalNodes, device.virtualParkingId, null, null);
            }
            // Devices with no matching node are skipped and get neither a menu item nor a manager.
            if (node == null)
                continue;
            // The node object from the activity's list is changed in place to carry the device's
            // address.
            node.address = device.address;
            NodeManager nodeManager = new NodeManager(masterDetailsInterface, getActivity(), node);
            sipManagerList.add(nodeManager);
            // The "" + concatenation turns a null name or address into the text "null"; the node
            // interface depends on whether the node has a device.
            listIntercoms.add(new IntercomsMenuItem("" + node.name, "" + device.address, nodeManager.getNodeInterface(node.getDevice() != null)));
        }

        return listIntercoms;
    }

    @Override
    protected void setFooterTile() {
        List<Tile> totalTiles = Tile.getMonitoringTiles(getActivity());
        for (Tile tile : totalTiles) {
            ImageButton imageButton = addFooterTile(relativeLayout, this, tile);
            // The intercoms tile gets the highlighted icon, every other tile its click behaviour.
            if (tile.getFunction().equals(OnClickTile.TileFunction.INTERCOMS)) {
                imageButton.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.icon_request_hover));
            } else {
                OnClickTile.chooseFunction(tile.getFunction(), totalTiles, imageButton);
            }
        }
    }
}
