/*
 * Drives a browser through one successful sign-in and sign-out, then through two failed sign-ins.
 * It checks the landing path, the session cookie's prefix and the login page's error text.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;

/**
 * Signing in and out at /login against the Core Services.
 */
public class SignInIT extends BrowserTestBase {

    @Test
    public void signInLandsOnOverviewAndSignOutReturnsToLogin() {
        signIn("admin", "admin123");
        waitForPath("/overview");
        assertTrue(find(byText("Administrator")).isDisplayed());
        // Only the cookie's prefix is checked; getCookieNamed gives null when the cookie is
        // absent, so a missing cookie fails with a NullPointerException.
        Cookie cookie = driver.manage().getCookieNamed("ixleria-cwf-session");
        assertTrue(cookie.getValue().startsWith("ixleria-cwf-username--"));

        // Sign out is reached through the menu under the user's role label.
        find(byText("Administrator")).click();
        find(byText("Sign out")).click();
        waitForPath("/login");
        // the name is taken back from the cookie
        assertEquals("IXLERIA\\admin", find(By.cssSelector(".z-textbox:not([type=password])")).getAttribute("value"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldBringBackTheLoginPageWithItsError() {
        signIn("admin", "wrong");
        // Both failures land on the same path, so only the error text tells them apart.
        waitForPath("/login?login_error=1");
        assertEquals("The user name or password is wrong.", find(By.cssSelector(".login-error")).getText());

        signIn("admin", "");
        waitForPath("/login?login_error=1");
        assertEquals("Sign-in failed: enter a user name and password.", find(By.cssSelector(".login-error")).getText());
    }
}
