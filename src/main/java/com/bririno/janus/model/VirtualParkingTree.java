/*
 * Holds a flat list of parking tree nodes and derives views from it. Roots are the nodes without a
 * father, and the child, site and occupancy lists are all gathered starting from those roots by
 * delegating to ParkingTreeNode. The nodes list must be set before any query runs, since every
 * query iterates it.
 */
package com.bririno.janus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VirtualParkingTree implements Parcelable {

    private List<ParkingTreeNode> nodes;

    /**
     * container of all the virtual parkings
     */
    public List<ParkingTreeNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<ParkingTreeNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * A node is a root when getFather() returns null; the result keeps the order of the nodes
     * list.
     */
    public List<ParkingTreeNode> getRoots() {
        List<ParkingTreeNode> rootNodes = new ArrayList<>();

        for (ParkingTreeNode node : nodes) {
            if (node.getFather() == null) {
                rootNodes.add(node);
            }
        }

        return rootNodes;
    }

    /**
     * Concatenates whatever getChildren() returns for each root, in root order.
     */
    public List<ParkingTreeNode> getChildrenRoots() {

        List<ParkingTreeNode> rootNodes = getRoots();

        List<ParkingTreeNode> childrenRootNodes = new ArrayList<>();

        for (ParkingTreeNode node : rootNodes) {
            childrenRootNodes.addAll(node.getChildren());
        }

        return childrenRootNodes;
    }

    /**
     * One accumulator list is handed to every root's getSites, so the results of all roots end up
     * in a single list in root order.
     */
    public List<ParkingTreeNode> getNodeSites() {
        List<ParkingTreeNode> rootNodes = getRoots();
        List<ParkingTreeNode> sitesNodes = new ArrayList<>();

        for (ParkingTreeNode node : rootNodes) {
            if (node != null)
                node.getSites(sitesNodes, node);
        }

        return sitesNodes;
    }

    public List<ParkingTreeNode> getOccupancyNodes() {
        List<ParkingTreeNode> rootNodes = getRoots();
        List<ParkingTreeNode> occupancyNodes = new ArrayList<>();

        for (ParkingTreeNode node : rootNodes) {
            if (node != null)
                node.getOccupancyNodes(occupancyNodes, node);
        }

        return occupancyNodes;
    }

    /**
     * Returns true for an empty list too; the loop stops at the first node that has a father.
     */
    public static boolean firstLevel(List<ParkingTreeNode> roots) {
        boolean result = true;

        for (int i = 0; i < roots.size() && result; i++) {
            if (roots.get(i).getFather() != null)
                result = false;
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(nodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
