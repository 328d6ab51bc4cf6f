package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;

/**
 * The administration page: reached from the header's menu by an administrator, with its links,
 * the send-notification popup opened by the menu item at once; out of reach of other users.
 */
public class AdministrationIT extends AdministrationTestBase {

    @Test
    public void administratorReachesThePageAndItsLinksFromTheMenu() {
        // The ordinary user's refusal is tested in userIsKeptOut.
        signIn("admin", "admin123");
        waitForPath("/overview");
        openAdministrationMenu("Administration");
        waitForPath("/administration");
        for (String name : new String[] {"Manage users", "Manage products", "Manage instances", "Manage licenses",
                "Customize dashboard", "Customize tab order", "Send notification"}) {
            assertTrue(name, shown(link(name)).isDisplayed());
        }

        openAdministrationMenu("Send notification");
        // The menu item opens the popup directly, and the address records the open dialog as
        // currentModal.
        waitForPath("/administration?currentModal=sendNotification");
        assertTrue(shown(By.cssSelector(".z-popup textarea")).isDisplayed());
        // over the link that opens it
        assertEquals(shown(link("Send notification")).getLocation(), shown(By.cssSelector(".z-popup")).getLocation());
    }

    private void openAdministrationMenu(String item) {
        // The header button has to be clicked first to open the popup that holds the menu items.
        click(By.xpath("//button[contains(@class,'z-menu-btn')][contains(., 'Administration')]"));
        // translate turns no-break spaces into plain ones before comparing, since ZK's menu text
        // may hold them.
        click(By.xpath("//*[contains(@class,'z-menupopup')]//*[normalize-space(translate(text(), '\u00a0', ' '))='" + item + "']"));
    }

    @Test
    public void userIsKeptOut() {
        openAdministrationAs("jdoe", "jdoe123");
        // access denied: the unauthorised page sends to the login page
        waitForPath("/login");
    }
}
