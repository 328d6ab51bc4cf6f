package com.ixleria.cwf.model;

import java.io.Serializable;
import java.util.List;

/**
 * A widget placed in a dashboard column: its position, whether it starts collapsed, and its
 * settings (null when it has none).
 */
public class ViewColumnWidgets implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is matched against WidgetConfig.getId. When an id repeats in a column,
     * getWidgetIndexInViewColumn finds only the first.
     */
    private int widgetId;
    private int order;
    private boolean collapsed;
    /**
     * It has no initial value, unlike ViewColumn's widgets and WidgetConfig's settings, so readers
     * must allow for null.
     */
    private List<Setting> settings;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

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
