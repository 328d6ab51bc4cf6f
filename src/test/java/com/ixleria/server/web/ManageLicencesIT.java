package com.ixleria.server.web;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;

/**
 * The licence dialog: the Core Services' licences in a sortable list; choosing one shows its
 * details, the marker beside its row.
 */
public class ManageLicencesIT extends AdministrationTestBase {

    @Test
    public void choosingALicenceShowsItsDetailsAlsoAfterSorting() {
        openAdministrationAs("admin", "admin123");
        click(link("Manage licenses"));
        waitForProducts("[IxleriaDashboard, IxleriaMonitor, IxleriaInventory]");

        // Indexes count from 0, so 2 is the third row.
        chooseRow(2);
        waitForDetails("[IxleriaInventory, Trial, 5, 2026-09-30]");

        // Clicking the header sorts by product name, putting IxleriaInventory before
        // IxleriaMonitor.
        click(byText("Product"));
        waitForProducts("[IxleriaDashboard, IxleriaInventory, IxleriaMonitor]");
        // The same index now holds another licence. The details must follow the row, not its
        // former place.
        chooseRow(2);
        waitForDetails("[IxleriaMonitor, Production, 10, 2027-12-31]");
        Rectangle row = rows().get(2).getRect();
        Rectangle marker = shown(By.cssSelector(".selection-marker")).getRect();
        // The marker's vertical middle must fall inside the row. For a row at y 200 with height
        // 30, the middle must lie between 201 and 229.
        int middle = marker.getY() + marker.getHeight() / 2;
        assertTrue(middle + " beside " + row.getY(), middle > row.getY() && middle < row.getY() + row.getHeight());
    }

    /** The rows of the licence list, which begin with a radio button. */
    private List<WebElement> rows() {
        return driver.findElements(By.xpath("//tr[.//span[contains(@class,'z-radio')]]"));
    }

    /** Waits until the rows show the products in the order given. */
    private void waitForProducts(String expected) {
        // The first cell holds the radio button, so the product is in cell 1.
        wait.ignoring(StaleElementReferenceException.class).until(d -> expected.equals(rows().stream()
                .map(row -> row.findElements(By.tagName("td")).get(1).getText()).collect(Collectors.toList()).toString()));
    }

    private void chooseRow(int index) {
        rows().get(index).findElement(By.cssSelector(".z-radio input")).click();
    }

    /** Waits until the detail panel shows product, type, licensed instances and expiry. */
    private void waitForDetails(String expected) {
        // Expiry is shown in an input, so its value attribute is read. The other details are read
        // as text.
        wait.ignoring(StaleElementReferenceException.class).until(d -> expected.equals(List.of(detail("Product"), detail("Licence type"), detail("Licensed instances"),
                d.findElement(By.xpath(detailCell("Expires") + "//input")).getAttribute("value")).toString()));
    }

    private String detail(String name) {
        return driver.findElement(By.xpath(detailCell(name))).getText();
    }

    private static String detailCell(String name) {
        // The name goes into an XPath string literal, so a quote in it breaks the expression.
        return "//tr[contains(@class,'z-row')][td[1][normalize-space()='" + name + "']]/td[2]";
    }
}
