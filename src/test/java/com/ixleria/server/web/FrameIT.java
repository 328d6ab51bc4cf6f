/*
 * Browser tests of the header and navigation bar shared by the pages. An administrator and a plain
 * user sign in, and the test compares the product names, menus and dialogs each of them sees.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;

/**
 * The header and the navigation bar that the pages share.
 */
public class FrameIT extends BrowserTestBase {

    @Test
    public void administratorSeesEveryProductTheAdministrationMenuAndTheAboutDialog() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        find(byText("Dashboard")).click();
        // The administrator sees four product labels.
        assertEquals(4, productNames().size());

        find(byText("Help")).click();
        find(byText("About")).click();
        assertEquals("3.1.0.2", find(byText("3.1.0.2")).getText());
        find(byText("Close")).click();

        find(By.xpath("//button[contains(@class,'z-menu-btn')][contains(., 'Administration')]")).click();
        assertTrue(find(byText("Manage users")).isDisplayed());
        assertTrue(find(byText("Send notification")).isDisplayed());
    }

    @Test
    public void userSeesOnlyTheProductsTheyMaySeeAndNoAdministration() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("Details View"));
        // The page may hold an Administration element that is hidden, so the check is that none is
        // displayed.
        assertTrue(driver.findElements(byText("Administration")).stream().noneMatch(element -> element.isDisplayed()));
        find(byText("Dashboard")).click();
        List<String> products = productNames();
        // The plain user sees exactly two products, in this order.
        assertEquals("[IxleriaMonitor, IxleriaInventory]", products.toString());
    }

    private List<String> productNames() {
        // find waits until at least one label shows, because findElements below returns
        // immediately.
        find(By.cssSelector(".product-name-label"));
        return driver.findElements(By.cssSelector(".product-name-label")).stream()
                .map(label -> label.getText()).collect(java.util.stream.Collectors.toList());
    }
}
