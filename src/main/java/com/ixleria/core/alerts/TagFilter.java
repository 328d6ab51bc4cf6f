package com.ixleria.core.alerts;

/**
 * A tag that alerts can be filtered by. Filters sort by name, then id; two with the same name and
 * id are the same filter.
 */
public class TagFilter implements Comparable<TagFilter> {

    private int tagId;
    private String tagName;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public int compareTo(TagFilter other) {
        // Case-sensitive like ProductFilter. Two tags both named "b", with ids 5 and 2, sort id 2
        // first.
        int byName = tagName.compareTo(other.tagName);
        return byName != 0 ? byName : Integer.compare(tagId, other.tagId);
    }
}
