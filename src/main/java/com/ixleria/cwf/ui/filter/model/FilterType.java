package com.ixleria.cwf.ui.filter.model;

/**
 * Kinds of filter, each pairing an input style (an option list or free text) with a CSS icon
 * class. CATEGORY, METRIC and TAG share the same icon class.
 */
public enum FilterType {
    PRODUCT(FilterInputType.OPTIONS, "product-filter-icon"),

    CATEGORY(FilterInputType.TEXT, "metric-filter-icon"),

    SEVERITY(FilterInputType.OPTIONS, "severity-filter-icon"),

    METRIC(FilterInputType.TEXT, "metric-filter-icon"),

    TAG(FilterInputType.OPTIONS, "metric-filter-icon");

    private final FilterInputType inputType;
    private final String iconClass;

    FilterType(FilterInputType inputType, String iconClass) {
        this.inputType = inputType;
        this.iconClass = iconClass;
    }

    public FilterInputType getInputType() {
        return this.inputType;
    }

    public String getIconClass() {
        return this.iconClass;
    }

}
