package com.ixleria.core.instances;

import java.io.Serializable;

/**
 * An instance that the signed-in user may open in the Details View.
 */
public class DetailsViewInstance implements Serializable {

    /**
     * Fixed at 1 so serialized copies still read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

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
