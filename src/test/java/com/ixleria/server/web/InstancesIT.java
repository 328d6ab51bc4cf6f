package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * The two instance dialogs: the full one behind the header's "Manage instances" item, and the
 * administration page's list of managed and unmanaged instances.
 */
public class InstancesIT extends DialogTestBase {

    @Test
    public void administratorSearchesFiltersAndChangesTheMonitoringStatusOfAnInstance() {
        openInstances();
        // The test data holds five instances.
        assertEquals(5, instanceNames().size());
        // Clicking the "Instance" header sorts by name, so SQLDEV01 comes first.
        find(byText("Instance")).click();
        wait.until(driver -> instanceNames().get(0).equals("SQLDEV01"));
        search("test");
        // The lower-case "test" still finds only SQLTEST01.
        wait.until(driver -> instanceNames().equals(List.of("SQLTEST01")));

        // the search settings: a tag, then clear filters
        filterByCriticalApps();
        click("Search settings");
        click("Clear filters");
        // Clearing the filters brings back all five instances.
        wait.until(driver -> instanceNames().size() == 5);

        // a product's monitoring status, saved, then set back
        setMonitoring("SQLTEST01", true);
        // Signs in and loads the page again, so the next call's check proves the first save was
        // kept. Setting it back also leaves the data as the other tests expect.
        openInstances();
        setMonitoring("SQLTEST01", false);
    }

    @Test
    public void discardedEditsLeaveTheListAndTheTagFilterWorksAfterAReload() {
        openInstances();
        select("SQLTEST01");
        toggleMonitoring();
        click("Discard");
        wait.until(driver -> !monitoring().isSelected());
        select("SQLPROD01");
        select("SQLTEST01");
        // Choosing another instance and coming back shows the discarded change was not kept in the
        // list either.
        wait.until(driver -> !monitoring().isSelected());

        // the filtered list is kept in the session: the page reloaded still offers the tags
        filterByCriticalApps();
        // The reload drops the page state, so the tags must come from the session.
        open("/instances");
        find(byText("SQLPROD01"));
        filterByCriticalApps();
    }

    @Test
    public void administratorRemovesAnUnmanagedInstanceAfterConfirmation() {
        openAdministration();
        clickLink("Manage instances");
        find(byText("SQLPROD01"));
        // The combo box of the highlighted dialog. The "Unmanaged" text may sit on the item or on
        // a child of it.
        shown(By.cssSelector(".z-window-highlighted .z-combobox-btn")).click();
        shown(By.xpath("//*[contains(@class,'z-comboitem')][.//*[text()='Unmanaged'] or text()='Unmanaged']")).click();
        // One unmanaged instance is in the data.
        wait.until(driver -> dialogRows().size() == 1);
        click("Remove");
        answer("Remove this unmanaged instance?", "Yes");
        wait.until(driver -> dialogRows().isEmpty());
        clickLink("Close");
        clickLink("Manage instances");
        find(byText("SQLPROD01"));
        // The removed instance no longer appears in the dialog.
        assertTrue(driver.findElements(byText("SQLDEV01")).stream().noneMatch(WebElement::isDisplayed));
    }

    /** Signs in as the administrator and opens the full instances dialog from the header's menu. */
    private void openInstances() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        shown(By.xpath("//button[contains(@class,'z-menu-btn')][contains(., 'Administration')]")).click();
        click("Manage instances");
        waitForPath("/instances");
        find(byText("SQLPROD01"));
    }

    private List<String> instanceNames() {
        // Rows with a radio button; their second cell holds the instance name.
        return driver.findElements(By.xpath("//tr[contains(@class,'z-row')][.//*[contains(@class,'z-radio')]]/td[2]"))
                .stream().map(WebElement::getText).collect(Collectors.toList());
    }

    private List<WebElement> dialogRows() {
        return driver.findElements(By.cssSelector(".z-window-highlighted .z-rows .z-row"));
    }

    private void filterByCriticalApps() {
        click("Search settings");
        shown(By.xpath("//*[contains(@class,'z-listitem')][contains(., 'Critical Apps')]")).click();
        click("Search");
        wait.until(driver -> instanceNames().equals(List.of("SQLPROD01")));
    }

    /** Chooses the instance in the list and waits for its details. */
    private void select(String instance) {
        wait.until(driver -> {
            find(byText(instance)).click();
            // Clicks again until the details show this instance, since a click during a redraw can
            // be lost.
            return shown(By.className("instance-details-name")).getText().equals(instance);
        });
    }

    /** IxleriaMonitor's check box on the chosen instance. */
    private WebElement monitoring() {
        return shown(By.xpath("//tr[contains(@class,'z-row')][.//*[text()='IxleriaMonitor']]//input[@type='checkbox']"));
    }

    /** Clicks IxleriaMonitor's check box on the chosen instance and waits for Save and Discard to turn on. */
    private void toggleMonitoring() {
        monitoring().click();
        wait.until(driver -> shown(byText("Discard")).isEnabled());
    }

    /** Chooses the instance and sets IxleriaMonitor's check box on it, then saves. */
    private void setMonitoring(String instance, boolean managed) {
        find(byText(instance)).click();
        assertEquals(!managed, monitoring().isSelected());
        toggleMonitoring();
        click("Save");
        // Discard hides once the save is done, so this waits for the save.
        wait.until(driver -> driver.findElements(byText("Discard")).stream().noneMatch(WebElement::isDisplayed));
    }
}
