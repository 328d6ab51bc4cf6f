package com.ixleria.core.instances;

/**
 * The states of a monitored instance, or of a product on it, with the value that the Core
 * Services store.
 */
public enum InstanceStatusIdentifier {
    /**
     * The stored values are these numbers, not the order, so constants may be reordered but never
     * renumbered.
     */
    Managed(1),
    Unmanaged(2),
    Archived(3),
    Discovered(4),
    Ignored(5),
    Unsupported(6),
    Deleted(7);

    private final int value;

    InstanceStatusIdentifier(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
