package com.ixleria.core.alerts;

/**
 * One open alert: its severity, the product that raised it, and the object it is about (instance,
 * database or table; the most specific one set).
 */
public class Alert {

    /**
     * Kept as text as received; no set of values is enforced here.
     */
    private String severity;
    private String productName;
    private String productInstance;
    /**
     * Null unless the alert concerns an object at that level. Of instance, database and table, the
     * last one set is the most specific.
     */
    private String instance;
    private String database;
    private String table;

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductInstance() {
        return productInstance;
    }

    public void setProductInstance(String productInstance) {
        this.productInstance = productInstance;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }
}
