package com.ixleria.core.facade;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.Setting;
import com.ixleria.cwf.model.UpdateWidget;
import com.ixleria.cwf.model.ViewColumn;
import com.ixleria.cwf.model.WidgetConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The dashboard views (1 Overview, 2 Details View), their widgets, the tab order and the
 * dashboard's visibility. A Core Services failure is logged; reads then answer null, an empty
 * list or -1.
 */
public class DashboardViewFacade {

    /**
     * Every method catches RestException and logs it, so callers never see a failure and must test
     * for the default values instead.
     */
    private static final Logger log = Logger.getLogger(DashboardViewFacade.class);

    public static DashboardView getViewConfig(int viewId) {
        try {
            return CoreRestClient.getInstance().getViewConfig(viewId);
        } catch (RestException e) {
            log.error("Unable to read dashboard view " + viewId, e);
            // Null on failure; check before using the view.
            return null;
        }
    }

    /** Saves the view's columns and the widgets placed in them. */
    public static void UpdateViewConfig(int viewId, List<ViewColumn> columns) {
        // A failed save is only logged, so the caller does not learn that the view was not stored.
        try {
            CoreRestClient.getInstance().updateViewConfig(viewId, columns);
        } catch (RestException e) {
            log.error("Unable to save dashboard view " + viewId, e);
        }
    }

    /** Puts the view back to its default columns and widgets and returns it. */
    public static DashboardView ResetWidgets(int viewId) {
        try {
            return CoreRestClient.getInstance().resetViewConfig(viewId);
        } catch (RestException e) {
            log.error("Unable to reset dashboard view " + viewId, e);
            // Null when the reset call fails; the view's state is then unknown.
            return null;
        }
    }

    /** Every widget. */
    public static List<WidgetConfig> getWidgets() {
        // A null view id asks for every widget; a given id asks only for those not yet on that
        // view.
        return widgets(null);
    }

    /** The widgets that can still be added to the view. */
    public static List<WidgetConfig> getWidgets(int viewId) {
        return widgets(viewId);
    }

    /**
     * Boxed so that null can mean no view. A failure returns a new empty list that the caller may
     * change.
     */
    private static List<WidgetConfig> widgets(Integer viewId) {
        try {
            return CoreRestClient.getInstance().getWidgets(viewId);
        } catch (RestException e) {
            log.error("Unable to read the widgets", e);
            return new ArrayList<WidgetConfig>();
        }
    }

    /** Saves whether the widget in the column starts collapsed, and its settings. */
    public static void UpdateWidgetSettings(int columnId, int widgetId, UpdateWidget widget) {
        try {
            CoreRestClient.getInstance().updateWidgetSettings(columnId, widgetId, widget);
        } catch (RestException e) {
            log.error("Unable to save the settings of widget " + widgetId, e);
        }
    }

    /** The signed-in user's own settings of a widget (empty when none are saved). */
    public static Map<String, String> getUserWidgetSettings(int widgetId) {
        try {
            return CoreRestClient.getInstance().getUserWidgetSettings(widgetId);
        } catch (RestException e) {
            log.error("Unable to read the user's settings of widget " + widgetId, e);
            // Same as the answer when nothing is saved, so a failure looks like no settings.
            return new HashMap<String, String>();
        }
    }

    public static void UpdateUserWidgetSettings(int widgetId, Map<String, String> settings) {
        try {
            CoreRestClient.getInstance().updateUserWidgetSettings(widgetId, settings);
        } catch (RestException e) {
            log.error("Unable to save the user's settings of widget " + widgetId, e);
        }
    }

    /** 0: shown to all users, 1: hidden, 2: shown to users with permissions on two or more products; -1 when unknown. */
    public static int getDashboardVisibility() {
        try {
            return CoreRestClient.getInstance().getDashboardVisibility();
        } catch (RestException e) {
            log.error("Unable to read the dashboard visibility", e);
            // Outside 0..2, so callers can tell a failed read from a real setting.
            return -1;
        }
    }

    /**
     * Sent as given; only 0, 1 and 2 have a meaning.
     */
    public static void UpdateDashboardVisibility(int visibility) {
        try {
            CoreRestClient.getInstance().updateDashboardVisibility(visibility);
        } catch (RestException e) {
            log.error("Unable to save the dashboard visibility", e);
        }
    }

    /** Saves the signed-in user's tab order: keys are positions from 2, values product ids. */
    public static void UpdateTabOrder(List<Setting> tabOrder) {
        // Positions start at 2: products 5 then 9 are saved as 2→5, 3→9.
        try {
            CoreRestClient.getInstance().updateTabOrder(tabOrder);
        } catch (RestException e) {
            log.error("Unable to save the tab order", e);
        }
    }

    public static void ResetTabOrder() {
        try {
            CoreRestClient.getInstance().resetTabOrder();
        } catch (RestException e) {
            log.error("Unable to reset the tab order", e);
        }
    }
}
