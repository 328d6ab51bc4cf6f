/*
 * Holds one grant: a user id, a role by id and name, and a product by id and name together with
 * the instance the role applies to. User keeps a list of these and decides its role checks by
 * matching role name, product name and instance name against each entry. It is Serializable
 * because User, as a Spring Security UserDetails, is, and the list travels with it.
 */
package com.ixleria.core.user;

import java.io.Serializable;

/**
 * One role that a user holds on one product instance.
 */
public class Permission implements Serializable {

    /**
     * Fixed so that serialized forms stay readable while the fields keep their shape.
     */
    private static final long serialVersionUID = 1L;

    private int userid;
    private int productid;
    private int roleid;
    private String role;
    private String product;
    private String instanceName;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public int getRoleid() {
        return roleid;
    }

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    /** The role name, e.g. "ProductAdministrator". */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /** The product name; the instance is in instanceName. */
    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * Returns product as it is, with no stripping, because the product name never carries the
     * instance; that stays in instanceName.
     */
    public String productNameWithoutInstance() {
        return product;
    }
}
