/*
 * Holds a database as the tag dialog lists it: its id and name, the instance it sits on, and
 * whether the row is selected and visible.
 */
package com.ixleria.cwf.model;

/**
 * A database of a monitored instance, as the tag dialog lists it; the row flags belong to that
 * dialog.
 */
public class TagDatabase {

    /**
     * A String, while Instance holds its id as an int.
     */
    private String id;
    private String name;
    /**
     * Null until set.
     */
    private Instance instance;
    private boolean selected;
    /**
     * Defaults to true, so a new row shows until something hides it. The getter is named
     * getIsDatabaseRowVisible, so bean and JSON tools name the property "isDatabaseRowVisible".
     */
    private boolean isDatabaseRowVisible = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getIsDatabaseRowVisible() {
        return isDatabaseRowVisible;
    }

    public void setIsDatabaseRowVisible(boolean isDatabaseRowVisible) {
        this.isDatabaseRowVisible = isDatabaseRowVisible;
    }
}
