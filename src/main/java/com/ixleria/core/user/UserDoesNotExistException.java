package com.ixleria.core.user;

/**
 * The account is not a known user: the directory does not know it, or the Core Services no
 * longer do.
 */
public class UserDoesNotExistException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is chained.
     */
    public UserDoesNotExistException(String message) {
        super(message);
    }
}
