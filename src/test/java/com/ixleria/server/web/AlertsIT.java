package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The alerts page: its filters, the chips of the applied values and the alerts grouped by metric.
 */
public class AlertsIT extends BrowserTestBase {

    /**
     * A chip's text is the filter and its value, followed by the × that removes it.
     */
    private static final By CHIP = By.cssSelector(".alert-filter-item");

    @Test
    public void userFiltersTheAlertsOfTheirProductsAndRemovesAChip() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("Alerts")).click();
        waitForPath("/alerts");

        // every alert of jdoe's products, one line per metric; none of Monitor PROD2
        find(byText("3 CPU Usage alerts (IxleriaMonitor - firstinstance)"));
        assertTrue(find(byText("Memory Usage on SQLPROD01 (IxleriaMonitor - firstinstance)")).isDisplayed());
        // findElements does not wait; the page has already loaded because the line above found an
        // element.
        assertTrue(driver.findElements(By.xpath("//*[contains(text(), 'Blocking')]")).isEmpty());

        find(By.xpath("//label[normalize-space(text())='Critical']")).click();
        find(byText("Apply")).click();
        assertEquals("Severity: Critical \u00d7", find(CHIP).getText());
        find(byText("CPU Usage on SQLPROD01 (IxleriaMonitor - firstinstance)"));
        // After Apply the list is redrawn, so the test waits for the filtered-out line to
        // disappear.
        wait.until(ExpectedConditions.invisibilityOfElementLocated(byText("Memory Usage on SQLPROD01 (IxleriaMonitor - firstinstance)")));

        // the choice is kept in the session
        open("/alerts");
        find(CHIP);
        find(byText("CPU Usage on SQLPROD01 (IxleriaMonitor - firstinstance)"));

        // Removing the chip also clears the Critical box and brings back every alert.
        find(CHIP).click();
        wait.until(ExpectedConditions.invisibilityOfElementLocated(CHIP));
        find(byText("3 CPU Usage alerts (IxleriaMonitor - firstinstance)"));
        assertTrue(!find(By.xpath("//label[normalize-space(text())='Critical']/preceding-sibling::input")).isSelected());
    }
}
