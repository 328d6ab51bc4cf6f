/*
 * Checks Filter on its own, and AlertsFilterBuilder against the service. A Filter holds children
 * that can be checked, and its request strings join what is checked; text filters gain a child for
 * each text. The builder runs as jdoe because the product filter lists the signed-in user's
 * products. Each builder call passes the filter type and the value to check in advance, and that
 * value is matched ignoring case.
 */
package com.ixleria.cwf.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixleria.common.rest.CoreServicesTestBase;
import com.ixleria.cwf.ui.filter.model.Filter;
import com.ixleria.cwf.ui.filter.model.FilterChild;
import com.ixleria.cwf.ui.filter.model.FilterType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.zkoss.zul.ListModelList;

/**
 * The filters of the alerts page: what they send in a request, and how the builder makes them
 * from the Core Services' data with one value chosen beforehand (as the widgets do).
 */
public class AlertsFilterTest extends CoreServicesTestBase {

    @Test
    public void requestsJoinTheCheckedValuesOnly() {
        Filter filter = new Filter("product_filter", FilterType.PRODUCT, "Labels.filter.product");
        filter.addFilterChild(new FilterChild("a", "Monitor", 2));
        filter.addFilterChild(new FilterChild("b", "Inventory", 3));
        filter.addFilterChild(new FilterChild("c", "Backup", 7));
        // No child is checked yet, so no value is set and the request string is empty.
        assertFalse(filter.isValueSet());
        assertEquals("", filter.getFilterStringRequest());

        filter.getChildren().get(0).setChecked(true);
        filter.getChildren().get(2).setChecked(true);
        assertTrue(filter.isValueSet());
        // Checked children are joined with commas in list order. String requests use the values,
        // and int requests use the numeric ids, here 2 and 7.
        assertEquals("Monitor,Backup", filter.getFilterStringRequest());
        assertEquals("2,7", filter.getFilterIntRequest());

        Filter text = new Filter("metric_filter", FilterType.METRIC, "Labels.filter.metric");
        text.addTextFilterChild("CPU Usage");
        assertTrue(text.isValueSet());
        // A text child's id is the filter id followed by the text, and lookup by value ignores
        // case.
        assertEquals("metric_filterCPU Usage", text.getFilterChildForValue("cpu usage").getId());
    }

    @Test
    public void builderMakesTheFiveFiltersFromTheCoreServicesAndChoosesOneValue() throws Exception {
        signIn("jdoe", "jdoe123");
        ListModelList<Filter> filters = AlertsFilterBuilder.getInstance().createFilters(FilterType.PRODUCT, "monitor");
        List<FilterType> types = new ArrayList<FilterType>();
        for (Filter filter : filters) {
            types.add(filter.getType());
        }
        // The builder returns the five filters in this order, so the tests reach them by index.
        assertEquals("[PRODUCT, CATEGORY, SEVERITY, METRIC, TAG]", types.toString());
        // jdoe's products that have alerts, sorted by name; the value matched ignoring case
        Filter product = filters.get(0);
        assertEquals("Inventory", product.getChildren().get(0).getValue());
        assertEquals(2, product.getChildren().size());
        // Monitor is the child checked from "monitor", and its id 2 is the only one in the
        // request.
        assertEquals("2", product.getFilterIntRequest());
        assertEquals(4, filters.get(2).getChildren().size());
        assertEquals("tag_filter1", filters.get(4).getFilterChildForValue("Production").getId());
        // Only the filter of the given type gets a value, so the metric filter stays unset.
        assertFalse(filters.get(3).isValueSet());

        Filter category = AlertsFilterBuilder.getInstance().createFilters(FilterType.CATEGORY, "Performance").get(1);
        assertEquals("Performance", category.getFilterStringRequest());
        ListModelList<Filter> unknown = AlertsFilterBuilder.getInstance().createFilters(FilterType.TAG, "no such tag");
        assertFalse(unknown.get(4).isValueSet());
        // A value with no matching child checks nothing and adds no child.
        assertNull(unknown.get(4).getFilterChildForValue("no such tag"));
    }
}
