/*
 * Runs two browsers in one test. The user signs in first. startBrowser then replaces the inherited
 * driver and wait fields with a second browser, in which the administrator sends a blank message
 * and then a real one. After that, the fields are pointed back at the user's browser to read its
 * header.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * A message sent from the administration page shows in the header of every signed-in user.
 */
public class BroadcastIT extends AdministrationTestBase {

    @Test
    public void messageShowsInAnotherUsersHeaderAndABlankOneIsRefused() throws Exception {
        signIn("jdoe", "jdoe123");
        waitForPath("/overview");
        // These references are kept because startBrowser overwrites the driver and wait fields
        // with the administrator's browser.
        WebDriver user = driver;
        WebDriverWait userWait = wait;
        startBrowser();
        WebDriver administrator = driver;
        try {
            openAdministrationAs("admin", "admin123");
            click(link("Send notification"));
            // Sending with the textarea still empty must show the error box and not send anything.
            click(button("Send"));
            assertEquals("Enter a message; it cannot be empty or only white spaces.",
                    shown(By.cssSelector(".z-errbox")).getText().trim());
            shown(By.cssSelector(".z-popup textarea")).sendKeys("Maintenance at noon");
            click(button("Send"));

            // The helpers (shown, findElements) act on these fields, so swapping them back makes
            // the following checks read the user's page.
            driver = user;
            wait = userWait;
            assertEquals("Maintenance at noon", shown(byText("Maintenance at noon")).getText());
            // one box only: the blank message was not sent
            assertEquals(1, driver.findElements(By.cssSelector(".z-messagebox-window")).size());
        } finally {
            // The administrator's browser is quit here. The fields are restored so that the @After
            // method screenshots and quits the user's browser even when an assertion failed.
            administrator.quit();
            driver = user;
            wait = userWait;
        }
    }
}
