package com.ixleria.common.rest;

/**
 * The Core Services refused a call (HTTP 401): the signed-in user may not do it, or the token has
 * expired.
 */
public class UnauthorizedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Not a RestException, so callers catch it separately.
     */
    public UnauthorizedException(String message) {
        super(message);
    }
}
