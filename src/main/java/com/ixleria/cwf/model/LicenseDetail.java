/*
 * Holds the licence of one product: its type, how many instances it covers and when it expires.
 */
package com.ixleria.cwf.model;

import java.util.Date;

/**
 * The licence of one product.
 */
public class LicenseDetail {

    private String productName;
    private String licenseType;
    /**
     * An int, so 0 when unset; a reader cannot tell a zero-instance licence from a missing value.
     */
    private int licensedInstances;
    /**
     * Null when not set.
     */
    private Date expirationDate;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public int getLicensedInstances() {
        return licensedInstances;
    }

    public void setLicensedInstances(int licensedInstances) {
        this.licensedInstances = licensedInstances;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
