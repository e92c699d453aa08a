/*
 * Wraps a list of GenericListItem and finds the selected entry.
 */
package com.bririno.janus.form;

import java.util.List;

public class GenericList {
    private List<GenericListItem> items;

    public GenericList(List<GenericListItem> items) {
        this.items = items;
    }

    /**
     * Returns the first item flagged as selected, or null if none is.
     */
    public GenericListItem getSelected() {
        GenericListItem selection = null;
        boolean found = false;
        for (int i = 0; i < items.size() && !found; i++) {
            if (items.get(i).selected) {
                selection = items.get(i);
                found = true;
            }
        }
        return selection;
    }

    public List<GenericListItem> getItems() {
        return items;
    }
}
