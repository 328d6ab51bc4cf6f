/*
 * Each public getter looks up one key through getSetting, which prefers a JVM system property and
 * otherwise reads the properties file, loaded once and cached. Values are trimmed and the numeric
 * ones parsed. A missing file, a missing key or a non-numeric value reaches the caller as an
 * IOException.
 */
package com.ixleria.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the connection to the Core Services, read from core-services.properties on the
 * classpath. A system property of the same name overrides a setting.
 */
public class CoreConfiguration {

    public static final String SETTINGS_FILE = "core-services.properties";

    private static Properties properties;

    /**
     * Synchronized so that concurrent first calls load the file only once; after that, edits to
     * the file are not seen by this process.
     */
    private static synchronized Properties getProperties() throws IOException {
        if (properties == null) {
            Properties loaded = new Properties();
            // try-with-resources closes the stream whether or not the load succeeds.
            try (InputStream in = CoreConfiguration.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
                if (in == null) {
                    throw new IOException(SETTINGS_FILE + " not found on the classpath");
                }
                loaded.load(in);
            }
            // Assigned only after a full load, so a failed load leaves it null and the next call
            // tries again.
            properties = loaded;
        }
        return properties;
    }

    private static String getSetting(String key) throws IOException {
        // Read on every call, so a System.setProperty takes effect at once, unlike changes to the
        // cached file.
        String value = System.getProperty(key);
        if (value == null) {
            value = getProperties().getProperty(key);
        }
        if (value == null) {
            throw new IOException("Setting " + key + " is missing from " + SETTINGS_FILE);
        }
        // Trimmed, so a value written as " 5000 " parses as 5000.
        return value.trim();
    }

    private static int getIntSetting(String key) throws IOException {
        try {
            return Integer.parseInt(getSetting(key));
        } catch (NumberFormatException e) {
            // A value such as "30s" ends up here, with the parse error kept as the cause.
            throw new IOException("Setting " + key + " is not a number", e);
        }
    }

    public static String getServiceUrl() throws IOException {
        return getSetting("core.services.url");
    }

    public static int getServiceConnectionTimeout() throws IOException {
        return getIntSetting("core.services.connection.timeout");
    }

    public static int getServiceSocketTimeout() throws IOException {
        return getIntSetting("core.services.socket.timeout");
    }

    public static int getRedirectorConnectionTimeout() throws IOException {
        return getIntSetting("redirector.connection.timeout");
    }

    public static int getRedirectorSocketTimeout() throws IOException {
        return getIntSetting("redirector.socket.timeout");
    }

    public static int getRedirectorThreadCount() throws IOException {
        return getIntSetting("redirector.thread.count");
    }

    public static int getRedirectorThreadCountPerRoute() throws IOException {
        return getIntSetting("redirector.thread.count.per.route");
    }

    public static String getWidgetUpperBound() throws IOException {
        return getSetting("widget.upper.bound");
    }

    public static String getEncryptionKey() throws IOException {
        return getSetting("encryption.key");
    }
}
