/*
 * Holds the instance-list filter: a name, comma-joined statuses, versions and tags, a product id,
 * and two date ranges, one for discovery and one for last sighting. Every field starts null, so a
 * new request filters on nothing until set.
 */
package com.ixleria.cwf.model;

import java.util.Date;

/**
 * The filter of the instance list; a null field does not filter. Several statuses or tags are
 * joined with commas.
 */
public class InstanceSearchRequest {

    private String instanceName;
    private String status;
    /**
     * Kept as a single String, like status and tags.
     */
    private String mysqlVersions;
    private String tags;
    /**
     * A String, though Product holds its id as an int.
     */
    private String productId;
    /**
     * With discoveredBefore it bounds the discovery date. Either end may stay null and leave that
     * side open: only discoveredAfter set means discovered after that date with no upper limit.
     */
    private Date discoveredAfter;
    private Date discoveredBefore;
    /**
     * Bounds the last-seen date with lastSeenBefore, each end independently null, the same as the
     * discovery pair.
     */
    private Date lastSeenAfter;
    private Date lastSeenBefore;

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMysqlVersions() {
        return mysqlVersions;
    }

    public void setMysqlVersions(String mysqlVersions) {
        this.mysqlVersions = mysqlVersions;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Date getDiscoveredAfter() {
        return discoveredAfter;
    }

    public void setDiscoveredAfter(Date discoveredAfter) {
        this.discoveredAfter = discoveredAfter;
    }

    public Date getDiscoveredBefore() {
        return discoveredBefore;
    }

    public void setDiscoveredBefore(Date discoveredBefore) {
        this.discoveredBefore = discoveredBefore;
    }

    public Date getLastSeenAfter() {
        return lastSeenAfter;
    }

    public void setLastSeenAfter(Date lastSeenAfter) {
        this.lastSeenAfter = lastSeenAfter;
    }

    public Date getLastSeenBefore() {
        return lastSeenBefore;
    }

    public void setLastSeenBefore(Date lastSeenBefore) {
        this.lastSeenBefore = lastSeenBefore;
    }
}
