package com.ixleria.cwf.model;

/**
 * Another product is already registered with the same instance name.
 */
public class InstanceAlreadyExistsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is chained.
     */
    public InstanceAlreadyExistsException(String message) {
        super(message);
    }
}
