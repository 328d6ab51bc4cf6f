/*
 * Builds the list of alert filters shown in the filter selector, always in the order product,
 * category, severity, metric, tag. Product and tag options are loaded through the core REST
 * client, then deduplicated and sorted. If a load fails, that filter gets a single "no data"
 * placeholder option and an error box is shown. Category and metric get no options here, and
 * severity options come from a fixed set of AlertSeverity constants. The second createFilters
 * overload builds the same list and then presets one value on the filter of the given type.
 */
package com.ixleria.cwf.ui.alerts;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.alerts.ProductFilter;
import com.ixleria.core.alerts.TagFilter;
import com.ixleria.cwf.ui.filter.model.Filter;
import com.ixleria.cwf.ui.filter.model.FilterChild;
import com.ixleria.cwf.ui.filter.model.FilterType;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.zkoss.zul.ListModelList;

public class AlertsFilterBuilder {
    private static AlertsFilterBuilder _instance = null;

    private AlertsFilterBuilder() {
    }

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static AlertsFilterBuilder getInstance() {
        if (_instance == null) {
            _instance = new AlertsFilterBuilder();
        }
        return _instance;
    }

    public ListModelList<Filter> createFilters() {
        ListModelList<Filter> filters = new ListModelList();

        Filter productFilter = new Filter("product_filter", FilterType.PRODUCT, "Labels.filter.product");
        try {
            List<ProductFilter> list = CoreRestClient.getInstance().getProductFilters();

            // The TreeSet orders the products by ProductFilter's own comparison and drops entries
            // that compare as equal, so duplicate products returned by the REST call appear only
            // once.
            Set<ProductFilter> uniqueProducts = new TreeSet<ProductFilter>(list);
            for(ProductFilter uniqueProductFilter: uniqueProducts) {
                // Child ids join the filter id and the product id. For example, product id 7 gives
                // "product_filter7". The product id is also passed as the third argument.
                productFilter.addFilterChild(new FilterChild(productFilter.getId() +
                        uniqueProductFilter.getProductId(), uniqueProductFilter.getProductName(), uniqueProductFilter.getProductId()));
            }
        } catch (RestException e) {
            // The placeholder id is "product_filternoProducts". The filter still appears in the
            // list, with only this child.
            FilterChild filterChild =
                    new FilterChild(productFilter.getId() + "noProducts", ELFunctions.getLabel("Labels.filter.product-no-data"));
            productFilter.addFilterChild(filterChild);
            WebUtil.showErrorBox(e.getMsgKey());
        }

        Filter categoryFilter = new Filter("category_filter", FilterType.CATEGORY, "Labels.filter.category");

        Filter severityFilter = new Filter("severity_filter", FilterType.SEVERITY, "Labels.filter.severity");
        // Child ids join the filter id and the severity id: CRITICAL gives "severity_filter1",
        // then 2, 3 and 4. NULL is never offered as an option.
        severityFilter.addFilterChild(new FilterChild(severityFilter.getId() + AlertSeverity.CRITICAL.getId(), AlertSeverity.CRITICAL.getLabel()));
        severityFilter.addFilterChild(new FilterChild(severityFilter.getId() + AlertSeverity.WARNING.getId(), AlertSeverity.WARNING.getLabel()));
        severityFilter.addFilterChild(new FilterChild(severityFilter.getId() + AlertSeverity.INFO.getId(), AlertSeverity.INFO.getLabel()));
        severityFilter.addFilterChild(new FilterChild(severityFilter.getId() + AlertSeverity.OK.getId(), AlertSeverity.OK.getLabel()));

        Filter metricFilter = new Filter("metric_filter", FilterType.METRIC, "Labels.filter.metric");

        Filter tagFilter = new Filter("tag_filter", FilterType.TAG, "Labels.filter.tag");
        try {
            List<TagFilter> list = CoreRestClient.getInstance().getTagFilters();

            // Tags are deduplicated and sorted the same way as products, using TagFilter's own
            // comparison.
            Set<TagFilter> uniqueTags = new TreeSet<TagFilter>(list);
            for(TagFilter uniqueTagFilter: uniqueTags) {
                tagFilter.addFilterChild(new FilterChild(tagFilter.getId() +
                        uniqueTagFilter.getTagId(), uniqueTagFilter.getTagName(), uniqueTagFilter.getTagId()));
            }
        } catch (RestException e) {
            FilterChild filterChild =
                    new FilterChild(tagFilter.getId() + "noTags", ELFunctions.getLabel("Labels.filter.product-no-data"));
            tagFilter.addFilterChild(filterChild);
            WebUtil.showErrorBox(e.getMsgKey());
        }

        // Every call returns a new list with new Filter objects, so marking an option in one list
        // does not affect lists returned by earlier calls.
        filters.add(productFilter);
        filters.add(categoryFilter);
        filters.add(severityFilter);
        filters.add(metricFilter);
        filters.add(tagFilter);

        return filters;
    }

    /**
     * Example: for SEVERITY with a value matching a severity child's value, that child is checked.
     * If no child matches, nothing is checked. For a TEXT filter, the value is added as a text
     * child. Input types other than OPTIONS and TEXT are left unchanged.
     */
    public ListModelList<Filter> createFilters(FilterType filterType, String value) {
        ListModelList<Filter> filters = createFilters();

        for(Filter filter : filters) {
            if(filter.getType().equals(filterType)) {
                switch(filter.getType().getInputType()) {
                    case OPTIONS:
                        FilterChild filterChild = filter.getFilterChildForValue(value);
                        if(filterChild != null) {
                            filterChild.setChecked(true);
                        }
                        break;
                    case TEXT:
                        filter.addTextFilterChild(value);
                        break;
                }
            }
        }

        return filters;
    }
}
