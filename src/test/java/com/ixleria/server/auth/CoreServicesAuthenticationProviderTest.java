/*
 * Tests CoreServicesAuthenticationProvider against the Core Services test base, passing the name
 * and password encrypted with EncryptionHelper.quickEncrypt. A success yields a User principal
 * with a domain-prefixed name and a role authority. Each refusal must raise
 * BadCredentialsException, and its message must be the message key that names the reason.
 */
package com.ixleria.server.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.security.Authentication;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

import com.ixleria.common.rest.CoreServicesTestBase;
import com.ixleria.common.rest.EncryptionHelper;
import com.ixleria.core.user.User;

/**
 * Sign-in with the encrypted name and password that the login page posts.
 */
public class CoreServicesAuthenticationProviderTest extends CoreServicesTestBase {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own provider.
     */
    private final CoreServicesAuthenticationProvider provider = new CoreServicesAuthenticationProvider();

    @Test
    public void signsInWithTheEncryptedNameAndPassword() throws Exception {
        // Both values are encrypted before they go into the token, so the provider receives the
        // same form as from the login page.
        Authentication result = provider.authenticate(token(EncryptionHelper.quickEncrypt("admin"),
                EncryptionHelper.quickEncrypt("admin123")));
        User user = (User) result.getPrincipal();
        // The principal's name comes back as "IXLERIA\admin", not the bare "admin" that was
        // encrypted.
        assertEquals("IXLERIA\\admin", user.getUsername());
        assertEquals("ROLE_DashboardAdministrator", result.getAuthorities()[0].getAuthority());
    }

    @Test
    public void refusesWithTheReasonAsItsMessage() throws Exception {
        // An empty name and plain, unencrypted values both give the generic login-failure key. A
        // wrong password gives invalid-credentials, and a disabled account gives user-disabled.
        assertRefused(token("", EncryptionHelper.quickEncrypt("admin123")), "Messages.UI.login-failure");
        assertRefused(token(EncryptionHelper.quickEncrypt("admin"), EncryptionHelper.quickEncrypt("wrong")),
                "Errors.invalid-credentials");
        assertRefused(token(EncryptionHelper.quickEncrypt("olduser"), EncryptionHelper.quickEncrypt("olduser123")),
                "Errors.user-disabled");
        assertRefused(token("admin", "admin123"), "Messages.UI.login-failure");
    }

    private static UsernamePasswordAuthenticationToken token(String name, String password) {
        return new UsernamePasswordAuthenticationToken(name, password);
    }

    /**
     * The AssertionError from fail is not a BadCredentialsException, so it escapes the catch and
     * fails the test. Any other exception type also propagates.
     */
    private void assertRefused(Authentication authentication, String messageKey) {
        try {
            provider.authenticate(authentication);
            fail("signed in");
        } catch (BadCredentialsException e) {
            assertEquals(messageKey, e.getMessage());
        }
    }
}
