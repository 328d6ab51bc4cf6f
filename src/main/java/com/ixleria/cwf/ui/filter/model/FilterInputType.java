package com.ixleria.cwf.ui.filter.model;

/**
 * How a filter takes its values: typed in as free text, or picked from a list of options.
 */
public enum FilterInputType {
    /**
     * Text values are added and removed; option values are only checked and unchecked.
     */
    TEXT,

    OPTIONS
}
