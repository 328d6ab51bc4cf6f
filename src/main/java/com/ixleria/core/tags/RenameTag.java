/*
 * Carries the numeric id of the tag to rename and the name it should get; both start unset, as 0
 * and null.
 */
package com.ixleria.core.tags;

/**
 * A request to rename a tag.
 */
public class RenameTag {

    private int id;
    private String newName;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
