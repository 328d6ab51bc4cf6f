/*
 * Tests sign-in through CoreRestClient and the user and token it returns. It also covers the
 * refusals for a wrong password, a disabled user and a call without a token, and reading the
 * service status before sign-in and after the services stop. Failures surface as exceptions
 * carrying label keys such as Errors.not-authorized.
 */
package com.ixleria.common.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.core.facade.CoreServiceFacade;
import com.ixleria.core.user.User;

import org.junit.Test;

/**
 * Sign-in against the Core Services, the token it hands out, the service status, and the
 * encryption of the sign-in form's fields.
 */
public class SignInAndStatusTest extends CoreServicesTestBase {

    @Test
    public void signInAnswersUserWithPermissionsTokenAndExpiry() throws Exception {
        // The domain-qualified name, with its backslash doubled in Java source, comes back
        // unchanged. signIn also installs the user as this thread's principal, so the
        // getAllProducts call below carries the token.
        User user = signIn("IXLERIA\\admin", "admin123");
        assertEquals("IXLERIA\\admin", user.getUsername());
        assertTrue(user.isCoreAdmin());
        assertNotNull(user.getToken());
        assertFalse(user.isTokenExpired());
        // the token opens the calls that need a signed-in user
        assertEquals("IxleriaDashboard", client.getAllProducts().get(0).getName());
    }

    @Test(expected = UnauthorizedException.class)
    public void wrongPasswordIsRefused() throws Exception {
        // The expected attribute requires signIn to throw UnauthorizedException.
        client.signIn("admin", "wrong");
    }

    @Test
    public void disabledUserIsRefused() throws Exception {
        try {
            // The password is right, yet the refusal carries Errors.user-disabled.
            client.signIn("olduser", "olduser123");
            fail();
        } catch (RestException e) {
            assertEquals("Errors.user-disabled", e.getMsgKey());
        }
    }

    @Test
    public void callWithoutTokenIsUnauthorized() throws Exception {
        try {
            // This test never signs in, so the call goes out without a token.
            client.getAllTags();
            fail();
        } catch (RestException e) {
            assertEquals("Errors.not-authorized", e.getMsgKey());
        }
    }

    @Test
    public void serviceStatusIsReadBeforeSignIn() throws Exception {
        // Runs without signing in, after refreshing the URL from the setting the base class
        // pointed at the local port.
        CoreServiceFacade.refreshServiceBaseUrl();
        assertTrue(CoreServiceFacade.getServiceUrl().startsWith("http://127.0.0.1:"));
        assertTrue(CoreServiceFacade.getServiceStatus().canRun());
    }

    @Test
    public void unreachableServicesFailWithKey() throws Exception {
        // With the services stopped, the failure arrives as a RestException with a label key
        // rather than a raw connection error.
        coreservice.CoreServices.stop();
        try {
            client.getServiceStatus();
            fail();
        } catch (RestException e) {
            assertEquals("Errors.core-services-unreachable", e.getMsgKey());
        }
    }
}
