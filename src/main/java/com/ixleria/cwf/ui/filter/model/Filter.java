/*
 * Holds one filter, made of an id, a type, a name and a list of child options, and turns the
 * checked children into comma-joined request strings. Children are added either directly or as
 * free-text values. Their checked state drives isValueSet and both request builders. Lookups by
 * value ignore case.
 */
package com.ixleria.cwf.ui.filter.model;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class Filter {
    public static final String FILTER_VALUES_SEP = ",";
    /**
     * Regex form of the separator with the comma escaped, suited to splitting a joined request
     * back into values.
     */
    public static final String FILTER_VALUES_SEP_REGEXP = "\\,";

    private static final Function<FilterChild, String> FILTER_CHILD_TO_STRING = new Function<FilterChild, String>() {
        @Override
        public String apply(FilterChild filterChild) {
            // Unchecked children map to null, so the joiner's skipNulls drops them.
            return filterChild.checked ? filterChild.getValue() : null;
        }
    };

    private static final Function<FilterChild, String> FILTER_CHILD_TO_ID = new Function<FilterChild, String>() {
        @Override
        public String apply(FilterChild filterChild) {
            // Emits the checked child's integer value as text instead of its string value.
            return filterChild.checked ? String.valueOf(filterChild.getIntValue()) : null;
        }
    };

    protected String id;
    protected FilterType type;
    protected String name;
    private List<FilterChild> children;

    public Filter() {
        children = new ArrayList<>();
    }

    public Filter(String filterId, FilterType filterType, String filterName) {
        this.id = filterId;
        this.type = filterType;
        this.name = filterName;
        this.children = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FilterType getType() {
        return type;
    }

    public List<FilterChild> getChildren() {
        return children;
    }

    public void setChildren(List<FilterChild> children) {
        this.children = children;
    }

    public void addFilterChild(FilterChild filterChild) {
        children.add(filterChild);
    }

    public void addTextFilterChild(String filterChildValue) {
        // The child id is the filter id with the value appended, so filter "metric" and value
        // "cpu" give "metriccpu". The value is passed twice more, followed by true.
        children.add(new FilterChild(id + filterChildValue, filterChildValue, filterChildValue, true));
    }

    public boolean isValueSet() {
        for (FilterChild filterChild : children) {
            if (filterChild.isChecked()) {
                return true;
            }
        }
        return false;
    }

    public void removeFilterChild(FilterChild filterChild) {
        children.remove(filterChild);
    }

    public String getFilterStringRequest() {
        // Lists.transform is a lazy view, so the mapping runs over the live children at join time.
        // For example, a checked, b unchecked and c checked give "a,c". With no child checked the
        // result is an empty string.
        List<String> request = Lists.transform(children, FILTER_CHILD_TO_STRING);
        return Joiner.on(FILTER_VALUES_SEP).skipNulls().join(request);
    }

    public String getFilterIntRequest() {
        List<String> request = Lists.transform(children, FILTER_CHILD_TO_ID);
        return Joiner.on(FILTER_VALUES_SEP).skipNulls().join(request);
    }

    public FilterChild getFilterChildForValue(String filterValue) {
        // isEmpty also covers a null list, which setChildren can install.
        if (CollectionUtils.isEmpty(children)) {
            return null;
        }

        for (FilterChild filterChild : children) {
            // The first case-insensitive match wins, so "CPU" finds a child whose value is "cpu".
            if (filterChild.getValue().equalsIgnoreCase(filterValue)) {
                return filterChild;
            }
        }

        return null;
    }
}
