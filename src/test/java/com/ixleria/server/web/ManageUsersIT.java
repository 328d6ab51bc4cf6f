/*
 * Drives the manage-users dialog through one account's whole life. It first checks that the
 * administrator's own row is refused and that malformed or rejected accounts are refused. It then
 * adds a user with one permission, adds a second permission, disables the user and deletes them.
 * After every save or delete, the dialog reloads the page, so the test waits for the old link to
 * go stale before reopening. It then reads the user's row again to confirm that the roles and the
 * status were kept.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The manage-users dialog: accounts checked against the directory when added; a user added,
 * edited, disabled and deleted, each change seen again when the dialog is opened anew.
 */
public class ManageUsersIT extends AdministrationTestBase {

    /**
     * The Java literal yields DOMAIN\\name, which in the CSS string is an escaped single
     * backslash, matching the placeholder text DOMAIN\name.
     */
    private static final By ACCOUNT = By.cssSelector("input[placeholder='DOMAIN\\\\name']");
    /**
     * A row label: the display name, then the account.
     */
    private static final String ANNA = "Anna Smith - IXLERIA\\asmith";

    @Test
    public void userIsAddedEditedDisabledAndDeleted() {
        openAdministrationAs("admin", "admin123");
        click(link("Manage users"));
        click(byText("Administrator - IXLERIA\\admin"));
        expectMessage("You cannot edit your own account.");

        click(link("Add user or group"));
        // Text without a backslash raises a client-side error box before anything is saved.
        shown(ACCOUNT).sendKeys("nodomain");
        assertEquals("Enter the account as DOMAIN\\name.", shown(By.cssSelector(".z-errbox")).getText().trim());
        // Each pair holds an account and its expected message. The dialog stays open after each
        // refusal, so the field is cleared and retyped every round.
        for (String[] refused : new String[][] {{"IXLERIA\\nobody", "The user is not a valid domain user."},
                {"IXLERIA\\contractor", "The user has no directory access."}, {"IXLERIA\\jdoe", "The user exists already."}}) {
            WebElement account = shown(ACCOUNT);
            account.clear();
            account.sendKeys(refused[0]);
            click(button("Save"));
            expectMessage(refused[1]);
        }
        shown(ACCOUNT).clear();
        shown(ACCOUNT).sendKeys("IXLERIA\\asmith");
        displayName().sendKeys("Anna Smith");
        // Index 0 is the permission's product box and index 1 its role box.
        choose(0, "IxleriaMonitor (firstinstance)");
        choose(1, "ProductUser");
        click(button("Save"));
        savedAndReopened();

        // Role labels joined by spaces, followed by the status cell.
        assertEquals("ProductUser Enabled", rowOf(ANNA));
        click(byText(ANNA));
        click(button("Add permission"));
        choose(0, "IxleriaInventory (firstinstance)");
        // a permission without its role is refused, and its row kept
        click(button("Save"));
        expectMessage("Choose a product and a role for every permission first.");
        choose(1, "ProductGuest");
        // unsaved changes are kept when the discard is declined
        click(byText("John Doe - IXLERIA\\jdoe"));
        click(button("No"));
        click(button("Save"));
        savedAndReopened();

        // The search narrows the list. The test waits until the other user disappears before
        // reading the row.
        shown(By.cssSelector("input[placeholder='Search']")).sendKeys("smith");
        wait.until(ExpectedConditions.invisibilityOfElementLocated(byText("John Doe - IXLERIA\\jdoe")));
        assertEquals("ProductUser ProductGuest Enabled", rowOf(ANNA));
        click(byText(ANNA));
        // Clicking the label toggles the Enabled box off.
        click(By.xpath("//label[normalize-space()='Enabled']"));
        click(button("Save"));
        savedAndReopened();

        assertEquals("ProductUser ProductGuest Disabled", rowOf(ANNA));
        click(byText(ANNA));
        click(button("Delete"));
        assertTrue(shown(byText("Delete this user?")).isDisplayed());
        // The link is taken before Yes, so that its going stale proves the reload happened.
        WebElement page = driver.findElement(link("Manage users"));
        click(button("Yes"));
        reopen(page);
        shown(byText("John Doe - IXLERIA\\jdoe"));
        // No displayed element carries the deleted user's text.
        assertFalse(driver.findElements(byText(ANNA)).stream().anyMatch(WebElement::isDisplayed));
    }

    private WebElement displayName() {
        return shown(By.xpath("//span[normalize-space()='Display name']/following::input[1]"));
    }

    /** The roles and the status in the row of the user. */
    private String rowOf(String user) {
        // The row whose first cell is the user: cell 1 holds the role labels and cell 2 the
        // status.
        List<WebElement> cells = shown(By.xpath("//tr[contains(@class,'z-listitem')][td[1][normalize-space()='" + user + "']]"))
                .findElements(By.tagName("td"));
        return cells.get(1).findElements(By.cssSelector(".z-label")).stream().map(WebElement::getText)
                .collect(Collectors.joining(" ")) + " " + cells.get(2).getText();
    }

    private void expectMessage(String message) {
        assertTrue(shown(byText(message)).isDisplayed());
        click(button("OK"));
    }

    /** Confirms the saved message, after which the dialog loads the page again, and opens the dialog anew. */
    private void savedAndReopened() {
        assertTrue(shown(byText("The user is saved.")).isDisplayed());
        // Taken before OK; reopen waits for it to go stale.
        WebElement page = driver.findElement(link("Manage users"));
        click(button("OK"));
        reopen(page);
    }

    private void reopen(WebElement page) {
        // Clicking before the reload ends would hit the old page, which is about to be replaced.
        wait.until(ExpectedConditions.stalenessOf(page));
        click(link("Manage users"));
    }
}
