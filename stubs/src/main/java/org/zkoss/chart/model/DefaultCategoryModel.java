/* Stand-in for ZK Charts' DefaultCategoryModel, which no registry serves. */
package org.zkoss.chart.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the values per series and category in the order they were first set; setting a pair again
 * replaces its value.
 */
public class DefaultCategoryModel implements CategoryModel {

    private final Map<Comparable<?>, Map<Comparable<?>, Number>> values = new LinkedHashMap<>();

    @Override
    public void setValue(Comparable<?> series, Comparable<?> category, Number value) {
        values.computeIfAbsent(series, s -> new LinkedHashMap<>()).put(category, value);
    }
}
