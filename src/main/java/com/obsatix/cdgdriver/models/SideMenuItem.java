/*
 * A mutable, Serializable record for one side-menu entry, holding an id, a label, an icon value, a
 * type code and an enabled flag. The constructor takes all five values, and each setter replaces
 * one of them after construction.
 */
package com.obsatix.cdgdriver.models;

import java.io.Serializable;

public class SideMenuItem implements Serializable {
    private int id, iconRes, type;
    private String label;
    private boolean isEnabled;

    /**
     * Stores the arguments exactly as passed; neither the label nor the int codes are checked, so
     * a null label is kept.
     */
    public SideMenuItem(int id, String label, int iconRes, int type, boolean isEnabled) {
        this.id = id;
        this.label = label;
        this.iconRes = iconRes;
        this.type = type;
        this.isEnabled = isEnabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }
}
