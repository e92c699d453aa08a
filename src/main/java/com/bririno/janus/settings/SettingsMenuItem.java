/*
 * Pairs a settings entry's name and detail panel, inherited from MenuItem, with a drawable
 * resource id for its icon.
 */
package com.bririno.janus.settings;

import com.bririno.janus.monitoring.intercoms.MenuItem;

// an item for the settings menu
class SettingsMenuItem extends MenuItem {

    private final int icon;

    public SettingsMenuItem(String name, int icon, DetailsPanel panel) {
        this.name = name;
        this.icon = icon;
        this.panel = panel;
    }

    public int getIcon() {
        return icon;
    }
}
