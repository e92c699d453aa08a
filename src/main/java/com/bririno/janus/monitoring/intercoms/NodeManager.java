/*
 * Builds the read-only details panel for a parking-tree node and lets the user start a SIP call to
 * it. When isDevice is false the node is a virtual parking; when it is true the node is a device.
 * getNodeInterface assembles a header, a scrollable column of disabled form fields and an
 * IntercomsHeaderFooterManager footer. The footer's call button dials the node's address through
 * the activity's SipManager. The site shown is found by searching the roots of every virtual
 * parking tree held by the activity. footerManager is created only in getNodeInterface, so
 * unregisterReceivers must be called after it.
 */
package com.bririno.janus.monitoring.intercoms;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormSection;
import com.bririno.janus.model.DeviceTypeEnum;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.settings.DetailsPanel;
import com.bririno.janus.settings.MasterDetailsFlowImpl;
import com.bririno.janus.settings.SettingsHeaderFooterManager;
import com.bririno.janus.sip.SipManager;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class NodeManager {

    private final Context context;
    private final int padding;
    private FormSection sipSection;
    private final ParkingTreeNode node;
    private IntercomsHeaderFooterManager footerManager;

    public NodeManager(MasterDetailsFlowImpl masterDetailsFlow, Context context, ParkingTreeNode node) {
        this.context = context;
        // This is 10dp converted to pixels. It is used as the bottom margin of the field column.
        this.padding = (int) Utils.convertDpToPixels(this.context, 10);
        this.node = node;
    }

    public void unregisterReceivers() {
        // This throws a NullPointerException if getNodeInterface has not yet been called.
        footerManager.unregisterReceivers();
    }

    public DetailsPanel getNodeInterface(final boolean isDevice) {
        RelativeLayout layout = new RelativeLayout(context);
        footerManager = new IntercomsHeaderFooterManager(context, LocalizationManager.getLocalizedValue(context, "generic.info"));

        LinkedList<EditTextCustom> formContentSection = new LinkedList<>();

        // Every field is disabled, unfocusable and unclickable, so the panel is display-only.
        EditTextCustom editTextSite = new EditTextCustom(context, "generic.info_sip.client", getSite(node, isDevice),
                LocalizationManager.getLocalizedValue(context, "sip.site"));

        editTextSite.setEnable(false);
        editTextSite.setFocusable(false);
        editTextSite.setClickable(false);

        formContentSection.add(editTextSite);

        EditTextCustom editTextVp;
        // For a device, the virtual parking is taken to be its grandparent, so the node must have
        // two ancestors. Otherwise the node itself is the virtual parking.
        if(isDevice) {
            editTextVp = new EditTextCustom(context, "generic.info_sip.client", node.getFather().getFather().name,
                    LocalizationManager.getLocalizedValue(context, "sip.virtual_parking"));
        } else {
            editTextVp = new EditTextCustom(context, "generic.info_sip.client", node.name,
                    LocalizationManager.getLocalizedValue(context, "sip.virtual_parking"));
        }

        editTextVp.setEnable(false);
        editTextVp.setFocusable(false);
        editTextVp.setClickable(false);

        formContentSection.add(editTextVp);


        // The type label stays empty when fromOrdinal finds no enum for the device's type id.
        // Device name and type rows are added only for devices.
        String desc = "";
        if(isDevice) {
            DeviceTypeEnum deviceTypeEnum = DeviceTypeEnum.fromOrdinal(node.getDevice().deviceTypeId);
            if (deviceTypeEnum != null) {
                desc = LocalizationManager.getLocalizedValue(context, deviceTypeEnum.getStringAssociated());
            }

            EditTextCustom editTextFinalAddress = new EditTextCustom(context, "generic.info_sip.client", node.getDevice().name,
                    LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.vp_dev)));
            editTextFinalAddress.setEnable(false);
            editTextFinalAddress.setFocusable(false);
            editTextFinalAddress.setClickable(false);
            formContentSection.add(editTextFinalAddress);

            EditTextCustom editText = new EditTextCustom(context, "generic.info_sip.client", desc,
                    LocalizationManager.getLocalizedValue(context, "generic.type"));
            editText.setEnable(false);
            editText.setFocusable(false);
            editText.setClickable(false);
            formContentSection.add(editText);
        }

        FormSection formContent = new FormSection(context, context.getResources().getResourceName(R.string.vp_node_detail),
                formContentSection);

        LinearLayout.LayoutParams layoutParamsFeed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsFeed.setMargins(0, 0, 0, padding);

        LinearLayout feedLayout = new LinearLayout(context);
        feedLayout.setLayoutParams(layoutParamsFeed);

        feedLayout.setOrientation(LinearLayout.VERTICAL);
        feedLayout.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_form));
        feedLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        feedLayout.addView(formContent);
        // createSipSection assigns sipSection, so it must run before sipSection is added.
        createSipSection();
        feedLayout.addView(sipSection);

        SettingsHeaderFooterManager.Listener listener = new SettingsHeaderFooterManager.Listener() {
            @Override
            public void onOkClick() {
                // The call's display name is the parent's name for a device, or the node's own
                // name otherwise. If that name is null, the address is used instead. The number
                // dialled is always node.address.
                String desc;
                if(isDevice) {
                    desc = NodeManager.this.node.getFather().name;
                } else {
                    desc = NodeManager.this.node.name;
                }
                if(desc == null) {
                    desc = NodeManager.this.node.address;
                }

                SipManager sipManager = MenuActivity.getSipManager();
                // The node is handed to the SIP manager before the outgoing call is started.
                sipManager.setNode(node);
                sipManager.newOutgoingCall(NodeManager.this.node.address, desc);
            }
            @Override
            public void onCancelClick() {
            }
        };

        footerManager.setListener(context, listener);

        RelativeLayout relLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content sits above the footer through its settings_footer id. The scroll view below
        // is anchored under the header's settings_header id.
        paramsRel.addRule(RelativeLayout.ABOVE, R.id.settings_footer);
        paramsRel.setMargins(30, 30, 15, 20);
        relLayout.setLayoutParams(paramsRel);

        relLayout.addView(footerManager.getHeader());

        ScrollView sv = new ScrollView(context, null, 0, R.style.myScrolls);
        Utils.hideScrollbars(sv);

        RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsScroll.addRule(RelativeLayout.BELOW, R.id.settings_header);
        sv.setLayoutParams(paramsScroll);

        sv.addView(feedLayout);
        sv.setPadding(30, 0, 30, 30);
        relLayout.addView(sv);

        relLayout.setBackgroundColor(context.getResources().getColor(R.color.occupancy_container));

        layout.addView(relLayout);

        LinearLayout footer = footerManager.getFooter();
        // This cast holds because setFooter creates the footer with RelativeLayout params. The
        // footer is restyled here as transparent with no divider.
        RelativeLayout.LayoutParams paramsFooter = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        paramsFooter.setMargins(30, 0, 15, 30);
        footer.setLayoutParams(paramsFooter);
        footer.setBackgroundColor(Color.TRANSPARENT);
        footer.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        layout.addView(footer);
        DetailsPanel detailsPanel = new DetailsPanel(context, false, layout, null);

        // The panel reports its back button as inactive and ignores back presses.
        detailsPanel.listener = new DetailsPanel.Listener() {
            @Override
            public boolean isBackButtonActive() {
                return false;
            }

            @Override
            public void backPressed() {

            }
        };

        return detailsPanel;
    }

    /**
     * Collects the roots of every virtual parking tree from the activity, so context must be a
     * MenuActivity. The id searched for is the device's virtualParkingId when the node has a
     * device, and the node's own id otherwise. It returns the name of the first root whose subtree
     * holds that id, or "" if none does.
     */
    private String getSite(ParkingTreeNode node, boolean isDevice) {
        List<ParkingTreeNode> sites = new ArrayList<>();
        List<VirtualParkingTree> vpts = ((MenuActivity) context).getVpt();
        for(VirtualParkingTree vpt : vpts) {
            sites.addAll(vpt.getRoots());
        }
        Timber.i("sites.size %s", sites.size());

        for(ParkingTreeNode site : sites) {
            // find the id of the VP
            ParkingTreeNode origNode = findNodeWithVirtualParkingId(site,
                    node.getDevice() != null ? node.getDevice().virtualParkingId : node.id);
            if(origNode != null) {
                return site.name;
            }
        }
        return "";
    }

    /**
     * A depth-first search that descends only through nodes with neither a device nor a
     * sub-device, so device nodes and everything under them are skipped. For example, root(id 1) →
     * child(id 5) → device, searched with vpId 5, returns the child. Objects.equals lets a null
     * vpId match a node whose id is null.
     */
    private ParkingTreeNode findNodeWithVirtualParkingId(ParkingTreeNode site, Long vpId) {
        if(site.getDevice() == null && site.getSubDevice() == null) {
            if(Objects.equals(site.id, vpId)) {
                return site;
            }
            for(ParkingTreeNode node : site.getChildren()) {
                ParkingTreeNode ret = findNodeWithVirtualParkingId(node, vpId);
                if(ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }


    /**
     * Builds one disabled field showing node.address under the localized "name" label, in a
     * section titled "sip".
     */
    private void createSipSection() {
        LinkedList<EditTextCustom> sipFields = new LinkedList<>();

        EditTextCustom addressField = new EditTextCustom(context,"settings.account_settings.account.first_name",
                node.address , LocalizationManager.getLocalizedValue(context, "generic.name"));

        addressField.setEnable(false);
        addressField.setFocusable(false);
        addressField.setClickable(false);
        sipFields.add(addressField);

        sipSection = new FormSection(context, "sip", sipFields);
    }
}
