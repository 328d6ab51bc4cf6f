/*
 * Describes a dashboard column by id, order and width, with the list of widgets placed in it.
 */
package com.ixleria.cwf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A column of a dashboard view and the widgets in it, top to bottom.
 */
public class ViewColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int order;
    /**
     * Kept as the String given; nothing here parses or checks it.
     */
    private String width;
    /**
     * Starts as an empty list, so getWidgets returns null only after setWidgets was given null.
     */
    private List<ViewColumnWidgets> widgets = new ArrayList<ViewColumnWidgets>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public List<ViewColumnWidgets> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<ViewColumnWidgets> widgets) {
        this.widgets = widgets;
    }
}
