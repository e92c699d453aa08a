package com.bririno.janus.adapters;

import android.app.Activity;

import com.bririno.janus.model.ParkingTreeNode;

import java.util.List;

/**
 * Nodes of the parking tree to pick one from, shown by name. The selection is -1 when
 * setSelectedNode finds no node with the id.
 */
public class NodeAdapter extends ComboAdapter {

    private final List<ParkingTreeNode> nodes;

    public NodeAdapter(List<ParkingTreeNode> nodes, Activity activity) {
        this.nodes = nodes;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getName(int position) {
        return nodes.get(position).name;
    }

    public List<ParkingTreeNode> getNodes() {
        return nodes;
    }

    /**
     * Selects the first node with the given id.
     */
    public void setSelectedNode(Long id) {
        int selected = -1;
        for (int i = 0; i < nodes.size() && selected == -1; i++) {
            if (nodes.get(i).id != null && nodes.get(i).id.equals(id)) {
                selected = i;
            }
        }
        setSelected(selected);
    }

    /**
     * The selected node, or null when nothing is selected.
     */
    public ParkingTreeNode getSelectedNode() {
        int selected = getSelected();
        return selected >= 0 && selected < nodes.size() ? nodes.get(selected) : null;
    }
}
