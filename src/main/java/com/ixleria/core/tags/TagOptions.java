package com.ixleria.core.tags;

/**
 * The filter of the tag list: comma-separated ids of products, instances and databases; a null
 * list does not filter.
 */
public class TagOptions {

    /**
     * Ids joined with commas, e.g. "3,7"; null leaves products unfiltered.
     */
    private String productIds;
    private String instanceIds;
    private String databaseIds;

    public TagOptions() {
    }

    /**
     * Any of the three may be null, and each null list leaves that kind of id unfiltered.
     */
    public TagOptions(String productIds, String instanceIds, String databaseIds) {
        this.productIds = productIds;
        this.instanceIds = instanceIds;
        this.databaseIds = databaseIds;
    }

    public String getProductIds() {
        return productIds;
    }

    public void setProductIds(String productIds) {
        this.productIds = productIds;
    }

    public String getInstanceIds() {
        return instanceIds;
    }

    public void setInstanceIds(String instanceIds) {
        this.instanceIds = instanceIds;
    }

    public String getDatabaseIds() {
        return databaseIds;
    }

    public void setDatabaseIds(String databaseIds) {
        this.databaseIds = databaseIds;
    }
}
