package com.ixleria.core.user;

/**
 * A user with the same account is already registered in the Core Services.
 */
public class UserAlreadyExistException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is chained.
     */
    public UserAlreadyExistException(String message) {
        super(message);
    }
}
