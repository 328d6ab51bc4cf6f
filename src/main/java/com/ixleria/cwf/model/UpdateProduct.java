/*
 * Carries the editable fields of a registered product as plain getters and setters with no checks
 * of their own. Every field is a String that starts null, so an instance only holds the values the
 * caller set.
 */
package com.ixleria.cwf.model;

/**
 * Changes to a registered product; a null field leaves the stored value as it is.
 */
public class UpdateProduct {

    private String location;
    private String connectionUser;
    private String connectionPassword;
    private String shortName;
    private String instanceName;

    /**
     * Each getter returns the field exactly as set, null included, with no default put in its
     * place.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getConnectionUser() {
        return connectionUser;
    }

    public void setConnectionUser(String connectionUser) {
        this.connectionUser = connectionUser;
    }

    public String getConnectionPassword() {
        return connectionPassword;
    }

    public void setConnectionPassword(String connectionPassword) {
        this.connectionPassword = connectionPassword;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}
