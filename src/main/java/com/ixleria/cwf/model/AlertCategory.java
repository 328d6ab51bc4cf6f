/*
 * Pairs one alert category name with its alert counts by severity.
 */
package com.ixleria.cwf.model;

/**
 * The alert counts of one alert category.
 */
public class AlertCategory {

    private String category;
    /**
     * Null until set.
     */
    private AlertCounts occurrences;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public AlertCounts getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(AlertCounts occurrences) {
        this.occurrences = occurrences;
    }
}
