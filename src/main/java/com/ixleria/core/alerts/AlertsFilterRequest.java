package com.ixleria.core.alerts;

/**
 * The filter of the alerts page. Each field joins the chosen values with commas; product and tag
 * hold ids. A null field does not filter.
 */
public class AlertsFilterRequest {

    /**
     * Ids joined with commas: products 3 and 7 give "3,7".
     */
    private String product;
    /**
     * The other fields join their values the same way. Leave a field null to drop that filter.
     */
    private String category;
    private String severity;
    private String metric;
    private String tag;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
