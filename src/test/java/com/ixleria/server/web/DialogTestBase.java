package com.ixleria.server.web;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * What the tests of the administration dialogs do on their forms and message boxes.
 */
public abstract class DialogTestBase extends AdministrationTestBase {

    /** Signs in as the administrator and opens the administration page. */
    protected void openAdministration() {
        openAdministrationAs("admin", "admin123");
    }

    /**
     * The last shown element found: the header and the dialogs hold hidden elements of the same
     * texts, and a dialog opened over another comes later in the page.
     */
    @Override
    protected WebElement shown(By by) {
        // The last displayed match wins. A null result makes the wait try again, and stale
        // elements from a redraw are skipped the same way.
        return wait.ignoring(StaleElementReferenceException.class).until(driver -> driver.findElements(by).stream()
                .filter(WebElement::isDisplayed).reduce((first, last) -> last).orElse(null));
    }

    /** The shown input in the form row of the label. */
    protected WebElement field(String label) {
        // The label goes into an XPath string literal, so a label containing a single quote breaks
        // the expression.
        return shown(By.xpath("//tr[contains(@class,'z-row')][.//*[normalize-space(text())='" + label + "']]//input"));
    }

    /** Replaces the text of the field and leaves it, as a person does. */
    protected void type(String label, String text) {
        // Ctrl+A and Delete empty the field first. TAB leaves it, which lets ZK send the change to
        // the server.
        field(label).sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE, text, Keys.TAB);
    }

    /** Types into the search box (the first combo box of the page) and leaves it. */
    protected void search(String text) {
        // Same keys as type(): clear, write, then leave so the change is sent.
        find(By.cssSelector(".z-combobox-inp")).sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE, text, Keys.TAB);
    }

    /** Clicks the shown element of the text, again when ZK has drawn it anew meanwhile. */
    protected void click(String text) {
        // false makes the wait look the element up and click again until it times out.
        wait.until(driver -> {
            try {
                shown(byText(text)).click();
                return true;
            } catch (StaleElementReferenceException e) {
                return false;
            }
        });
    }

    /** Clicks the link of the administration page. */
    protected void clickLink(String text) {
        find(link(text)).click();
    }

    /** Waits for the message and presses the button of the message box. */
    protected void answer(String message, String button) {
        find(byText(message));
        find(By.xpath("//*[contains(@class,'z-messagebox-window')]//*[normalize-space(text())='" + button + "']")).click();
        // Waiting until the message is gone keeps the next step off a closing message box.
        wait.until(ExpectedConditions.invisibilityOfElementLocated(byText(message)));
    }
}
