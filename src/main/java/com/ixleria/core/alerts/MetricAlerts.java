package com.ixleria.core.alerts;

import java.util.List;

/**
 * The alerts of one metric that match an alerts filter, with the metric's texts; the alerts page
 * shows each as one AlertMetric.
 */
public class MetricAlerts {

    private AlertMetadata metadata;
    /**
     * All of one metric, so one metadata holds the texts for the whole list, singular or plural by
     * its size.
     */
    private List<Alert> alerts;

    public AlertMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(AlertMetadata metadata) {
        this.metadata = metadata;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }
}
