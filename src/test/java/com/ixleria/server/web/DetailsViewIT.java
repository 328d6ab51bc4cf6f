package com.ixleria.server.web;

import org.junit.Test;
import org.openqa.selenium.By;

/**
 * The Details View: reached from an instance row of the Overview, another instance chosen from its
 * list, and an unknown instance.
 */
public class DetailsViewIT extends BrowserTestBase {

    @Test
    public void instanceRowOpensItsDashboardAndTheListOpensAnother() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("SQLTEST01")).click();
        waitForPath("/detailsview?id=3");
        find(byText("CPU Usage (Monitor)"));

        find(byText("SQLTEST01")).click();
        find(By.linkText("SQLPROD02")).click();
        waitForPath("/detailsview?id=2");
        find(byText("SQLPROD02"));

        open("/detailsview?id=99");
        find(byText("The instance is not valid."));
        find(byText("Please select an instance"));
    }
}
