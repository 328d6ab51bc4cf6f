package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The tags page (/tags, linked from the administration page): manage global tags, import product
 * tags with their conflicts, and what a product user may do there.
 */
public class TagsIT extends AdministrationTestBase {

    /**
     * Scoping lookups to the modal dialog keeps buttons with the same text on the page from
     * matching.
     */
    private static final String DIALOG = "//div[contains(@class,'z-window-modal')]";

    /**
     * This is the name box of the embedded tag editor.
     */
    private static final By NAME_BOX = By.xpath("//div[contains(@class,'z-window-embedded')]//input[contains(@class,'z-textbox')]");

    @Test
    public void manageTags() {
        openTagsAs("admin", "admin123");

        // create a tag with an instance; an empty instance box shows the error on the box
        click(button("Add tag"));
        shown(NAME_BOX).sendKeys("Reporting");
        click(link("Add instance"));
        // The second click, made while the first instance is still empty, raises the error box.
        click(link("Add instance"));
        shown(By.cssSelector(".z-errbox"));
        choose(1, "SQLDEV01");
        click(button("Save"));
        click(button("OK"));

        // reopened: rename it, add a database, remove the instance, save
        openTags();
        click(byText("Reporting"));
        shown(byText("SQLDEV01"));
        shown(NAME_BOX).clear();
        shown(NAME_BOX).sendKeys("Reports");
        click(link("Add database"));
        choose(1, "SQLPROD01");
        choose(2, "HR");
        click(link("Add database"));
        // The concat() form matches the class token z-hlayout exactly, not longer class names that
        // contain it.
        click(By.xpath("//span[text()='SQLDEV01']/ancestor::div[contains(concat(' ', @class, ' '), ' z-hlayout ')][1]//a"));
        click(button("Save"));
        click(button("Yes"));
        // the removal declined stays queued: the next save asks again
        click(button("No"));
        shown(byText("SQLDEV01"));
        click(button("Save"));
        click(button("Yes"));

        openTags();
        click(byText("Reports"));
        shown(byText("HR - SQLPROD01"));
        // SQLDEV01 may still exist in hidden elements, so only displayed ones count.
        assertFalse(driver.findElements(byText("SQLDEV01")).stream().anyMatch(WebElement::isDisplayed));

        // discard puts the saved name back
        shown(NAME_BOX).clear();
        shown(NAME_BOX).sendKeys("Other");
        click(button("Discard changes"));
        // Discard restores the name after a round trip, so the test waits for the value.
        wait.until(ExpectedConditions.attributeToBe(NAME_BOX, "value", "Reports"));

        // search by name, by the options popup, clear the filters
        shown(By.cssSelector("input[placeholder='Search tags']")).sendKeys("fin", Keys.TAB);
        wait.until(d -> tagNames().size() == 1);
        assertEquals("Finance", tagNames().get(0));
        click(button("Search options"));
        click(By.xpath("//label[text()='Inventory']"));
        click(button("Search"));
        // Adding the Inventory option brings in Staging, giving two results.
        wait.until(d -> tagNames().contains("Staging") && tagNames().size() == 2);
        click(link("Clear filters"));
        wait.until(d -> tagNames().size() > 2);

        // several tags checked: only the global one is deleted, after confirmation
        click(By.xpath("//span[text()='Reports']/ancestor::tr[1]//input[@type='checkbox']"));
        click(By.xpath("//span[text()='Staging']/ancestor::tr[1]//input[@type='checkbox']"));
        click(button("Delete tags"));
        click(button("Yes"));
        openTags();
        // Staging survives the delete because only global tags are deleted; the page is reopened
        // so the list comes from the server.
        wait.until(d -> tagNames().contains("Staging") && !tagNames().contains("Reports"));
    }

    @Test
    public void productUserSeesTagsReadOnly() {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        openTags();
        click(byText("Production"));
        // Selenium gives null for an absent boolean attribute, so any value here means read-only.
        assertNotNull(shown(NAME_BOX).getAttribute("readonly"));
        // The buttons may exist but be hidden, so only displayed ones are checked.
        assertFalse(driver.findElements(By.xpath("//button[text()='Add tag' or text()='Import tags' or text()='Delete tag']"))
                .stream().anyMatch(WebElement::isDisplayed));
    }

    @Test
    public void importProductTags() {
        openTagsAs("admin", "admin123");

        // admin administers the Monitor, not the Inventory
        click(byText("Critical Apps"));
        click(button("Import tags"));
        shown(byText("You are not authorized to import the tags of this product."));
        click(button("OK"));

        openTags();
        // The lower-case "production" is a different tag from the global "Production". The wait
        // confirms the editor shows it before the import.
        click(byText("production"));
        wait.until(ExpectedConditions.attributeToBe(NAME_BOX, "value", "production"));
        click(byText("Web Servers"));
        click(button("Import tags"));
        shown(byText("Import Tags - Conflicts"));
        click(By.xpath(DIALOG + "//button[text()='Merge']"));
        // Import is clicked only after Merge has left the dialog, which shows the conflict was
        // resolved.
        wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath(DIALOG + "//button[text()='Merge']")));
        click(By.xpath(DIALOG + "//button[text()='Import']"));
        click(By.xpath(DIALOG + "//button[text()='Save']"));

        // the page reloads: the imported tag is global, the merged one has the local tag's instances
        wait.until(d -> tagNames().stream().filter("Web Servers"::equals).count() == 2);
        click(byText("Production"));
        shown(byText("SQLTEST01"));

        // a new name that a global tag outside the searched list has: the refusal is shown
        openTags();
        shown(By.cssSelector("input[placeholder='Search tags']")).sendKeys("production", Keys.TAB);
        // The search matches both "Production" and "production", so two rows are expected.
        wait.until(d -> tagNames().size() == 2);
        click(byText("production"));
        wait.until(ExpectedConditions.attributeToBe(NAME_BOX, "value", "production"));
        click(button("Import tags"));
        click(link("Import under a new name"));
        // Finance is a global tag outside the searched list, so only the Core Services can refuse
        // the name.
        shown(By.xpath(DIALOG + "//input[contains(@class,'z-textbox')]")).sendKeys("Finance", Keys.TAB);
        click(By.xpath(DIALOG + "//button[text()='Save']"));
        shown(byText("The Core Services request failed."));
        click(button("OK"));
        // After the refusal the conflicts dialog stays open.
        shown(byText("Import Tags - Conflicts"));
    }

    private void openTagsAs(String name, String password) {
        openAdministrationAs(name, password);
        click(link("Manage tags"));
        waitForPath("/tags");
    }

    private void openTags() {
        open("/tags");
        // Finance is in the default list, so seeing it marks the page as loaded.
        shown(byText("Finance"));
    }

    private List<String> tagNames() {
        try {
            // The grid is found by its Product header, the tag name is in the second cell, and
            // blank cells are dropped.
            return driver.findElements(By.xpath("//div[contains(@class,'z-grid')][.//div[text()='Product']]//tr[contains(@class,'z-row')]/td[2]"))
                    .stream().map(WebElement::getText).filter(t -> !t.isEmpty()).collect(Collectors.toList());
        } catch (StaleElementReferenceException e) {
            // Rows can be replaced while they are being read, so the read is retried with no limit
            // until it completes.
            return tagNames();
        }
    }
}
