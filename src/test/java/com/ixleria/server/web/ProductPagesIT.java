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
        openFromProductMenu("IxleriaMonitor", "/render?id=2");

        // The redirectable product's page is rendered in an iframe, so every lookup below runs
        // inside that frame.
        driver.switchTo().frame(find(By.tagName("iframe")));
        find(byText("Product /monitor"));
        assertTrue(loaded(find(By.tagName("img"))));
        find(byText("Send")).click();
        assertEquals("Received by /monitor: hello", find(By.id("answer")).getText());
    }

    @Test
    public void pluginProductShowsItsPageForTheInstanceInTheUrl() {
        // The instance name is part of the plug-in product's path.
        openFromProductMenu("IxleriaInventory", "/inventory/firstinstance/home");
        find(byText("Instance: firstinstance"));
        assertTrue(loaded(find(By.cssSelector("img[alt=logo]"))));
    }

    /** Opens the product from the header's product menu; the header then names it as the current one. */
    private void openFromProductMenu(String product, String path) {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("Dashboard")).click();
        find(byText(product)).click();
        waitForPath(path);
        // The label right after the product-menu icon holds the name of the current product.
        assertEquals(product, find(By.cssSelector(".icon-product-menu + .z-label")).getText());
    }

    /**
     * A broken image also reports complete, so naturalWidth > 0 is what shows the picture was
     * actually decoded.
     */
    private boolean loaded(WebElement image) {
        return (Boolean) ((JavascriptExecutor) driver).executeScript(
                "return arguments[0].complete && arguments[0].naturalWidth > 0", image);
    }
}
