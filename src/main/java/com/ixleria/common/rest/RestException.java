package com.ixleria.common.rest;

/**
 * A failed call to the Core Services. The message is a label key that the pages show.
 */
public class RestException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The key is also the exception message, so getMessage() returns the same key.
     */
    private final String msgKey;

    public RestException(String msgKey) {
        super(msgKey);
        this.msgKey = msgKey;
    }

    public RestException(String msgKey, Throwable cause) {
        super(msgKey, cause);
        this.msgKey = msgKey;
    }

    public String getMsgKey() {
        return msgKey;
    }

    /**
     * The innermost cause of the given exception, or the exception itself when it has none.
     */
    public static Throwable getRootException(Throwable throwable) {
        Throwable root = throwable;
        // Stops at an exception that is its own cause, so that case cannot loop.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
