package com.ixleria.server.auth;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.ui.WebAuthenticationDetails;

/**
 * Details of a form sign-in request (remote address and session id) kept with the authentication
 * token.
 */
public class BaseAuthenticationDetails extends WebAuthenticationDetails {

    private static final long serialVersionUID = 1L;

    public BaseAuthenticationDetails(HttpServletRequest request) {
        // The superclass reads the details from the request here, so they hold the sign-in
        // request's values.
        super(request);
    }
}
