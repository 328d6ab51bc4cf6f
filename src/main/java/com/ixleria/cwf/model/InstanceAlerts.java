/*
 * Pairs a monitored instance, by name, with its alert counts by severity.
 */
package com.ixleria.cwf.model;

/**
 * The alert counts of one monitored instance.
 */
public class InstanceAlerts {

    private String instanceName;
    private AlertCounts occurrences;

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public AlertCounts getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(AlertCounts occurrences) {
        this.occurrences = occurrences;
    }
}
