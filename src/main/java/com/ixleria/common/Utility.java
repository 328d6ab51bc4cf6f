package com.ixleria.common;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small helpers for request parameters and input validation.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * Returns the first value of the named parameter as an Integer, or null when the parameter is
     * absent or not a whole number.
     */
    public static Integer getIntUrlParameter(Map<String, String[]> parameters, String name) {
        String[] values = parameters.get(name);
        if (values == null || values.length == 0) {
            return null;
        }
        try {
            // Only the first value counts, and surrounding spaces are ignored: " 42 " gives 42,
            // while "4.2" or "" gives null.
            return Integer.valueOf(values[0].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * True when the whole value matches the regular expression.
     */
    public static boolean isMatchingRegex(String value, String regex) {
        // Pattern.matches needs the whole value to match: "ab" matches "a." but not "a".
        return Pattern.matches(regex, value);
    }
}
