/*
 * Holds a dashboard view by id and name, with its column layout and the configuration of the
 * widgets it may show. It is Serializable, so the lists' element types must be too for the whole
 * view to serialize.
 */
package com.ixleria.cwf.model;

import java.io.Serializable;
import java.util.List;

/**
 * A dashboard view (1 Overview, 2 Details View): its columns and the configuration of the widgets
 * it may show.
 */
public class DashboardView implements Serializable {

    /**
     * Fixed so that serialized views stay readable while the fields keep their shape.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * Both lists are null until set, unlike the pre-filled list in CoreInstance.
     */
    private List<ViewColumn> columns;
    private List<WidgetConfig> widgetConfigs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ViewColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<ViewColumn> columns) {
        this.columns = columns;
    }

    public List<WidgetConfig> getWidgetConfigs() {
        return widgetConfigs;
    }

    public void setWidgetConfigs(List<WidgetConfig> widgetConfigs) {
        this.widgetConfigs = widgetConfigs;
    }
}
