package com.ixleria.core.tags;

/**
 * The kinds of resource a tag can tag, with the value that Resources.resourceType carries.
 */
public enum TagsResourceIdentifier {
    INSTANCES("instance"),
    DATABASES("database");

    private final String value;

    TagsResourceIdentifier(String value) {
        this.value = value;
    }

    /**
     * The lower-case form, e.g. "instance", differs from name(), so compare against this value.
     */
    public String getValue() {
        return value;
    }
}
