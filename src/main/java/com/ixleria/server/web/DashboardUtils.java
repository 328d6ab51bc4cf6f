package com.ixleria.server.web;

import com.ixleria.core.facade.DashboardViewFacade;
import com.ixleria.core.tags.Tag;
import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.ViewColumnWidgets;
import com.ixleria.cwf.model.WidgetConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;

/**
 * The dashboards' state kept in the user's session: the dashboard views as the user arranged them,
 * the widgets' settings, and the filters of the dashboard and of the administration dialogs. A
 * filter is kept under a session attribute as a map from a key to its value.
 */
public final class DashboardUtils {

    /**
     * These are session attribute names. The getters for search text and tags read fixed
     * attributes, while the update methods take any attribute.
     */
    private static final String DASHBOARD_VIEWS = "dashboardViews";
    private static final String SEARCH_TEXT = "searchText";
    private static final String FILTERED_TAGS = "filteredTags";

    private DashboardUtils() {
    }

    /**
     * The view as kept in the session; read from the Core Services on first use.
     */
    public static DashboardView getDashboardView(int viewId) {
        // A view read once stays in the session until it is removed. Later changes at the Core
        // Services are not seen before removeSessionAttributes or removeDashboardViewFromSession.
        Map<Integer, DashboardView> views = getMap(DASHBOARD_VIEWS);
        DashboardView view = views.get(viewId);
        if (view == null) {
            view = DashboardViewFacade.getViewConfig(viewId);
            // A view that is not found is not stored, so it is asked for again next time.
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return view;
    }

    /**
     * The view with only the widgets of the given products; no products gives the whole view.
     */
    public static DashboardView getDashboardView(int viewId, List<String> productIds) {
        DashboardView view = getDashboardView(viewId);
        // productIds must not be null. An empty list returns the stored view itself, not a copy.
        if (view == null || productIds.isEmpty()) {
            return view;
        }
        DashboardView filtered = new DashboardView();
        filtered.setId(view.getId());
        filtered.setName(view.getName());
        // The columns list is shared with the stored view, so collapsing through the filtered view
        // reaches the session's view. Widgets whose config was filtered out still sit in the
        // columns.
        filtered.setColumns(view.getColumns());
        List<WidgetConfig> configs = new ArrayList<WidgetConfig>();
        for (WidgetConfig config : view.getWidgetConfigs()) {
            // Ids are compared as strings: product 7 matches "7" but not "07". A widget without a
            // product is always dropped.
            if (config.getProduct() != null && productIds.contains(String.valueOf(config.getProduct().getProductId()))) {
                configs.add(config);
            }
        }
        filtered.setWidgetConfigs(configs);
        return filtered;
    }

    public static void updateDashboardViewInSession(DashboardView view) {
        DashboardUtils.<Integer, DashboardView>getMap(DASHBOARD_VIEWS).put(view.getId(), view);
    }

    public static void removeDashboardViewFromSession(int viewId) {
        getMap(DASHBOARD_VIEWS).remove(viewId);
    }

    /**
     * Drops the views kept in the session, so that they are read again with the products' changes.
     */
    public static void removeSessionAttributes() {
        // Only the views are dropped; the filter attributes stay.
        Sessions.getCurrent().removeAttribute(DASHBOARD_VIEWS);
    }

    public static WidgetConfig getWidgetConfig(int widgetId, DashboardView view) {
        for (WidgetConfig config : view.getWidgetConfigs()) {
            if (config.getId() == widgetId) {
                return config;
            }
        }
        return null;
    }

    /**
     * The widget's place in the column, -1 when it is not there.
     */
    public static int getWidgetIndexInViewColumn(List<ViewColumnWidgets> widgets, int widgetId) {
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).getWidgetId() == widgetId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the settings into the widget's configuration in the session's view, which the widget
     * reads when it is drawn again.
     */
    public static void updateWidgetSettings(int viewId, int widgetId, Map<String, String> settings) {
        DashboardView view = getDashboardView(viewId);
        WidgetConfig config = view == null ? null : getWidgetConfig(widgetId, view);
        // This is skipped when the given map is the config's own map, because widgets edit that
        // map in place. putAll adds and overwrites keys but never removes one.
        if (config != null && config.getSettingsMap() != settings) {
            config.getSettingsMap().putAll(settings);
        }
    }

    public static Map<String, String> getUserWidgetSetting(int widgetId) {
        return DashboardViewFacade.getUserWidgetSettings(widgetId);
    }

    public static void updateUserWidgetSetting(int widgetId, Map<String, String> settings) {
        DashboardViewFacade.UpdateUserWidgetSettings(widgetId, settings);
    }

    public static void updateTextInSession(String attribute, String key, String text) {
        // Each attribute has its own map, so the same key under two attributes keeps two values.
        getMap(attribute).put(key, text);
    }

    public static String getFilterTextFromSession(String key) {
        return getFilterStringFromSession(SEARCH_TEXT, key);
    }

    public static String getFilterStringFromSession(String attribute, String key) {
        // This returns null when nothing was stored under the key. A non-String value stored there
        // throws ClassCastException.
        return (String) getMap(attribute).get(key);
    }

    public static void updateFilteredTagsInSession(String attribute, String key, List<Tag> tags) {
        getMap(attribute).put(key, tags);
    }

    @SuppressWarnings("unchecked")
    public static List<Tag> getFilteredTagsFromSession(String key) {
        // The cast is unchecked, so a list of another element type fails only when an element is
        // read.
        return (List<Tag>) getMap(FILTERED_TAGS).get(key);
    }

    public static void updateFilteredInstancesInSession(String attribute, String key, List<CoreInstance> instances) {
        getMap(attribute).put(key, instances);
    }

    @SuppressWarnings("unchecked")
    public static List<CoreInstance> getFilteredInstancesFromSession(String attribute, String key) {
        return (List<CoreInstance>) getMap(attribute).get(key);
    }

    public static void removeFilterSessionAttributes(String attribute) {
        // This drops the filters of every key under that attribute at once.
        Sessions.getCurrent().removeAttribute(attribute);
    }

    /**
     * The map kept under the session attribute, created when there is none.
     */
    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> getMap(String attribute) {
        Session session = Sessions.getCurrent();
        Map<K, V> map = (Map<K, V>) session.getAttribute(attribute);
        if (map == null) {
            map = new HashMap<K, V>();
            // The map is stored as soon as it is created, so callers may change the returned map.
            // K and V are not checked; they are whatever the caller asks for.
            session.setAttribute(attribute, map);
        }
        return map;
    }
}
