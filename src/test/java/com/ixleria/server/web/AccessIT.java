package com.ixleria.server.web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Where "/" and the pretty URLs lead, and the sections a user may not see.
 */
public class AccessIT extends BrowserTestBase {

    @Test
    public void landingAndAccessRules() {
        // Without a session, a protected page sends to the login page.
        open("/overview");
        waitForPath("/login");

        signIn("jdoe", "jdoe123");
        waitForPath("/overview");

        // an instance of a product the user has no permission for sends to "/"
        open("/monitor/prod2/home");
        waitForPath("/overview");

        // a product that is not installed shows the overview
        open("/nosuchproduct/first/home");
        assertTrue(find(byText("Details View")).isDisplayed());

        // The page file's own address leads to the overview as well.
        open("/index.zul");
        waitForPath("/overview");
    }

    @Test
    public void unauthorisedPageSendsToLogin() {
        // The unauthorised page is also where a denied section ends.
        open("/unauthorized");
        waitForPath("/login");
    }
}
