package com.bririno.janus.form;

/**
 * One choice of a GenericList: the key it stands for, the text shown, and whether it is picked.
 */
public class GenericListItem {
    public boolean selected;
    private final String key;
    private final String label;

    public GenericListItem(String key, boolean selected, String label) {
        this.key = key;
        this.selected = selected;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
