/*
 * Supplies a ViewPager with one page per ParkingPage and uses each page's own view as the key
 * object, so instantiateItem attaches that view, destroyItem detaches it and isViewFromObject
 * matches by reference. updatePage redraws pages after a node changes. updatePageNode swaps a
 * changed node into each page's device subtree through the recursive setNode, then redraws each
 * page's table.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.bririno.janus.monitoring.ParkingPage;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ParkingPageAdapter extends PagerAdapter {

    /* pagine */
    private List<ParkingPage> pages;

    /* context */
    private final Context context;

    public ParkingPageAdapter(List<ParkingPage> pages, Context context) {
        this.pages = pages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position).getView();
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view ==  o;
    }

    /**
     * Set pages
     *
     * @param pages: pages
     */
    public void setPages(List<ParkingPage> pages) {
        // Refills the list held since construction instead of replacing the reference; the pager
        // sees the new count only after notifyDataSetChanged.
        Timber.i("update pages");
        this.pages.clear();
        this.pages.addAll(pages);
    }

    /**
     * Update pages
     */
    public void updatePage(ParkingTreeNode node) {
        boolean found = false;
        int i = 0;

        // The loop stops at the first page whose node id equals node.id, so pages up to and
        // including the match get their table and occupancy redrawn and later ones do not; e.g. a
        // match on page 1 of 3 leaves page 2 untouched. Objects.equals also matches two null ids.
        while ((i<pages.size()) && (!found)) {
            Long id = node.id;
            if(Objects.equals(id, pages.get(i).getNode().id)) {
                found = true;
                OccupancyUtils.setAlarmCounters(pages.get(i).getView(), context, node);
            }
            pages.get(i).setDevicesTable();
            /* aggiorna l'occupancy */
            pages.get(i).setOccupancy();
            i++;
        }

        Timber.i("node found: %s", found);
    }

    public void updatePageNode(ParkingTreeNode node) {
        for (int i=0; i<pages.size();i++) {
            List<ParkingTreeNode> nodes = pages.get(i).getNode().getChildrenWithDevice();
            if (!nodes.isEmpty()) {
                // The search starts from the first entry at index 0 and descends through its
                // children and devices.
                setNode(nodes, nodes.get(0), 0, node);
            }
            pages.get(i).setDevicesTable();
        }
    }

    private static void setNode(List<ParkingTreeNode> list, ParkingTreeNode currentNode, int i, ParkingTreeNode newNode) {
        /* se il nodo ha lo stesso identificativo viene sostituito */
        if (currentNode.getIdentifier() != null && currentNode.getIdentifier().equals(newNode.getIdentifier())) {
            // A match overwrites index i of the list the caller passed and ends this branch, so
            // the replacement's own subtree is not searched; a null identifier never matches.
            list.set(i,newNode);
            return;
        }

        int size = currentNode.getChildren().size();
        /* per tutti i figli */
        for(int j=0; j<size; j++) {
            setNode(currentNode.getChildren(), currentNode.getChildren().get(j) , j, newNode);
        }
        int devicesSize = currentNode.getDevices().size();
        /* per tutti i dispositivi */
        for(int k=0; k<devicesSize; k++) {
            setNode(currentNode.getDevices(), currentNode.getDevices().get(k) , k, newNode);
        }
    }
}
