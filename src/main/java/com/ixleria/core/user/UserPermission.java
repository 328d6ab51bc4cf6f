package com.ixleria.core.user;

import java.util.List;

/**
 * A registered account and the permissions it holds, as the user list of the administration page
 * receives it.
 */
public class UserPermission {

    private int id;
    private String account;
    /**
     * Null until set; unlike User, no empty list is preset.
     */
    private List<Permission> permissions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }
}
