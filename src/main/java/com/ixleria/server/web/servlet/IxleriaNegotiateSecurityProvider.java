/*
 * Extends the Waffle negotiate provider so that a Windows sign-in also becomes a Spring Security
 * login. Once the parent handshake yields a Windows identity and no real authentication is present
 * yet, the identity's fully qualified name is signed in to the Core Services. The User returned
 * becomes the security context's principal. A failed sign-in is turned into an IOException.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.UnauthorizedException;
import com.ixleria.core.user.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.security.providers.anonymous.AnonymousAuthenticationToken;

import waffle.servlet.spi.NegotiateSecurityFilterProvider;
import waffle.windows.auth.IWindowsAuthProvider;
import waffle.windows.auth.IWindowsIdentity;

public class IxleriaNegotiateSecurityProvider extends NegotiateSecurityFilterProvider {

	public IxleriaNegotiateSecurityProvider(
			IWindowsAuthProvider newAuthProvider) {
		super(newAuthProvider);
	}

	@Override
	public void sendUnauthorized(HttpServletResponse response){
		// Delegates unchanged; the parent writes the 401 status and its challenge headers.
		super.sendUnauthorized(response);
	}

	@Override
	public IWindowsIdentity doFilter(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// Returns null while the negotiate handshake is still in progress, so the sign-in below
		// waits for a finished identity.
		IWindowsIdentity identity = super.doFilter(request,
				response);
		// the Windows account signs in to the Core Services; their user is the principal, as for the form sign-in
		if (identity != null && !isAuthenticated()) {
			try {
				User user = CoreRestClient.getInstance().signInWindowsAccount(identity.getFqn());
				// Credentials are null because the Windows handshake has already verified the
				// user; the User's authorities drive access from here on.
				SecurityContextHolder.getContext().setAuthentication(
						new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
			} catch (RestException | UnauthorizedException e) {
				// the negotiate filter answers an IOException with 401 and the challenge
				throw new IOException(e.getMessage(), e);
			}
		}
		return identity;
	}

	//check if the request is already authenticated
	protected boolean isAuthenticated() {
		// An anonymous token counts as unauthenticated, so a request that holds only one is still
		// signed in.
		SecurityContext context = SecurityContextHolder.getContext();
		boolean result = false;
		Authentication authentication = context.getAuthentication();
		if (authentication != null) {
			result = !(authentication instanceof AnonymousAuthenticationToken);
		}
		return result;
	}


}
