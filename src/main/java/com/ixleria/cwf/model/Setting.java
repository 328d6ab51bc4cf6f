package com.ixleria.cwf.model;

import java.io.Serializable;

/**
 * A key and value pair: a widget setting, or a tab position and the product id at it.
 */
public class Setting implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    /**
     * Always a string, even when it holds a product id at a tab position; parse it where a number
     * is needed.
     */
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
