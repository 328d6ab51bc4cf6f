/*
 * Pairs one metric of one named product with its alert counts by severity.
 */
package com.ixleria.cwf.model;

/**
 * The alert counts of one metric of one product.
 */
public class AlertsByMetric {

    private String metric;
    private String productName;
    /**
     * Null until set; a caller reading severities must allow for that.
     */
    private AlertCounts occurrences;

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public AlertCounts getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(AlertCounts occurrences) {
        this.occurrences = occurrences;
    }
}
