package com.ixleria.server.web;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;

/**
 * Browser tests of the administration page and its dialogs: they find what is shown, as the
 * pages also hold hidden elements with the same text (the header's menu items, the other panel's
 * buttons), and click again when ZK has just redrawn the element.
 */
public abstract class AdministrationTestBase extends BrowserTestBase {

    protected void openAdministrationAs(String name, String password) {
        signIn(name, password);
        waitForPath("/overview");
        open("/administration");
    }

    /** Clicks the element once it is shown and enabled. */
    protected void click(By by) {
        // If ZK redraws the element between finding and clicking it, the stale reference is
        // ignored and the next poll finds it again. A disabled element keeps the wait polling
        // until it times out.
        wait.ignoring(StaleElementReferenceException.class).until(d -> {
            WebElement element = shown(by);
            if (!element.isEnabled()) {
                return false;
            }
            element.click();
            return true;
        });
    }

    protected static By link(String text) {
        // The z-a class limits the match to ZK's links, and normalize-space ignores spacing around
        // the text.
        return By.xpath("//a[contains(@class,'z-a')][normalize-space()='" + text + "']");
    }

    protected static By button(String text) {
        return By.xpath("//button[normalize-space()='" + text + "']");
    }

    /** Opens the combobox (in the order shown) and picks the item. */
    protected void choose(int combobox, String item) {
        // The index counts only the comboboxes that are shown, from zero, in page order.
        wait.ignoring(StaleElementReferenceException.class).until(d -> {
            List<WebElement> boxes = d.findElements(By.cssSelector(".z-combobox"));
            boxes.removeIf(box -> !box.isDisplayed());
            // The wait continues until there are enough shown boxes and the chosen one's input is
            // enabled.
            if (boxes.size() <= combobox || !boxes.get(combobox).findElement(By.tagName("input")).isEnabled()) {
                return false;
            }
            boxes.get(combobox).findElement(By.cssSelector(".z-combobox-btn")).click();
            return true;
        });
        // The item is clicked through click, which waits until the opened list shows it.
        click(By.xpath("//tr[contains(@class,'z-comboitem')][normalize-space(translate(., '\u00a0', ' '))='" + item + "']"));
    }
}
