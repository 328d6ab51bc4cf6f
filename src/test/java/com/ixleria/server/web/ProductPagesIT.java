package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;

/**
 * The products' pages inside the dashboard: a redirectable product through the redirector, a
 * plug-in product by its pretty URL.
 */
public class ProductPagesIT extends BrowserTestBase {

    @Test
    public void redirectableProductShowsItsPageAndAssetInTheFrame() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("Dashboard")).click();
        find(byText("IxleriaMonitor")).click();
        waitForPath("/render?id=2");
        assertEquals("IxleriaMonitor", find(By.cssSelector(".icon-product-menu + .z-label")).getText());

        driver.switchTo().frame(find(By.tagName("iframe")));
        find(byText("Product /monitor"));
        assertTrue(loaded(find(By.tagName("img"))));
        find(byText("Send")).click();
        assertEquals("Received by /monitor: hello", find(By.id("answer")).getText());
    }

    @Test
    public void pluginProductShowsItsPageForTheInstanceInTheUrl() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("Dashboard")).click();
        find(byText("IxleriaInventory")).click();
        waitForPath("/inventory/firstinstance/home");
        assertEquals("IxleriaInventory", find(By.cssSelector(".icon-product-menu + .z-label")).getText());
        find(byText("Instance: firstinstance"));
        assertTrue(loaded(find(By.cssSelector("img[alt=logo]"))));
    }

    private boolean loaded(WebElement image) {
        return (Boolean) ((JavascriptExecutor) driver).executeScript(
                "return arguments[0].complete && arguments[0].naturalWidth > 0", image);
    }
}
