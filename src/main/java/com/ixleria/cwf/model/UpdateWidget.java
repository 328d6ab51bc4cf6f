/*
 * Carries a widget's collapsed flag and settings list as an update.
 */
package com.ixleria.cwf.model;

import java.util.List;

/**
 * Changes to a widget's state in a dashboard column.
 */
public class UpdateWidget {

    /**
     * A primitive, so every update carries a value, which is false unless it is set.
     */
    private boolean collapsed;
    private List<Setting> settings;

    public boolean getCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public void setSettings(List<Setting> settings) {
        this.settings = settings;
    }
}
