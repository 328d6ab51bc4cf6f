package com.ixleria.common.rest;

import com.ixleria.core.user.User;

import coreservice.CoreServices;

import org.junit.After;
import org.junit.Before;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

/**
 * Starts the Core Services stand-in with its data file on a free port before each test, points
 * the settings (core.services.url) at it, and stops it afterwards.
 */
public abstract class CoreServicesTestBase {

    protected CoreRestClient client;

    @Before
    public void startCoreServices() throws Exception {
        CoreServices.start(0);
        System.setProperty("core.services.url", "http://127.0.0.1:" + CoreServices.getPort());
        client = CoreRestClient.getInstance();
        client.refreshServiceBaseUrl();
    }

    @After
    public void stopCoreServices() {
        SecurityContextHolder.clearContext();
        CoreServices.stop();
    }

    /** Signs in and makes the user this thread's principal, as the sign-in page does. */
    protected User signIn(String name, String password) throws Exception {
        User user = client.signIn(name, password);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        return user;
    }

    protected User signInAsAdmin() throws Exception {
        return signIn("admin", "admin123");
    }
}
