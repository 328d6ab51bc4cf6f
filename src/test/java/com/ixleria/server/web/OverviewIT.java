/*
 * Browser tests of the Overview. An administrator checks chart and list data, drags a widget, sees
 * the new order survive a reload, and then follows a chart area to the alerts page with a severity
 * filter set. A second user narrows the widgets by tag and then by product. The filter text is
 * rebuilt after a reload, and clearing it stays cleared across another reload.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The Overview dashboard: its widgets with the Core Services' data, their order after a drag, a bar
 * that opens the alerts of its severity, and the tag and product filter.
 */
public class OverviewIT extends BrowserTestBase {

    @Test
    public void widgetsShowTheirDataAndAMovedWidgetStaysWhereItWasDropped() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        // The image-map area of the chart shows that the chart has been drawn with its data.
        find(By.cssSelector("area[title='(CRITICAL, ALERTS) = 4']"));
        find(byText("SQLPROD01"));
        find(byText("Performance"));
        find(byText("2 critical, 2 warning, 1 OK, 1 info alerts"));

        // The small first offset starts the drag. The drop point is 25 pixels below the other
        // widget's caption, and the order that results puts the moved widget just ahead of it.
        new Actions(driver).clickAndHold(find(byText("Alert Counts"))).moveByOffset(10, 10)
                .moveToElement(find(byText("Alerts by Product"))).moveByOffset(0, 25).release().perform();
        List<String> moved = Arrays.asList("Top Instances by Alerts", "Alerts by Category", "Alert Counts", "Alerts by Product");
        wait.until(d -> widgetTitles().equals(moved));
        // After a reload the order must be unchanged, so the move has to be stored beyond the
        // page.
        open("/overview");
        find(byText("SQLPROD01"));
        assertEquals(moved, widgetTitles());

        // the chart is drawn again once it has taken its panel's width: a click on the first drawing is lost
        wait.ignoring(StaleElementReferenceException.class).ignoring(TimeoutException.class).until(d -> {
            // Each attempt finds the area anew and clicks it, then waits two seconds for the URL.
            // Timeouts and stale elements are ignored, so the outer wait retries.
            d.findElement(By.cssSelector("area[title='(CRITICAL, ALERTS) = 4']")).click();
            return new WebDriverWait(d, Duration.ofSeconds(2)).until(ExpectedConditions.urlToBe(BASE_URL + "/alerts"));
        });
        assertEquals("Severity: Critical \u00d7", find(By.cssSelector(".alert-filter-item")).getText());
    }

    @Test
    public void chosenTagAndProductNarrowTheWidgetsAndClearBringsThemBack() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        find(byText("SQLPROD01"));
        // a tag narrows the widgets' data to the alerts of its instances
        find(By.cssSelector("img[src*='filter.svg']")).click();
        // The second bandbox button is the tag picker; the first is the product picker, as used
        // below. Waiting for it to be clickable covers the opening of the filter popup.
        wait.until(ExpectedConditions.elementToBeClickable(By.xpath("(//i[contains(@class,'z-bandbox-btn')])[2]"))).click();
        find(By.xpath("//div[contains(@class,'z-bandbox-pp')]//label[text()='Finance']")).click();
        find(By.xpath("//div[contains(@class,'z-bandbox-pp')][.//label[text()='Finance']]//button[text()='Done']")).click();
        find(byText("OK")).click();
        // The Finance tag leaves out the first instance row, while the second instance still
        // shows.
        wait.until(d -> d.findElements(byText("SQLPROD01")).isEmpty());
        find(byText("SQLPROD02"));

        find(By.cssSelector("img[src*='filter.svg']")).click();
        wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector("i.z-bandbox-btn"))).click();
        find(By.xpath("//div[contains(@class,'z-bandbox-pp')]//label[text()='Monitor']")).click();
        find(By.xpath("//div[contains(@class,'z-bandbox-pp')][.//label[text()='Monitor']]//button[text()='Done']")).click();
        find(byText("OK")).click();
        // The product filter combined with the tag leaves nothing to show.
        find(byText("No widgets"));

        open("/overview");
        // After a reload, the text box is rebuilt with products first and then tags.
        wait.until(ExpectedConditions.attributeToBe(By.cssSelector(".z-textbox"), "value", "Products:IxleriaMonitor, Tags:Finance,"));
        find(By.cssSelector("img[src*='filter.svg']")).click();
        find(byText("Clear")).click();
        // Reads the live value property, which Clear changes without a reload.
        wait.ignoring(StaleElementReferenceException.class)
                .until(d -> d.findElement(By.cssSelector(".z-textbox")).getDomProperty("value").isEmpty());
        open("/overview");
        find(byText("SQLPROD01"));
        // Still empty after another reload, so Clear also dropped the stored filter.
        assertEquals("", find(By.cssSelector(".z-textbox")).getDomProperty("value"));
    }

    @SuppressWarnings("unchecked")
    private List<String> widgetTitles() {
        // Collects the caption texts in page order in one script call.
        return (List<String>) ((JavascriptExecutor) driver).executeScript(
                "return Array.from(document.querySelectorAll('.z-panel .z-caption-l')).map(function (t) { return t.textContent; });");
    }
}
