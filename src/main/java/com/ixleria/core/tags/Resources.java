package com.ixleria.core.tags;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An instance or database, as a tag refers to it. resourceType is a TagsResourceIdentifier value.
 */
public class Resources implements Serializable {

    private static final long serialVersionUID = 1L;

    private int resourceId;
    private String resourceType;

    /**
     * The getter is spelled getResourceID, so the annotation pins the JSON name to resourceId to
     * match the setter.
     */
    @JsonProperty("resourceId")
    public int getResourceID() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
