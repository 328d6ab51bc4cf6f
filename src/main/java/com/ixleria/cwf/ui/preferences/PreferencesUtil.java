package com.ixleria.cwf.ui.preferences;

import com.ixleria.cwf.ui.filter.model.Filter;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zul.ListModelList;

/**
 * Keeps a user's page preferences in the HTTP session, each bean under the key its page names, so
 * that a page opened again (or opened from a widget) starts with them.
 */
public class PreferencesUtil {
    /**
     * The class holds no state of its own, since preferences live in the session. One instance
     * therefore serves every user.
     */
    private static final PreferencesUtil _instance = new PreferencesUtil();

    private PreferencesUtil() {
    }

    public static PreferencesUtil getInstance() {
        return _instance;
    }

    /**
     * The alerts preferences under the key, created empty in the session when there are none.
     */
    public AlertsPreferencesBean getAlertsPreferencesInSession(String key) {
        Session session = Sessions.getCurrent();
        AlertsPreferencesBean preferences = (AlertsPreferencesBean) session.getAttribute(key);
        if (preferences == null) {
            preferences = new AlertsPreferencesBean();
            // The bean is stored at once, so changes to the returned bean need no second
            // setAttribute.
            session.setAttribute(key, preferences);
        }
        return preferences;
    }

    public void setAlertsFilterInSession(String key, ListModelList<Filter> filters) {
        // The same list is kept, not a copy, so later changes made by the page show in the
        // session.
        getAlertsPreferencesInSession(key).setFilters(filters);
    }
}
