package com.ixleria.cwf.ui.preferences;

import com.ixleria.cwf.ui.filter.model.Filter;

import java.io.Serializable;

import org.zkoss.zul.ListModelList;

/**
 * The alerts page's choices that a user keeps for the session: the last applied filters.
 */
public class AlertsPreferencesBean implements Serializable {

    /**
     * This is null until setAlertsFilterInSession stores the filters, because a new bean has none.
     */
    private ListModelList<Filter> filters;

    public ListModelList<Filter> getFilters() {
        return filters;
    }

    public void setFilters(ListModelList<Filter> filters) {
        this.filters = filters;
    }
}
