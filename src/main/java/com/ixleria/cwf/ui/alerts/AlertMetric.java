/*
 * Groups alerts that share one AlertMetadata and derives a display title, a preview text and a
 * severity from them, all computed once in the two-argument constructor. A single alert produces a
 * message whose placeholder is filled with the most specific object name. Several alerts produce a
 * count followed by the plural message. Two boolean flags (refreshing, detailsVisible) have
 * NotifyChange setters so that ZK bindings refresh when they change.
 */
package com.ixleria.cwf.ui.alerts;

import com.google.common.base.Strings;
import com.ixleria.core.alerts.Alert;
import com.ixleria.core.alerts.AlertMetadata;

import java.text.MessageFormat;
import java.util.List;

import org.zkoss.bind.annotation.NotifyChange;

public class AlertMetric {

    protected AlertSeverity severity;
    protected AlertMetadata alertMetadata;
    protected List<Alert> alerts;
    protected boolean detailsVisible = false;

    protected boolean refreshing = false;

    protected String titleMessage;
    protected String titlePreview;

    /**
     * Leaves alerts, severity and both titles null; getSeverity then reports INFO.
     */
    public AlertMetric(AlertMetadata alertMetadata){
        this.alertMetadata =alertMetadata;
    }

    public AlertMetric(AlertMetadata alertMetadata, List<Alert> alerts) {
        this.alertMetadata = alertMetadata;
        this.alerts = alerts;

        // An empty list leaves the titles null and the severity unset. A null list throws
        // NullPointerException here.
        if(!alerts.isEmpty()) {
            // Only the first alert's severity is used. getByValue maps an unknown or null value to
            // INFO.
            setSeverity(AlertSeverity.getByValue(alerts.get(0).getSeverity()));

            if (alerts.size() == 1) {
                Alert alert = alerts.iterator().next();

                // Later checks overwrite earlier ones, so instance takes precedence over database,
                // which takes precedence over table. Example: table "t1", database "db1" and an
                // empty instance give "db1".
                String object = "";
                if (!Strings.isNullOrEmpty(alert.getTable())) {
                    object = alert.getTable();
                }
                if (!Strings.isNullOrEmpty(alert.getDatabase())) {
                    object = alert.getDatabase();
                }
                if (!Strings.isNullOrEmpty(alert.getInstance())) {
                    object = alert.getInstance();
                }

                Object[] args = new Object[]{ object };
                // Fills placeholder {0}. Example: "Table {0} is full" with "t1" gives "Table t1 is
                // full". MessageFormat quoting rules apply, so single quotes in the metadata
                // message are treated as escapes.
                final String modifiedMessage = new MessageFormat(alertMetadata.getMessage()).format(args);

                StringBuilder titleMessageBuilder = new StringBuilder();
                // Produces, for example, " Table t1 is full (Prod - inst1)". The leading space is
                // part of the title, and the product part is omitted when the instance is empty.
                titleMessageBuilder.append(" ").append(modifiedMessage).append(" (").append(alert.getProductName());
                if (!Strings.isNullOrEmpty(alert.getProductInstance())) {
                    titleMessageBuilder.append(" - ").append(alert.getProductInstance());
                }
                titleMessageBuilder.append(")");

                this.titleMessage = titleMessageBuilder.toString();
                this.titlePreview = alertMetadata.getPreview();
            } else {
                StringBuilder titleMessageBuilder = new StringBuilder();
                Alert alert = alerts.iterator().next();
                // Example: three alerts with plural message "tables full" give "3 tables full
                // (Prod)". The product name and instance come from the first alert only.
                titleMessageBuilder.append(alerts.size()).append(" ").append(alertMetadata.getPluralMessage()).append(" (").append(alert.getProductName());
                if (!Strings.isNullOrEmpty(alert.getProductInstance())) {
                    titleMessageBuilder.append(" - ").append(alert.getProductInstance());
                }
                titleMessageBuilder.append(")");

                this.titleMessage = titleMessageBuilder.toString();
                this.titlePreview = alertMetadata.getPluralPreview();
            }

        }
    }

    /**
     * Falls back to INFO when no severity was set, either through the one-argument constructor or
     * an empty alert list.
     */
    public AlertSeverity getSeverity() {
        return severity == null ? AlertSeverity.INFO : severity;
    }

    public void setSeverity(AlertSeverity severity) {
        this.severity = severity;
    }

    public AlertMetadata getAlertMetadata() {
        return alertMetadata;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @NotifyChange("refreshing")
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isDetailsVisible() {
        return detailsVisible;
    }

    @NotifyChange("detailsVisible")
    public void setDetailsVisible(boolean detailsVisible) {
        this.detailsVisible = detailsVisible;
    }

    public String getTitleMessage() {
        return titleMessage;
    }

    public String getTitlePreview() {
        return titlePreview;
    }

}
