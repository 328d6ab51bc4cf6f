package com.ixleria.cwf.ui.filter.model;

/**
 * Each filter kind fixes its input style (pick from options or free text) and the CSS icon class
 * shown for it.
 */
public enum FilterType {
    PRODUCT(FilterInputType.OPTIONS, "product-filter-icon"),

    CATEGORY(FilterInputType.TEXT, "metric-filter-icon"),

    SEVERITY(FilterInputType.OPTIONS, "severity-filter-icon"),

    METRIC(FilterInputType.TEXT, "metric-filter-icon"),

    TAG(FilterInputType.OPTIONS, "metric-filter-icon");

    private final FilterInputType inputType;
    private final String iconUrl;

    FilterType(FilterInputType inputType, String iconUrl) {
        this.inputType = inputType;
        this.iconUrl = iconUrl;
    }

    public FilterInputType getInputType() {
        return this.inputType;
    }

    /**
     * The field is named iconUrl, but its values are CSS class names, which is what this getter
     * returns.
     */
    public String getIconClass() {
        return this.iconUrl;
    }

}
