/*
 * Browser tests of the administrator's dashboard layout dialog, widget settings and product tab
 * order. A layout is checked as a string of widget titles per column, such as "[[A, B], [C]]". The
 * titles are read from the child divs of the flex container. The tests save settings on the
 * server, and the first and third restore defaults (the first by "Reset to default view" and Save,
 * the third by "Reset to default order") so that other tests see the same starting state.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The administrator's dashboard layout dialog and the product tab order (dialog and header menu).
 */
public class CustomizeDashboardIT extends BrowserTestBase {

    /**
     * This is the layout the dialog shows by default. The first test resets to it and checks it
     * again at the end.
     */
    private static final String DEFAULT_LAYOUT = "[[Alert Counts, Top Instances by Alerts], [Alerts by Category, Alerts by Product]]";

    /** The dialogs draw their parts anew after each change. */
    @Before
    public void ignoreRedrawnElements() {
        // JUnit runs the superclass's @Before first, so wait already exists. Since ignoring
        // changes the shared wait, every later wait in these tests skips stale element errors.
        wait.ignoring(StaleElementReferenceException.class);
    }

    @Test
    public void administratorCustomizesTheLayoutAndWhoSeesTheDashboard() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        find(By.xpath("//button[contains(@class,'z-menu-btn')][contains(., 'Administration')]")).click();
        clickVisible("Customize dashboard");
        waitForPath("/administration?currentModal=customizeDBADashboard");
        assertColumns(DEFAULT_LAYOUT);

        clickVisible("Add widget");
        // The Add widget popup's combobox chooses column "2". The chosen widget is then appended
        // to the end of that column.
        find(By.cssSelector(".z-popup .z-combobox-btn")).click();
        clickVisible("2");
        clickVisible("Top Alerts by Metric");
        assertColumns("[[Alert Counts, Top Instances by Alerts], [Alerts by Category, Alerts by Product, Top Alerts by Metric]]");
        // Closing Alert Counts's panel removes it from the first column, leaving Top Instances by
        // Alerts alone there.
        panel("Alert Counts").findElement(By.cssSelector(".z-panel-close")).click();
        assertColumns("[[Top Instances by Alerts], [Alerts by Category, Alerts by Product, Top Alerts by Metric]]");
        // Dropping 10 pixels above the target's middle places the dragged widget before the target
        // in the first column.
        drag(panel("Alerts by Product").findElement(By.cssSelector(".z-panel-header")), panel("Top Instances by Alerts"), -10);
        assertColumns("[[Alerts by Product, Top Instances by Alerts], [Alerts by Category, Top Alerts by Metric]]");

        clickVisible("Add column");
        assertColumns("[[Alerts by Product, Top Instances by Alerts], [Alerts by Category, Top Alerts by Metric], []]");
        // Removing a column asks for confirmation. The layout changes only after Yes.
        clickVisible("Remove column");
        assertEquals("Remove the last column? Its widgets can be added again.", find(By.cssSelector(".z-messagebox")).getText());
        clickVisible("Yes");
        assertColumns("[[Alerts by Product, Top Instances by Alerts], [Alerts by Category, Top Alerts by Metric]]");

        // the width boxes take only numbers: letters leave the box empty
        List<WebElement> widths = driver.findElements(By.cssSelector(".z-doublebox"));
        // The width boxes are looked up once, and these references are reused for every entry
        // below.
        widths.get(0).clear();
        // Letters are not accepted, so the box is left empty. Leaving it with Tab raises the
        // empty-field error.
        widths.get(0).sendKeys("abc", Keys.TAB);
        assertEquals("This field may not be empty or contain only spaces.", find(By.cssSelector(".z-errbox")).getText());
        // With only the first width changed to 60, Apply refuses because the column widths do not
        // add up to 100.
        widths.get(0).sendKeys("60", Keys.TAB);
        clickVisible("Apply");
        assertEquals("The column widths must add up to 100.", find(By.cssSelector(".z-messagebox")).getText());
        clickVisible("OK");
        widths.get(0).clear();
        // Widths of 70 + 30 = 100 are accepted. The wait then polls until the first column's style
        // carries 70.
        widths.get(0).sendKeys("70", Keys.TAB);
        widths.get(1).clear();
        widths.get(1).sendKeys("30", Keys.TAB);
        clickVisible("Apply");
        wait.until(d -> d.findElement(By.xpath("//div[contains(@style,'display:flex')]/div")).getAttribute("style").contains("70"));

        // The visibility rule is the dialog's second combobox. The first one chooses the view.
        chooseVisibility("Hide DBA Dashboard to all users");
        clickVisible("Save");
        wait.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".z-window-highlighted")));

        open("/overview");
        // The overview shows widget titles as .z-caption-l, not the dialog's .z-caption .z-label,
        // hence the other selector.
        assertColumns("[[Alerts by Product, Top Instances by Alerts], [Alerts by Category, Top Alerts by Metric]]", ".z-caption-l");
        assertEquals("width: 70%;", driver.findElement(By.xpath("//div[contains(@style,'display:flex')]/div")).getAttribute("style"));

        // the administration page's link opens the dialog with what was saved
        open("/administration");
        clickVisible("Customize dashboard");
        assertColumns("[[Alerts by Product, Top Instances by Alerts], [Alerts by Category, Top Alerts by Metric]]");
        assertEquals("70", driver.findElements(By.cssSelector(".z-doublebox")).get(0).getAttribute("value"));

        // With the dashboard hidden to all users, jdoe's sign-in ends on /render?id=2 instead of
        // /overview.
        open("/j_spring_security_logout");
        signIn("jdoe", "jdoe123");
        waitForPath("/render?id=2");

        // back to the defaults for the other tests
        open("/j_spring_security_logout");
        signIn("admin", "admin123");
        waitForPath("/overview");
        // Opening the dialog straight from its URL, the test resets the layout and the visibility
        // so later tests start from DEFAULT_LAYOUT.
        open("/administration?currentModal=customizeDBADashboard");
        clickVisible("Reset to default view");
        assertColumns(DEFAULT_LAYOUT);
        chooseVisibility("Show DBA Dashboard to all users");
        clickVisible("Save");
        wait.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".z-window-highlighted")));
    }

    @Test
    public void widgetStateResetAndOtherViewKeepWhatWasChosen() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        open("/administration?currentModal=customizeDBADashboard");
        // The widget's Settings popup sets Alert Counts to Collapsed. Its own Save stores the
        // state at once, before the dialog's Save.
        panel("Alert Counts").findElement(By.xpath(".//button[normalize-space()='Settings']")).click();
        clickVisible("Collapsed");
        // The popup's Save is found among hidden Save buttons and kept, so the test can wait for
        // it to disappear.
        WebElement saveSettings = shown(By.xpath("//*[contains(@class,'z-popup')]//button[normalize-space()='Save']"));
        saveSettings.click();
        wait.until(ExpectedConditions.invisibilityOf(saveSettings));
        // a new session reads the stored state
        open("/j_spring_security_logout");
        signIn("admin", "admin123");
        waitForPath("/overview");
        // In a fresh session a collapsed panel has its body hidden, which shows that the state was
        // read from storage.
        assertFalse(panel("Alert Counts").findElement(By.cssSelector(".z-panelchildren")).isDisplayed());

        open("/administration?currentModal=customizeDBADashboard");
        clickVisible("Reset to default view");
        saveDialog();
        open("/overview");
        assertTrue(panel("Alert Counts").findElement(By.cssSelector(".z-panelchildren")).isDisplayed());

        // a change left unsaved in the Overview is not saved into the Details View
        open("/administration?currentModal=customizeDBADashboard");
        // The drag is left unsaved in the Overview. Switching the first combobox to Details View
        // must show that view's own saved layout.
        drag(panel("Alerts by Product").findElement(By.cssSelector(".z-panel-header")), panel("Top Instances by Alerts"), -10);
        assertColumns("[[Alert Counts, Alerts by Product, Top Instances by Alerts], [Alerts by Category]]");
        driver.findElements(By.cssSelector(".z-window-highlighted .z-combobox-btn")).get(0).click();
        shown(By.xpath("//tr[contains(@class,'z-comboitem')][normalize-space(translate(., '\u00a0', ' '))='Details View']")).click();
        assertColumns("[[Top Alerts by Metric], [Alert Counts]]");
        saveDialog();
        // The Details View page shows the same two columns, so the unsaved Overview drag did not
        // carry over into it.
        open("/detailsview?id=3");
        assertColumns("[[Top Alerts by Metric], [Alert Counts]]", ".z-caption-l");
    }

    /**
     * Saving closes the highlighted modal window, and the wait holds until it is gone.
     */
    private void saveDialog() {
        clickVisible("Save");
        wait.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".z-window-highlighted")));
    }

    @Test
    public void productTabOrderIsSetInTheDialogAndInTheHeaderMenu() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        open("/administration");
        clickVisible("Customize tab order");
        List<WebElement> tabs = tabs();
        // Dragging the third tab onto the second one moves it up a place. The tab shows the name
        // in capitals, hence IXLERIAINVENTORY.
        drag(tabs.get(2), tabs.get(1), 0);
        wait.until(d -> tabs().get(1).getText().equals("IXLERIAINVENTORY"));
        clickVisible("Save");
        wait.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".z-window-highlighted")));
        assertEquals("[IxleriaDashboard, IxleriaInventory firstinstance, IxleriaMonitor firstinstance, IxleriaMonitor prod2]",
                productMenu());

        // The cog button opens the header's reorder list. The wait returns null until exactly four
        // items are shown.
        find(By.xpath("//button[img[contains(@src, 'cog-white')]]")).click();
        List<WebElement> items = wait.until(d -> {
            List<WebElement> shown = d.findElements(By.cssSelector(".product-item-reorder"));
            return shown.size() == 4 ? shown : null;
        });
        // Dragging the fourth item onto the second one moves IxleriaMonitor prod2 to second place,
        // as the next assertion expects.
        drag(items.get(3), items.get(1), 0);
        clickVisible("Save");
        assertEquals("Saved.", find(By.cssSelector(".z-messagebox")).getText());
        clickVisible("OK");
        assertEquals("[IxleriaDashboard, IxleriaMonitor prod2, IxleriaInventory firstinstance, IxleriaMonitor firstinstance]",
                productMenu());

        open("/administration");
        clickVisible("Customize tab order");
        // The reset redraws the tabs, so the kept element turning stale shows that the reset has
        // run. The menu read after Cancel is expected in the default order, so the reset takes
        // effect without Save.
        WebElement before = tabs().get(1);
        clickVisible("Reset to default order");
        wait.until(ExpectedConditions.stalenessOf(before));
        clickVisible("Cancel");
        assertEquals("[IxleriaDashboard, IxleriaMonitor firstinstance, IxleriaInventory firstinstance, IxleriaMonitor prod2]",
                productMenu());
    }

    /** The product switcher's entries, read after the page is loaded again. */
    private String productMenu() {
        // The overview is loaded again so the switcher reflects the saved order. The Dashboard
        // entry opens the switcher, and the first find waits for its items.
        open("/overview");
        find(byText("Dashboard")).click();
        find(By.cssSelector(".product-menu-item"));
        List<String> products = new ArrayList<String>();
        for (WebElement item : driver.findElements(By.cssSelector(".product-menu-item")))
            products.add(item.getText().replace('\n', ' '));
        return products.toString();
    }

    /** The tab order dialog's product tabs as shown (the first is the dashboard). */
    private List<WebElement> tabs() {
        // Only shown tabs in the modal window count. The wait keeps polling while none are shown
        // yet.
        return wait.until(d -> {
            List<WebElement> tabs = new ArrayList<WebElement>();
            for (WebElement th : d.findElements(By.cssSelector(".z-window-highlighted th.tab")))
                if (th.isDisplayed())
                    tabs.add(th);
            return tabs.isEmpty() ? null : tabs;
        });
    }

    /** Waits until the dialog's layout shows the widget titles of each column. */
    private void assertColumns(String expected) {
        assertColumns(expected, ".z-caption .z-label");
    }

    /** Waits until the layout shows the widget titles (found by the selector) of each column. */
    private void assertColumns(String expected, String titles) {
        // The check waits for the layout to settle. On a timeout, assertEquals fails with the
        // expected and actual layouts in the message, instead of a bare timeout.
        try {
            wait.until(d -> columns(titles).equals(expected));
        } catch (TimeoutException e) {
            assertEquals(expected, columns(titles));
        }
    }

    private String columns(String titleSelector) {
        List<List<String>> columns = new ArrayList<List<String>>();
        // Each child div of a flex container is one column. Its titles, in page order, become one
        // inner list, and toString gives "[[A, B], [C]]".
        for (WebElement column : driver.findElements(By.xpath("//div[contains(@style,'display:flex')]/div"))) {
            List<String> titles = new ArrayList<String>();
            for (WebElement title : column.findElements(By.cssSelector(titleSelector)))
                titles.add(title.getText());
            columns.add(titles);
        }
        return columns.toString();
    }

    private WebElement panel(String title) {
        // Padding the class attribute with spaces matches the whole class z-panel, not names such
        // as z-panel-header. The panel must contain a caption with exactly this title text.
        return find(By.xpath("//*[contains(concat(' ', @class, ' '), ' z-panel ')][.//*[contains(@class, 'z-caption')]//*[text()='"
                + title + "']]"));
    }

    private void chooseVisibility(String rule) {
        driver.findElements(By.cssSelector(".z-window-highlighted .z-combobox-btn")).get(1).click();
        clickVisible(rule);
    }

    /** Clicks the shown element with this text (hidden ones, such as the header's own Save, share it). */
    private void clickVisible(String text) {
        // The first displayed match is clicked. Returning false keeps the wait polling until one
        // is shown.
        wait.until(d -> {
            for (WebElement element : d.findElements(byText(text)))
                if (element.isDisplayed()) {
                    element.click();
                    return true;
                }
            return false;
        });
    }

    /** Drags with the mouse onto the target, offset vertically from its middle. */
    private void drag(WebElement dragged, WebElement target, int offsetY) {
        // The pointer moves 5 pixels after pressing and before heading to the target's centre. It
        // then shifts by offsetY and pauses 300 ms before releasing.
        new Actions(driver).clickAndHold(dragged).moveByOffset(5, 5).moveToElement(target).moveByOffset(0, offsetY)
                .pause(Duration.ofMillis(300)).release().perform();
    }
}
