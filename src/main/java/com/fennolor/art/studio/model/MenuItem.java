package com.fennolor.art.studio.model;

/**
 * An entry of the sticker panel's navigation: a label, an icon (-1 for none) and an id.
 */
public class MenuItem {
    private final String label;
    private final int icon;
    private final int id;
    private boolean enabled;

    public MenuItem(String label, int icon, int id) {
        this.label = label;
        this.icon = icon;
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
