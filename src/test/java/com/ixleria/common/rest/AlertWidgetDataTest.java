/*
 * Checks the alert data that the dashboard widgets read, fetched the way the widgets fetch it: a
 * product's REST URL plus a data path, with an optional count limit. The base class starts the
 * services first. signInFirst then signs in as administrator and keeps the REST URLs of the first
 * two products, so every test relies on the dashboard being listed first and the monitoring
 * product second. The expected numbers are the ones the service's data yields.
 */
package com.ixleria.common.rest;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.cwf.model.AlertCategory;
import com.ixleria.cwf.model.AlertCounts;
import com.ixleria.cwf.model.AlertsByMetric;
import com.ixleria.cwf.model.InstanceAlerts;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.ProductsAlerts;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Widget data, fetched as the widgets do: product restUrl + data URI + "?count=N".
 */
public class AlertWidgetDataTest extends CoreServicesTestBase {

    /**
     * REST base of the first listed product, the dashboard; counts read through it cover all
     * products.
     */
    private String dashboardRest;
    /**
     * REST base of the second listed product, whose metric entries name the product Monitor.
     */
    private String monitorRest;

    @Before
    public void signInFirst() throws Exception {
        signInAsAdmin();
        List<Product> products = client.getAllProducts();
        dashboardRest = products.get(0).getRestUrl();
        monitorRest = products.get(1).getRestUrl();
    }

    /**
     * Through the dashboard the four severities give 4 + 4 + 2 + 2 = 12 alerts. Through the second
     * product only its own alerts count, 2 of the 4 critical ones.
     */
    @Test
    public void countsCoverEveryProductOnTheDashboardAndOneProductOnItsOwn() throws Exception {
        AlertCounts all = client.get(dashboardRest + "/alerts/counts", new TypeReference<AlertCounts>() {}).getResultObject();
        assertEquals(4, all.getCritical());
        assertEquals(4, all.getWarning());
        assertEquals(2, all.getInfo());
        assertEquals(2, all.getOk());
        AlertCounts monitor = client.get(monitorRest + "/alerts/counts", new TypeReference<AlertCounts>() {}).getResultObject();
        assertEquals(2, monitor.getCritical());
    }

    @Test
    public void groupsComeLargestFirstAndCountLimitsThem() throws Exception {
        // count=2 caps the list at two categories, with Performance and its 3 warnings first. The
        // anonymous TypeReference subclass carries the generic List type to Jackson at run time.
        List<AlertCategory> categories = client.get(dashboardRest + "/alerts/categories?count=2",
                new TypeReference<List<AlertCategory>>() {}).getResultObject();
        assertEquals(2, categories.size());
        assertEquals("Performance", categories.get(0).getCategory());
        assertEquals(3, categories.get(0).getOccurrences().getWarning());

        List<InstanceAlerts> instances = client.get(dashboardRest + "/alerts/instances?count=10",
                new TypeReference<List<InstanceAlerts>>() {}).getResultObject();
        assertEquals("SQLPROD01", instances.get(0).getInstanceName());

        // Only three products come back, fewer than the limit of 10, so this is the full set, led
        // by product 2.
        List<ProductsAlerts> products = client.get(dashboardRest + "/alerts/products?count=10",
                new TypeReference<List<ProductsAlerts>>() {}).getResultObject();
        assertEquals(3, products.size());
        assertEquals(2, products.get(0).getProductId());

        // count=1 keeps only the top metric of the second product, and each entry also names its
        // product.
        List<AlertsByMetric> metrics = client.get(monitorRest + "/alerts/metrics?count=1",
                new TypeReference<List<AlertsByMetric>>() {}).getResultObject();
        assertEquals("CPU Usage", metrics.get(0).getMetric());
        assertEquals("Monitor", metrics.get(0).getProductName());
    }

    @Test
    public void metricsAndFiltersComeFromTheAlerts() throws Exception {
        // A bare path, unlike the product URLs above. The test expects 7 metrics, 3 product
        // filters and 4 tag filters.
        List<String> metrics = client.get("/GetAllMetrics", new TypeReference<List<String>>() {}).getResultObject();
        assertEquals(7, metrics.size());
        assertEquals(3, client.getProductFilters().size());
        assertEquals(4, client.getTagFilters().size());
    }

    @Test
    public void unknownProductAnswersNotFound() throws Exception {
        // No product has id 99. The test expects get to return the 404 in the response rather than
        // throw.
        assertEquals(404, client.get("/rest/99/alerts/counts", new TypeReference<AlertCounts>() {}).getHttpReturnCode());
    }
}
