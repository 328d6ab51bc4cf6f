package com.ixleria;

import java.util.Date;

/**
 * Small helpers shared across the web application.
 */
public class GlobalUtil {

    /**
     * Whole seconds from one date to a later one, e.g. for a session that must end at a token's
     * expiry; negative when the second date is earlier.
     */
    public static int getDifferenceInSeconds(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / 1000);
    }
}
