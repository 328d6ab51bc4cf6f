package com.ixleria.cwf.model;

/**
 * The id and name of a monitored instance, as a tagged database refers to it.
 */
public class Instance {

    /**
     * An int, while TagDatabase.id is a string.
     */
    private int id;
    private String name;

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
}
