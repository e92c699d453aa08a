/*
 * Holds one contextual menu entry: a title, an icon resource id, a message and a list of child
 * actions of any type T. Only the action list can be replaced after construction.
 */
package com.bririno.janus.content;

import java.util.List;

public class ContextualMenuItem<T> {

    private final String title;
    private List<T> actionList;
    private final int icon;

    private final String message;


    public ContextualMenuItem(String title, List<T> actionList, int icon, String message) {
        this.title = title;
        this.actionList = actionList;
        this.icon = icon;
        this.message = message;

    }

    /**
     * Returns the same list as getActionList, so both reflect any setActionList replacement.
     */
    public List<T> getChildren() {
        return actionList;
    }

    public String getTitle() {
        return title;
    }



    public int getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getActionList() {
        return actionList;
    }

    public void setActionList(List<T> actionList) {
        this.actionList = actionList;
    }
}
