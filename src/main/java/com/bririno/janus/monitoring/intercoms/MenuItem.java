/*
 * A base menu entry pairing a display name with a DetailsPanel; its protected constructor leaves
 * the fields to subclasses to fill.
 */
package com.bririno.janus.monitoring.intercoms;

import com.bririno.janus.settings.DetailsPanel;

public class MenuItem {

    public String name;

    protected DetailsPanel panel;

    protected MenuItem() {

    }

    public DetailsPanel getPanel() {
        return panel;
    }

    public String getName() {
        return name;
    }

}
