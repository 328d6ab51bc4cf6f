package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openqa.selenium.WebElement;

/**
 * The licence-expired page shows its window with the link to the vendor.
 */
public class LicenseExpiredIT extends BrowserTestBase {

    @Test
    public void licenseExpiredPageShowsTheVendorLink() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        // The page is opened directly by its .zul path after signing in.
        open("/licenseExpired.zul");
        find(byText("Licence expired"));
        WebElement link = find(byText("http://www.vendor.example"));
        // The browser gives the href back resolved, with a trailing slash.
        assertEquals("http://www.vendor.example/", link.getAttribute("href"));
    }
}
