package com.ixleria.common.rest;

/**
 * The answer to one Core Services call: its HTTP status, the object read from the body, and the
 * message the service sent with it.
 */
public class RestResponse<T> {

    /**
     * Nothing here ties the result to the status; read the code to know whether resultObject means
     * anything.
     */
    private final int httpReturnCode;
    private final T resultObject;
    private final String message;

    public RestResponse(int httpReturnCode, T resultObject, String message) {
        this.httpReturnCode = httpReturnCode;
        this.resultObject = resultObject;
        this.message = message;
    }

    public int getHttpReturnCode() {
        return httpReturnCode;
    }

    public T getResultObject() {
        return resultObject;
    }

    public String getMessage() {
        return message;
    }
}
