/*
 * Holds the critical, warning, info and ok alert counts of one product, by id and name. The four
 * counts sit here as plain fields rather than in an AlertCounts object as in AlertsByMetric, so
 * code that shows both shapes must read them separately.
 */
package com.ixleria.cwf.model;

/**
 * The alert counts of one product.
 */
public class ProductsAlerts {

    /**
     * An int, so a product without an id reads as 0.
     */
    private int productId;
    private String productName;
    /**
     * Each count defaults to 0, so an unset severity reads as no alerts.
     */
    private int critical;
    private int warning;
    private int info;
    private int ok;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getCritical() {
        return critical;
    }

    public void setCritical(int critical) {
        this.critical = critical;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public int getOk() {
        return ok;
    }

    public void setOk(int ok) {
        this.ok = ok;
    }
}
