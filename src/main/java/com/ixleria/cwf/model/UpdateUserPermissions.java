package com.ixleria.cwf.model;

/**
 * One product and role pair of a user update.
 */
public class UpdateUserPermissions {

    /**
     * These are primitive ints, so an id that was never set reads as 0, not null.
     */
    private int productId;
    private int roleId;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
