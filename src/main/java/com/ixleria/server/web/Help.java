/*
 * Maps ZUL page names and dialog component ids to online help addresses, falling back to a default
 * address. The static block fills both maps once, at class load. getPageHelpUrl keys on the last
 * path segment of the desktop's request path. getDialogHelpUrl scans the current desktop for a
 * component whose id is a dialog key, and instanceWizardHelp reads the add-instance wizard entry
 * directly. The page and dialog lookups both need a current ZK execution.
 */
package com.ixleria.server.web;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;

public class Help {

    /**
     * Constant for the URL of the default online help page.
     */
    private static final String DEFAULT_HELP_URL = "http://help.vendor.example/display/dashboard";

    private static final String ADD_INSTANCE_WIZARD_ID = "addInstanceWizard";

    /**
     * Keyed by file name only, without directories, matching what getPageHelpUrl extracts from the
     * request path.
     */
    private static Map<String, String> PAGES_HELP_MAP =
            new HashMap<String, String>();
    /**
     * Keyed by dialog component id; two ids may share one address, as editTagDialog and
     * manageTagsDialog do.
     */
    private static Map<String, String> DIALOGS_HELP_MAP =
            new HashMap<String, String>();

    /**
     * Returns the wizard's entry, which the static block puts in before any static method can run.
     */
    public static String instanceWizardHelp() {
        return DIALOGS_HELP_MAP.get(ADD_INSTANCE_WIZARD_ID);
    }

    static {
        // Runs once at class initialisation, so both maps are filled before any lookup.
        PAGES_HELP_MAP
                .put("index.zul", "http://help.vendor.example/x/JoMK");
        PAGES_HELP_MAP
                .put("explorer.zul", "http://help.vendor.example/x/CIUK");
        PAGES_HELP_MAP
                .put("instances.zul", "http://help.vendor.example/x/RYMK");
        PAGES_HELP_MAP
                .put("administration.zul", "http://help.vendor.example/x/P4MK");
        PAGES_HELP_MAP
                .put("instanceDetails.zul", "http://help.vendor.example/x/MYMK");
        
        DIALOGS_HELP_MAP.put(ADD_INSTANCE_WIZARD_ID,
                "http://help.vendor.example/x/boMK");
        DIALOGS_HELP_MAP.put("computerDetailsDialog",
                "http://help.vendor.example/x/KoMK");
        DIALOGS_HELP_MAP.put("databaseDetailsDialog",
                "http://help.vendor.example/x/KIMK");
        DIALOGS_HELP_MAP.put("editInstanceDialogWindow",
                "http://help.vendor.example/x/HoUK");
        DIALOGS_HELP_MAP.put("editInstanceCredentialsDialogWindow",
                "http://help.vendor.example/x/XIQK");
        DIALOGS_HELP_MAP.put("editTagDialog", "http://help.vendor.example/x/VIMK");
        DIALOGS_HELP_MAP.put("editUserDialog", "http://help.vendor.example/x/WoQW");
        DIALOGS_HELP_MAP.put("emailConfigurationDialog",
                "http://help.vendor.example/x/U4MK");
        DIALOGS_HELP_MAP.put("manageHealthChecksDialog",
                "http://help.vendor.example/x/pIUK");
        DIALOGS_HELP_MAP.put("manageLicenseDialog",
                "http://help.vendor.example/x/hoMW");
        DIALOGS_HELP_MAP.put("manageTagsDialog", "http://help.vendor.example/x/VIMK");
        DIALOGS_HELP_MAP.put("manageUsersDialog",
                "http://help.vendor.example/x/ZIQW");
        DIALOGS_HELP_MAP.put("sqlInstanceConfigurationDialog",
                "http://help.vendor.example/x/LYUK");
        DIALOGS_HELP_MAP.put("userPreferencesDialog",
                "http://help.vendor.example/x/GYYK");
        DIALOGS_HELP_MAP.put("importInstanceDialog",
                "http://help.vendor.example/x/SgA-");
        DIALOGS_HELP_MAP.put("autoRegistrationDialog",
                "http://help.vendor.example/x/RgA-");
        DIALOGS_HELP_MAP.put("manageDiscoveryOptionsDialog",
                "http://help.vendor.example/x/SAA-");
        DIALOGS_HELP_MAP.put("exportRecommendationsDialog",
                "http://help.vendor.example/x/bw0h");
    }

    /**
     * Get the online help URL for the current page, or the default URL if none
     * set.
     * 
     * @return URL of the help page or file for the current page or the default.
     */
    public static String getPageHelpUrl() {
        // Reads the path of the request that created the current desktop; Executions.getCurrent()
        // has a value only while ZK is handling a request or event.
        String page =
                Executions.getCurrent().getDesktop().getRequestPath();
        // A null path becomes empty and so maps to the default. For example, "/app/instances.zul"
        // has its last slash at index 4, leaving "instances.zul"; a path with no slash is used as
        // it is.
        page = page == null ? "" : page;
        final int lastSlash = page.lastIndexOf("/");
        page = lastSlash > -1 ? page.substring(lastSlash + 1) : page;
        final String helpUrl = PAGES_HELP_MAP.get(page);
        // Names not in the map fall back to the default address.
        return helpUrl != null ? helpUrl : DEFAULT_HELP_URL;
    }

    /**
     * Get the online help URL for the first known dialog present on the
     * current desktop, or the default URL if none found.
     * 
     * @return URL of the help page for the open dialog or the default.
     */
    public static String getDialogHelpUrl() {
        final Desktop desktop =
                Executions.getCurrent().getDesktop();
        // Without a desktop no dialog can be looked up, so the default is returned.
        if (desktop != null) {
            // Returns the address of the first listed id found on the desktop. HashMap iteration
            // order is unspecified, so when several listed dialogs are open, which one wins is not
            // fixed.
            for (final Map.Entry<String, String> entry : DIALOGS_HELP_MAP
                    .entrySet()) {
                if (WebUtil.getComponentById(desktop, entry.getKey()) != null) {
                    return entry.getValue();
                }
            }
        }
        return DEFAULT_HELP_URL;
    }
}
