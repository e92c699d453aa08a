/*
 * Kinds of menu entries; MenuItem picks its layout by this value.
 */
package com.bririno.janus.content;

/**
 * Menu item types.
 */
public enum  MenuItemType {
    ACTIONS,
    ALARMS,
    NOTIFICATIONS,
    CONNECTION,
    MENU_ITEM_UNDEFINED
}
