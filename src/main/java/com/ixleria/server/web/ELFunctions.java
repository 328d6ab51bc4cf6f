package com.ixleria.server.web;

import org.zkoss.util.resource.Labels;

/**
 * Texts and image addresses for pages and code. The texts come from the label file
 * (WEB-INF/i3-label.properties), whose keys are the whole strings passed here, for example
 * "Labels.error"; a key without a text is shown as itself.
 */
public final class ELFunctions {

    private static final String IMAGES_PATH = "/images/";

    private ELFunctions() {
    }

    public static String getLabel(String key) {
        return Labels.getLabel(key, key);
    }

    public static String getMessage(String key) {
        return getLabel(key);
    }

    /**
     * The text of the key with its {0}, {1}, ... placeholders filled from the parameters
     * (MessageFormat, so an apostrophe in such a text is written twice). Without parameters the
     * text is returned as it is.
     */
    public static String getMessageWithParams(String key, Object... params) {
        if (params == null || params.length == 0) {
            return getLabel(key);
        }
        return Labels.getLabel(key, key, params);
    }

    /**
     * Address of a PNG image under /images whose name already says its size, if any: "critical"
     * gives "/images/critical.png".
     */
    public static String getImageURLWithoutSize(String name) {
        return IMAGES_PATH + name + ".png";
    }
}
