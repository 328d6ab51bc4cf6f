/*
 * Decrypts the sign-in name and password sent in the token, signs in through CoreRestClient and
 * returns a token whose principal is the returned user, whose credentials are the still-encrypted
 * password and whose authorities are the user's. Every failure is turned into a
 * BadCredentialsException with a localized message. supports limits the provider to
 * UsernamePasswordAuthenticationToken and its subclasses.
 */
package com.ixleria.server.auth;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.providers.AuthenticationProvider;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.EncryptionHelper;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.UnauthorizedException;
import com.ixleria.core.user.User;
import com.ixleria.server.web.ELFunctions;

/**
 * Signs in against the Core Services with the name and password that the login page encrypted;
 * the principal is the Core Services' user.
 */
public class CoreServicesAuthenticationProvider implements AuthenticationProvider {

    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String encryptedName = (String) authentication.getPrincipal();
        String encryptedPassword = (String) authentication.getCredentials();
        // Null or empty input is rejected before any decryption is attempted.
        if (StringUtils.isEmpty(encryptedName) || StringUtils.isEmpty(encryptedPassword)) {
            throw new BadCredentialsException(ELFunctions.getLabel("Messages.UI.login-failure"));
        }
        try {
            User user = CoreRestClient.getInstance().signIn(EncryptionHelper.quickDecrypt(encryptedName),
                    EncryptionHelper.quickDecrypt(encryptedPassword));
            // The credentials kept in the token are the encrypted password, not the decrypted one.
            return new UsernamePasswordAuthenticationToken(user, encryptedPassword, user.getAuthorities());
        } catch (RestException e) {
            // A RestException carries a message key, which is turned into a label.
            throw new BadCredentialsException(ELFunctions.getLabel(e.getMsgKey()));
        } catch (UnauthorizedException e) {
            // Here the exception's message is used as the label key.
            throw new BadCredentialsException(ELFunctions.getLabel(e.getMessage()));
        } catch (GeneralSecurityException | IOException e) {
            // A failed decryption or read gives the generic sign-in failure message.
            throw new BadCredentialsException(ELFunctions.getLabel("Messages.UI.login-failure"));
        }
    }

    @SuppressWarnings("rawtypes")
    public boolean supports(Class authentication) {
        // isAssignableFrom also accepts subclasses of the token class.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
