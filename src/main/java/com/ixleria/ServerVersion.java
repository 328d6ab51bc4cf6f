/*
 * Publishes the build's major, minor and maintenance numbers as compile-time constants; the class
 * has no instances.
 */
package com.ixleria;

/**
 * Version of this dashboard build, 3.1.0.2.
 */
public final class ServerVersion {

    public static final int SERVER_VERSION_MAJOR = 3;
    public static final int SERVER_VERSION_MINOR = 1;
    public static final int SERVER_VERSION_MAINT = 0;

    private ServerVersion() {
    }
}
