/*
 * Sets the row limit of the Alerts by Category widget on /overview and checks that exactly two
 * rows show. It then collapses the widget and reloads the page to see that the collapse is kept
 * and the limit still applies. Last, it empties the limit and expects the refusal message. Every
 * lookup inside the widget goes through the CATEGORIES XPath.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * A widget's settings: a new row limit is saved and shown, an empty one is refused; a collapsed widget
 * stays collapsed.
 */
public class WidgetSettingIT extends BrowserTestBase {

    /**
     * Matches a panel whose class list has the whole token z-panel, so elements carrying only
     * classes such as z-panel-exp do not match; the panel must contain the widget's title text.
     */
    private static final String CATEGORIES = "//div[contains(concat(' ', @class, ' '), ' z-panel ')][.//*[text()='Alerts by Category']]";

    @Test
    public void newRowLimitIsShownAndACollapsedWidgetStaysCollapsed() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        // Waiting for Security makes sure the widget's rows are rendered before its settings are
        // opened.
        find(byText("Security"));
        find(By.xpath(CATEGORIES + "//button[text()='Settings']")).click();
        shown(By.cssSelector(".z-intbox")).sendKeys("2");
        shown(byText("Save")).click();
        // The row count is read only after Security has disappeared from the page, which the test
        // takes as the new limit being applied.
        wait.until(ExpectedConditions.invisibilityOfElementLocated(byText("Security")));
        assertEquals(2, driver.findElements(By.xpath(CATEGORIES + "//tr[contains(@class,'z-listitem')]")).size());

        find(By.xpath(CATEGORIES + "//*[contains(@class,'z-panel-exp')]")).click();
        // The collapsed class is awaited before reloading, so the reload checks the kept state.
        wait.until(ExpectedConditions.attributeContains(By.xpath(CATEGORIES), "class", "z-panel-colpsd"));
        open("/overview");
        // SQLPROD01 showing marks the reloaded overview as rendered.
        find(byText("SQLPROD01"));
        wait.until(ExpectedConditions.attributeContains(By.xpath(CATEGORIES), "class", "z-panel-colpsd"));
        find(By.xpath(CATEGORIES + "//*[contains(@class,'z-panel-exp')]")).click();
        find(byText("Operations"));
        // After expanding again, the limit of two must still hold.
        assertEquals(2, driver.findElements(By.xpath(CATEGORIES + "//tr[contains(@class,'z-listitem')]")).size());

        // an emptied limit is refused with the widget's message
        find(By.xpath(CATEGORIES + "//button[text()='Settings']")).click();
        shown(By.cssSelector(".z-intbox")).clear();
        shown(byText("Save")).click();
        // Matched by prefix because only the start of the message is fixed here.
        find(By.xpath("//*[starts-with(text(), \"Limit can't be more than\")]"));
    }
}
