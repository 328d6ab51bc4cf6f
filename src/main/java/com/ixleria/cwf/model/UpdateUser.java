/*
 * Holds the fields of a user change (account, display name, enabled flag and a list of product and
 * role pairs) as plain getters and setters.
 */
package com.ixleria.cwf.model;

import java.util.List;

/**
 * Changes to a user; its permissions replace the user's current ones.
 */
public class UpdateUser {

    private String account;
    private String displayName;
    /**
     * A boxed Boolean, so the flag can stay null when unset; a primitive boolean would read as
     * false.
     */
    private Boolean isEnabled;
    private List<UpdateUserPermissions> permissions;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public List<UpdateUserPermissions> getPermissions() {
        return permissions;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * here.
     */
    public void setPermissions(List<UpdateUserPermissions> permissions) {
        this.permissions = permissions;
    }
}
