package com.ixleria.cwf.ui.alerts;

import com.ixleria.server.web.ELFunctions;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Each constant carries an id, a lowercase name, a UI status style, a numeric level, and a label
 * key.
 */
public enum AlertSeverity {
    /**
     * Alert Severity levels.
     */
    NULL(0, "null", "status-informational", 0, "Labels.alerts-severity-info"),
    /**
     * Levels rank urgency from CRITICAL=3 down to 0. NULL and OK both use level 0, so the level
     * map keeps only the later one, OK.
     */
    CRITICAL(1, "critical", "status-critical", 3, "Labels.alerts-severity-critical"),
    WARNING(2, "warning", "status-warning", 2, "Labels.alerts-severity-warning"),
    INFO(3, "info", "status-informational", 1, "Labels.alerts-severity-info"),
    OK(4, "ok", "status-ok", 0, "Labels.alerts-severity-ok");

    /**
     * These maps are filled once by the static block below. The name map is keyed by the
     * lowercased value.
     */
    private static HashMap<Integer, AlertSeverity> lookUpByIdMap = new HashMap<Integer, AlertSeverity>();
    private static HashMap<String, AlertSeverity> lookUpByNameMap = new HashMap<String, AlertSeverity>();
    private static HashMap<Integer, AlertSeverity> lookUpByLevel = new HashMap<Integer, AlertSeverity>();

    static {
        for (final AlertSeverity severity : AlertSeverity.values()) {
            lookUpByIdMap.put(severity.getId(), severity);
            lookUpByNameMap.put(StringUtils.lowerCase(severity.getValue()), severity);
            lookUpByLevel.put(severity.getLevel(), severity);
        }
    }

    /** The id of the current level */
    private int id;
    /** The word representation of the level */
    private String value;
    /** The source of the level image, to be shown on the UI */
    private String imageUrl;
    /** The level of this severity */
    private int level;
    /** The label key of this severity */
    private String labelKey;

    /**
     * Basic AlertSeverity constructor, built for each member of the Enum.
     * @param id
     * the id of the current level
     * @param value
     * the word representation of the level
     * @param imageUrl
     * the source of the level image
     * @param level
     * the level.
     * @param labelKey
     * the label key
     */
    private AlertSeverity(final int id, final String value, final String imageUrl, final int level, final String labelKey) {
        this.id = id;
        this.value = value;
        this.imageUrl = imageUrl;
        this.level = level;
        this.labelKey = labelKey;
    }

    /*
    * Ask for a Severity object by its id.
    */
    public static AlertSeverity getById(final int id) {
        // Returns null for ids outside 0..4.
        return lookUpByIdMap.get(id);
    }

    /**
     * The lookup is case-insensitive. Unknown or null names return INFO rather than null.
     */
    public static AlertSeverity getByValue(final String value) {

        AlertSeverity severity = lookUpByNameMap.get(StringUtils.lowerCase(value));

        return severity == null ? INFO : severity;
    }

    /*
    * Ask for a Severity object by its level.
    */
    public static AlertSeverity getByLevel(final int level) {
        // Returns null for unmapped levels. Level 0 always yields OK, never NULL.
        return lookUpByLevel.get(level);
    }

    /*
    * Returns this severity value
    */
    public String getValue() {
        return this.value;
    }

    public int getId() {
        return this.id;
    }


    public String getImageUrl() {
        return this.imageUrl;
    }

    public int getLevel() {
        return this.level;
    }

    public String getLabel() {
        return ELFunctions.getLabel(this.labelKey);
    }
}
