/*
 * Extends Spring Security's form-login filter. After a successful login it writes a session cookie
 * holding the user name, and the selected locale when one is known. It then lets the parent
 * finish, with redirect targets chosen by ExtendedTargetUrlResolver. Failed logins are logged at
 * debug level, and every login request carries BaseAuthenticationDetails built from the request.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.core.user.User;
import com.ixleria.server.auth.BaseAuthenticationDetails;
import com.ixleria.server.web.WebConstants;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

import mazz.i18n.LoggerFactory;

import org.apache.log4j.Logger;
import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

/**
 * The authentication processing filter.
 * 
 */
public class AuthenticationProcessingFilter extends
        org.springframework.security.ui.webapp.AuthenticationProcessingFilter {

	protected static final mazz.i18n.Logger logger = LoggerFactory
			.getLogger(AuthenticationProcessingFilter.class);
	protected static final Logger debug = Logger
			.getLogger(AuthenticationProcessingFilter.class);

	public AuthenticationProcessingFilter() {
		// Makes the post-login redirect use the saved request URL unless it is missing or
		// excluded, with "/" as the fallback.
		setTargetUrlResolver(new ExtendedTargetUrlResolver());
	}

	@Override
	protected void onSuccessfulAuthentication(HttpServletRequest request,
			HttpServletResponse response, Authentication authResult) throws IOException {
		Object principal = authResult.getPrincipal();

		// make sure it is a User
		if (principal instanceof User) {
			// Other principal types get no cookie but still complete the login below.
			User user = (User) principal;

			Locale selectedLocale = SessionUtil.getSelectedLocale();

			// set the user name cookie
			Cookie cookie = WebUtil.getCookieByName(request,
					"ixleria-cwf-session");
			// An existing cookie is reused and overwritten; a new one is created with version 1.
			if (cookie == null) {
				cookie = new Cookie("ixleria-cwf-session", null);
				cookie.setVersion(1);
			}
			cookie.setMaxAge(WebConstants.COOKIE_MAX_AGE);
			StringBuilder cookieValueBuilder = new StringBuilder();
			cookieValueBuilder.append("ixleria-cwf-username");
			cookieValueBuilder.append("--");
			String userName = user.getUsername();
			// The name is Base64-encoded from UTF-8 so that any character fits in a cookie value.
			// The full value looks like
			// "ixleria-cwf-username--<base64>:ixleria-cwf-selectedLocale--en_US".
			cookieValueBuilder.append(DatatypeConverter
					.printBase64Binary(userName.getBytes(StandardCharsets.UTF_8)));

			if (selectedLocale != null) {
				cookieValueBuilder
						.append(":");
				cookieValueBuilder.append("ixleria-cwf-selectedLocale");
				cookieValueBuilder.append("--");
				cookieValueBuilder.append(selectedLocale.toString());
			}

			cookie.setValue(cookieValueBuilder.toString());
			response.addCookie(cookie);
		}

		// The cookie must be added before the parent runs, since the parent sends the redirect and
		// commits the response.
		super.onSuccessfulAuthentication(request, response, authResult);
	}

	@Override
	protected void onUnsuccessfulAuthentication(HttpServletRequest request,
			HttpServletResponse response, AuthenticationException failed) throws IOException {
		if (logger.isDebugEnabled()) {
			// Logs the principal of the failed attempt, only when debug is on.
			logger.debug(failed, "Messages.UI.login-failure", new Object[] { failed
					.getAuthentication().getPrincipal().toString() });
		}

		super.onUnsuccessfulAuthentication(request, response, failed);
	}

	@Override
	protected void setDetails(HttpServletRequest request,
			UsernamePasswordAuthenticationToken authRequest) {
		// Replaces the parent's details so that later authentication steps receive
		// BaseAuthenticationDetails.
		authRequest.setDetails(new BaseAuthenticationDetails(request));
	}
}
