/*
 * A menu entry for an intercom that adds a fixed SIP address to the name and details panel it
 * inherits; the constructor sets all three directly.
 */
package com.bririno.janus.monitoring.intercoms;

import com.bririno.janus.settings.DetailsPanel;

public class IntercomsMenuItem extends MenuItem {

    private final String address;

    public IntercomsMenuItem(String name, String address, DetailsPanel panel) {
        super();
        this.name = name;
        this.address = address;
        this.panel = panel;
    }

    public String getAddress() {
        return address;
    }
}
