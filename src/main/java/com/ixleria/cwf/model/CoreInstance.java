/*
 * Holds a monitored instance's id, name, version and the products that monitor it. It is abstract,
 * so the Jackson annotation makes JSON reading build a RestCoreInstance, which adds status and row
 * flags.
 */
package com.ixleria.cwf.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A monitored instance and the products that monitor it. It is read from JSON as a
 * RestCoreInstance.
 */
@JsonDeserialize(as = RestCoreInstance.class)
public abstract class CoreInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String version;
    /**
     * Starts as an empty list, so a new instance has no products rather than a null list;
     * setProducts can replace it, even with null.
     */
    private List<Product> products = new ArrayList<Product>();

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
