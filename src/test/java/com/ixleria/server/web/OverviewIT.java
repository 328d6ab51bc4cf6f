package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The Overview dashboard: its widgets with the Core Services' data, their order after a drag, and
 * the product filter.
 */
public class OverviewIT extends BrowserTestBase {

    @Test
    public void widgetsShowTheirDataAndAMovedWidgetStaysWhereItWasDropped() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        find(By.cssSelector("area[title='(CRITICAL, ALERTS) = 4']"));
        find(byText("SQLPROD01"));
        find(byText("Performance"));
        find(byText("2 critical, 2 warning, 1 OK, 1 info alerts"));

        new Actions(driver).clickAndHold(find(byText("Alert Counts"))).moveByOffset(10, 10)
                .moveToElement(find(byText("Alerts by Product"))).moveByOffset(0, 25).release().perform();
        List<String> moved = Arrays.asList("Top Instances by Alerts", "Alerts by Category", "Alert Counts", "Alerts by Product");
        wait.until(d -> widgetTitles().equals(moved));
        open("/overview");
        find(byText("SQLPROD01"));
        assertEquals(moved, widgetTitles());
    }

    @Test
    public void chosenProductNarrowsTheWidgetsAndClearBringsThemBack() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("SQLPROD01"));
        find(By.cssSelector("img[src*='filter.svg']")).click();
        find(By.cssSelector("i.z-bandbox-btn")).click();
        find(By.xpath("//div[contains(@class,'z-bandbox-pp')]//label[text()='Monitor']")).click();
        find(By.xpath("//div[contains(@class,'z-bandbox-pp')][.//label[text()='Monitor']]//button[text()='Done']")).click();
        find(byText("OK")).click();
        find(byText("No widgets"));

        open("/overview");
        wait.until(ExpectedConditions.attributeToBe(By.cssSelector(".z-textbox"), "value", "Products:IxleriaMonitor, "));
        find(By.cssSelector("img[src*='filter.svg']")).click();
        find(byText("Clear")).click();
        wait.until(ExpectedConditions.stalenessOf(find(byText("SQLPROD01"))));
        open("/overview");
        find(byText("SQLPROD01"));
        assertEquals("", find(By.cssSelector(".z-textbox")).getDomProperty("value"));
    }

    @SuppressWarnings("unchecked")
    private List<String> widgetTitles() {
        return (List<String>) ((JavascriptExecutor) driver).executeScript(
                "return Array.from(document.querySelectorAll('.z-panel .z-caption-l')).map(function (t) { return t.textContent; });");
    }
}
