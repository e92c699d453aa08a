/*
 * Loads the virtual parking trees through the shared loader, then asks the cashier payment service
 * for this device's limitations, and answers queries over the loaded nodes. start must run first:
 * it shows the loader, and the loader's success callback stores the trees in vpt before the
 * limitation request goes out, so the node queries only have trees to walk after that. The loader
 * is hidden on every outcome. onSuccess is reported whether or not the limitation call succeeds,
 * so the voucher and manual-discount flags stay false when the limits cannot be read.
 */
package com.bririno.cashier.presenter;

import android.support.annotation.NonNull;

import com.bririno.cashier.services.payment.response.CashierLimitationsResponse;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.VirtualParkingsLoader;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ParkingPresenter implements BaseParkingContract.Presenter, VirtualParkingsLoader.OnVirtualParkingsLoadListerner {


    /**
     * Set by onVirtualParkingsSuccessfullyLoaded; every node query below iterates these trees.
     */
    protected List<? extends VirtualParkingTree> vpt;

    /**
     * Both flags start false and are overwritten only when the limitations response carries a
     * limitations object.
     */
    private boolean isVoucherSupported = false;
    private boolean isManualDiscountSupported = false;

    protected BaseParkingContract.View view;

    public ParkingPresenter(BaseParkingContract.View view) {
        this.view = view;
    }

    @Override
    @NonNull
    public List<ParkingTreeNode> getAllNodes() {

        // Concatenates each tree's node list in tree order without removing duplicates, so a node
        // present in two trees appears twice.
        final ArrayList<ParkingTreeNode> parkingTreeNodes = new ArrayList<>();

        for (final VirtualParkingTree virtualParkingTree : vpt) {
            parkingTreeNodes.addAll(virtualParkingTree.getNodes());
        }

        return parkingTreeNodes;
    }

    @Override
    public @NonNull
    List<ParkingTreeNode> getRoots() {

        // A node with a null father counts as a root, whichever tree it came from.
        final List<ParkingTreeNode> allNodes = getAllNodes();

        final List<ParkingTreeNode> roots = new ArrayList<>();

        for (final ParkingTreeNode allNode : allNodes) {
            if (allNode.getFather() == null) {
                roots.add(allNode);
            }
        }

        return roots;
    }

    @NonNull
    @Override
    public List<ParkingTreeNode> getAllNodesFromMS(long msId) {

        final ArrayList<ParkingTreeNode> parkingTreeNodes = new ArrayList<>();

        // Keeps a whole tree when any of its roots belongs to msId; e.g. tree A (root in system 1)
        // and tree B (roots in systems 2 and 1) with msId 1 yield every node of both trees.
        for (final VirtualParkingTree virtualParkingTree : vpt) {

            final List<ParkingTreeNode> roots = virtualParkingTree.getRoots();

            boolean oneIsFound = false;
            // The flag stops the scan at the first matching root, so each tree is added at most
            // once.
            for (int i = 0; i < roots.size() && !oneIsFound; i++) {
                if (roots.get(i).getManagementSystemId().equals(msId)) {
                    parkingTreeNodes.addAll(virtualParkingTree.getNodes());
                    oneIsFound = true;
                }
            }
        }

        return parkingTreeNodes;
    }

    @Override
    public void start() {
        view.showLoader(true);
        // The presenter itself is the listener, so the load result arrives in the two callbacks
        // below.
        VirtualParkingsLoader.INSTANCE.loadVirtualParkings(this);
    }

    @Override
    public void onVirtualParkingsLodingError() {
        // On a load failure vpt keeps its previous value and onSuccess is not called.
        view.showLoader(false);
    }

    @Override
    public void onVirtualParkingsSuccessfullyLoaded(final ArrayList<VirtualParkingTree> virtualParkingTrees) {
        this.vpt = virtualParkingTrees;
        // The trees are stored before the limitation request, so the view can already query nodes
        // when onSuccess fires.
        checkValidationLimitations();
    }


    @NotNull
    @Override
    public String getParkingNodeName(final long id) {
        // Searches all nodes of all trees; an unknown id gives an empty name instead of null.
        final ParkingTreeNode parkingTreeNode = ParkingTreeNode.findNodeById(getAllNodes(), id, null, null);
        return parkingTreeNode != null ? parkingTreeNode.getName() : "";
    }

    /**
     * Return the parking nodes, excluding devices.
     *
     * @return The list of parking nodes, excluding devices
     */
    @NotNull
    @Override
    public List<ParkingTreeNode> getAllNodesNoDevices() {
        final List<ParkingTreeNode> filteredNodes = new ArrayList<>();
        for (final VirtualParkingTree virtual : vpt) {
            for (final ParkingTreeNode parkingTreeNode : virtual.getNodes()) {
                // Order is preserved within each tree and across trees.
                if (parkingTreeNode.isNode()) {
                    filteredNodes.add(parkingTreeNode);
                }
            }
        }
        return filteredNodes;
    }


    private void checkValidationLimitations() {

        // Without a device id there is nothing to query, so loading finishes at once and both
        // flags keep their current values.
        final Long deviceId = Utils.getDeviceId(view.getContext());

        if (deviceId == null) {
            view.showLoader(false);
            view.onSuccess();
            return;
        }

        final ServicesFactory servicesFactory = new ServicesFactory();
        servicesFactory.getCashierPaymentService().getLimitations(deviceId, new JMSCallback<CashierLimitationsResponse>() {
            @Override
            public void onResponse(CashierLimitationsResponse response) {

                // A missing item or limitations object leaves the flags unchanged instead of
                // resetting them.
                if (response.item != null && response.item.getCashierLimitations() != null) {
                    isVoucherSupported = response.item.getCashierLimitations().isVoucherSupported();
                    isManualDiscountSupported = response.item.getCashierLimitations().isManualDiscountSupported();
                }

                view.showLoader(false);
                view.onSuccess();
            }

            @Override
            public void onErrorResponse(ErrorDetails errorDetails) {
                view.showLoader(false);
                // An error still reports success, so the screen carries on with the current flag
                // values.
                view.onSuccess();
            }
        });
    }

    @Override
    public void setView(@NotNull BaseParkingContract.View view) {
        // Callbacks read this field when they fire, so requests already in flight report to the
        // new view.
        this.view = view;
    }

    @Override
    public boolean isVouchersEnabled() {
        return isVoucherSupported;
    }

    @Override
    public boolean isManualDiscountSupported() {
        return isManualDiscountSupported;
    }
}
