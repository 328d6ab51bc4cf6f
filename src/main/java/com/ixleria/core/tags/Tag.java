/*
 * Accessors read and write the fields without checks, and getNameInLowerCase is the only derived
 * value, kept out of JSON. The id is held as text, while RenameTag carries a tag id as an int.
 * Serializing a Tag also serializes its Product and Resources, so those must be serializable for
 * it to succeed.
 */
package com.ixleria.core.tags;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixleria.cwf.model.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A tag, global (on the IxleriaDashboard product) or local to another product, and the instances
 * and databases it tags. newTagName is the name a local tag is imported under. The other flags and
 * texts belong to the tag and import dialogs; the import dialog offers a tag's merge/import and
 * rename links (globaltag, mergeLinkVisible) until it turns them off.
 */
public class Tag implements Serializable {

    /**
     * Fixed so that serialized tags still load after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Product product;
    /**
     * The setter stores the caller's list itself, so later changes to that list show here; null
     * until set.
     */
    private List<Resources> resources;
    private String newTagName;
    private boolean selected;
    private boolean conflict;
    private String label;
    private String conflictImageUrl;
    private String statusIconUrl;
    /**
     * Starts true, so a Tag built without calling setGlobaltag counts as global, including one
     * read from JSON that lacks the field.
     */
    private boolean globaltag = true;
    private boolean linkDisbaled;
    /**
     * Also starts true, while linkDisbaled starts false, so a new tag's links show and are
     * enabled.
     */
    private boolean mergeLinkVisible = true;
    private String newName;
    private boolean textboxisvisible;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<Resources> getResources() {
        return resources;
    }

    public void setResources(List<Resources> resources) {
        this.resources = resources;
    }

    public String getNewTagName() {
        return newTagName;
    }

    public void setNewTagName(String newTagName) {
        this.newTagName = newTagName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getConflictImageUrl() {
        return conflictImageUrl;
    }

    public void setConflictImageUrl(String conflictImageUrl) {
        this.conflictImageUrl = conflictImageUrl;
    }

    public String getStatusIconUrl() {
        return statusIconUrl;
    }

    public void setStatusIconUrl(String statusIconUrl) {
        this.statusIconUrl = statusIconUrl;
    }

    public boolean isGlobaltag() {
        return globaltag;
    }

    public void setGlobaltag(boolean globaltag) {
        this.globaltag = globaltag;
    }

    public boolean isLinkDisbaled() {
        return linkDisbaled;
    }

    public void setLinkDisbaled(boolean linkDisbaled) {
        this.linkDisbaled = linkDisbaled;
    }

    public boolean isMergeLinkVisible() {
        return mergeLinkVisible;
    }

    public void setMergeLinkVisible(boolean mergeLinkVisible) {
        this.mergeLinkVisible = mergeLinkVisible;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public boolean isTextboxisvisible() {
        return textboxisvisible;
    }

    public void setTextboxisvisible(boolean textboxisvisible) {
        this.textboxisvisible = textboxisvisible;
    }

    @JsonIgnore
    public String getNameInLowerCase() {
        // Uses the JVM default locale, so "TagA" gives "taga" under the usual case rules.
        return name.toLowerCase();
    }
}
