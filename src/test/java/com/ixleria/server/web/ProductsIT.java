package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The product management dialog of the administration page and the migration dialog it opens.
 * Each test leaves the products as it found them.
 */
public class ProductsIT extends DialogTestBase {

    @Test
    public void administratorSearchesEditsRegistersAndUnregistersProducts() {
        openProducts();
        // Four products are registered at the start, and each test brings the count back to four.
        assertEquals(4, productRows().size());
        search("invent");
        // The list refreshes after the search, so the test waits for the count instead of
        // asserting it at once. An empty search brings all rows back.
        wait.until(driver -> productRows().size() == 1);
        search("");
        wait.until(driver -> productRows().size() == 4);

        // Cancel drops the unsaved edits from the list too
        chooseProduct("prod2");
        type("Display name", "Edited");
        click("Cancel");
        find(byText("Monitor PROD2"));

        // a blank password, then a duplicate instance name, are refused with their messages
        chooseProduct("prod2");
        type("Location", "10.0.0.4");
        click("Save");
        answer("Enter the password.", "OK");
        type("Password", "monitor-pw");
        type("Instance", "firstinstance");
        click("Save");
        // The instance name firstinstance already belongs to another product.
        answer("A product with this instance name exists already.", "OK");

        // a blank location and display name keep their values; the new instance name shows in the header
        type("Location", "");
        type("Password", "monitor-pw");
        type("Instance", "prod3");
        type("Display name", "");
        click("Save");
        answer("The product was saved.", "OK");
        find(byText("Dashboard")).click();
        find(byText("prod3"));
        openProducts();
        chooseProduct("prod3");
        assertEquals("Monitor PROD2", field("Display name").getAttribute("value"));
        // The blank location fell back to a location ending in /apps.
        assertTrue(field("Location").getAttribute("value").endsWith("/apps"));
        // Save is enabled by typing in the location or user name (a blank location shows its error instead)
        type("User name", "IXLERIA\\svc-monitor2");
        type("User name", "IXLERIA\\svc-monitor");
        type("Password", "monitor-pw");
        // Setting the instance back to prod2 leaves the products as this test found them.
        type("Instance", "prod2");
        click("Save");
        answer("The product was saved.", "OK");

        // registering: a port where no such product runs, an empty host, then the right entry, which signs out
        openProducts();
        // 70000 is above the highest TCP port, 65535, so no product can answer there.
        register("IxleriaAudit", "70000", "audit-pw");
        answer("No such product was found at this host and port.", "OK");
        field("Host").sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.DELETE);
        String hostError = "Enter a host: letters, digits and hyphens, parts joined by dots.";
        assertTrue(find(byText(hostError)).isDisplayed());
        type("Host", "127.0.0.1");
        wait.until(ExpectedConditions.invisibilityOfElementLocated(byText(hostError)));
        // With a null kind the open form keeps its chosen kind and filled host; only the port and
        // password are typed again.
        register(null, "9103", "audit-pw");
        answer("The product was registered. You will be signed out.", "OK");
        waitForPath("/login");
        openProducts();
        // audit is the fifth product, and it is unregistered below.
        assertEquals(5, productRows().size());

        // unregistering after confirmation signs out, and the product is gone
        chooseProduct("audit");
        click("Unregister");
        answer("Unregister this product? You will be signed out.", "Yes");
        waitForPath("/login");
        openProducts();
        assertEquals(4, productRows().size());
    }

    @Test
    public void administratorMigratesAProductToAnotherHost() {
        openProducts();
        // backup is registered here and unregistered at the end, so the count stays at four.
        register("IxleriaBackup", "9104", "backup-pw");
        answer("The product was registered. You will be signed out.", "OK");
        waitForPath("/login");
        openProducts();
        chooseProduct("backup");
        click("Migrate");
        type("Host", "127.0.0.1");
        type("Port", "1");
        click("Migrate");
        answer("The dashboard at this host and port cannot be reached.", "OK");
        type("Port", Integer.toString(URI.create(BASE_URL).getPort()));
        type("User name", "IXLERIA\\admin");
        type("Password", "admin123");
        click("Migrate");
        answer("The product was migrated. You will be signed out.", "OK");
        waitForPath("/login");
        openProducts();
        chooseProduct("backup");
        assertEquals("http://127.0.0.1:" + URI.create(BASE_URL).getPort(), field("Location").getAttribute("value"));
        click("Unregister");
        answer("Unregister this product? You will be signed out.", "Yes");
        waitForPath("/login");
    }

    /** Signs in as the administrator and opens the products dialog from the administration page. */
    private void openProducts() {
        openAdministration();
        clickLink("Manage products");
        // Waiting for the radio buttons of the highlighted window means the dialog's rows are
        // rendered.
        find(By.cssSelector(".z-window-highlighted .z-radio"));
    }

    private List<WebElement> productRows() {
        // Only rows that hold a radio button count as products.
        return driver.findElements(By.xpath("//tr[contains(@class,'z-row')][.//*[contains(@class,'z-radio')]]"));
    }

    private void chooseProduct(String instanceName) {
        // The instance name goes into a quoted XPath literal, so it must not contain a single
        // quote.
        find(By.xpath("//tr[contains(@class,'z-row')][.//*[normalize-space(text())='" + instanceName + "']]")).click();
        // Unregister appears only once a row is chosen.
        find(byText("Unregister"));
    }

    /** Chooses the product kind (when given) and fills port and password, then registers after the warning. */
    private void register(String kind, String port, String password) {
        if (kind != null) {
            click("Add product");
            find(By.xpath("//tr[.//*[text()='Product']]//*[contains(@class,'z-combobox-btn')]")).click();
            find(By.xpath("//*[contains(@class,'z-comboitem')][contains(., '" + kind + "')]")).click();
            // Choosing the kind fills the host, so the test waits until the host is no longer
            // empty before typing.
            wait.until(driver -> !field("Host").getAttribute("value").isEmpty());
        }
        type("Port", port);
        type("Password", password);
        click("Register");
        answer("Registering a product signs you out. Go on?", "Yes");
    }
}
