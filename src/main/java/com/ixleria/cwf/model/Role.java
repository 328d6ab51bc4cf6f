package com.ixleria.cwf.model;

/**
 * A role that a user can hold on products; each role belongs to a product.
 */
public class Role {

    private int roleId;
    private String roleName;
    /**
     * The product the role belongs to.
     */
    private int productId;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
