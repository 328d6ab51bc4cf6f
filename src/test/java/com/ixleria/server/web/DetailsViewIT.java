package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openqa.selenium.By;

/**
 * The Details View: reached from an instance row of the Overview, another instance chosen from its
 * list, a metric row that opens its alerts, and an unknown instance.
 */
public class DetailsViewIT extends BrowserTestBase {

    @Test
    public void instanceRowOpensItsDashboardAndTheListOpensAnother() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("SQLTEST01")).click();
        // The id in the path comes from the test data for SQLTEST01.
        waitForPath("/detailsview?id=3");
        find(byText("CPU Usage (Monitor)"));

        // Clicking the shown instance name opens the list of other instances.
        find(byText("SQLTEST01")).click();
        find(By.linkText("SQLPROD02")).click();
        waitForPath("/detailsview?id=2");
        find(byText("SQLPROD02"));
        find(byText("CPU Usage (Monitor)")).click();
        waitForPath("/alerts");
        assertEquals("Metric: CPU Usage \u00d7", find(By.cssSelector(".alert-filter-item")).getText());

        // An id absent from the data shows messages instead of a dashboard.
        open("/detailsview?id=99");
        find(byText("The instance is not valid."));
        find(byText("Please select an instance"));
    }
}
