package com.ixleria.core.user;

/**
 * The Core Services could not look the account up in the directory.
 */
public class UserHasNoActiveDirectoryAccess extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is chained.
     */
    public UserHasNoActiveDirectoryAccess(String message) {
        super(message);
    }
}
