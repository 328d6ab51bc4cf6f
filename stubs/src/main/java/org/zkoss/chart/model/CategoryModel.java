/* Stand-in for ZK Charts' CategoryModel, which no registry serves. */
package org.zkoss.chart.model;

/**
 * Values keyed by series and category.
 */
public interface CategoryModel {

    void setValue(Comparable<?> series, Comparable<?> category, Number value);
}
