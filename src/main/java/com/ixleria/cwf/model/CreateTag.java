/*
 * Holds the product id, name and description for a new tag.
 */
package com.ixleria.cwf.model;

/**
 * A request to create a tag on a product.
 */
public class CreateTag {

    /**
     * A String here, though Product holds its id as an int; callers pass the id in text form.
     */
    private String productID;
    private String name;
    private String description;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
