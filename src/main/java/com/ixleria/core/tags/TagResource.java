package com.ixleria.core.tags;

import java.util.List;

/**
 * A tag and the instances and databases to add to it or take from it.
 */
public class TagResource {

    /**
     * The tag that the listed resources are added to or taken from.
     */
    private int tagID;
    /**
     * Null until set; no empty list is preset.
     */
    private List<Resources> resources;

    public int getTagID() {
        return tagID;
    }

    public void setTagID(int tagID) {
        this.tagID = tagID;
    }

    public List<Resources> getResources() {
        return resources;
    }

    public void setResources(List<Resources> resources) {
        this.resources = resources;
    }
}
