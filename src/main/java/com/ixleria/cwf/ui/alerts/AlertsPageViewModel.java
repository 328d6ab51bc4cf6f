/*
 * View model for the alerts page. It keeps the current filter list, shows the applied values as
 * clickable chips and broadcasts a filter request so that the alert lists reload. afterCompose
 * wires the components, applies the initial filters and then listens on the session-scoped
 * "changeFilter" queue. Each applyFilter call chooses the filters (the current ones, the ones
 * saved in session, or freshly built defaults), pushes them to the selector, rebuilds the chips
 * and publishes an AlertsFilterRequest on the reload queue. Clicking a chip removes that value
 * through the selector.
 */
package com.ixleria.cwf.ui.alerts;

import com.ixleria.core.alerts.AlertsFilterRequest;
import com.ixleria.cwf.ui.filter.components.VisualFilter;
import com.ixleria.cwf.ui.filter.model.Filter;
import com.ixleria.cwf.ui.filter.model.FilterChild;
import com.ixleria.cwf.ui.preferences.PreferencesUtil;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;

/**
 * Alerts view model
 */
public class AlertsPageViewModel {
    /**
     * Session-scoped queue name on which the filter request is published. Publishing uses
     * autoCreate false, so nothing is sent unless some component has already created this queue.
     */
    public static final String RELOAD_FILTERED_ALERTS_EVENT = "reloadFilteredAlerts";

    /**
     * The three wired fields stay null until Selectors.wireComponents runs in afterCompose.
     */
    @Wire
    AlertsFilterSelector filterSelector;
    @Wire
    Div currentlySelectedFiltersComponentDiv;
    @Wire
    Label filteredByLabel;

    /**
     * Null until the first applyFilter. Afterwards it holds the list last pushed to the selector.
     */
    private ListModelList<Filter> filters;

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // Must run before applyFilter, which uses filterSelector, the chip div and the label.
        Selectors.wireComponents(view, this, false);
        applyFilter();
        // Subscribing after the initial apply means the first load does not depend on any change
        // event.
        subscribeToFilterChangeEvent();
    }

    protected void subscribeToFilterChangeEvent() {
        // autoCreate true creates the session queue if it does not exist yet, so the subscription
        // always has a queue.
        EventQueue<Event> eq = EventQueues.lookup("changeFilter", EventQueues.SESSION, true);
        eq.subscribe(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                if (event.getData() instanceof ListModelList) {
                    ListModelList filtersList = ((ListModelList)event.getData());
                    // Only the first element's type is checked before the whole list is adopted as
                    // the current filters.
                    if(filtersList.iterator().next() instanceof Filter) {
                        filters = filtersList;
                        applyFilter();
                    }
                }
            }
        });
    }

    protected void applyFilter() {
        // A null or empty list restores the session-stored filters, or builds defaults if none are
        // stored. A non-empty list is saved to the session. Restored or default filters are not
        // written back to the session here.
        if(CollectionUtils.isEmpty(filters)) {
            ListModelList<Filter> filtersInSession = PreferencesUtil.getInstance().getAlertsPreferencesInSession("AlertsPreferencesBean").getFilters();
            // combination of by default no selected filters and user didn't change it yet
            if (CollectionUtils.isEmpty(filtersInSession)) {
                filters = AlertsFilterBuilder.getInstance().createFilters();
            } else { // last selected filters
                filters = filtersInSession;
            }
        } else {
            PreferencesUtil.getInstance().setAlertsFilterInSession("AlertsPreferencesBean", filters);
        }
        filterSelector.setFilters(filters);
        updateCurrentlyAppliedFilters(filters);
        publishReloadFilteredAlertsEvent();
    }

    /**
     * Removes all existing chips and rebuilds them. A TEXT filter gets one chip per child, while
     * an OPTIONS filter gets chips only for checked children. The "filtered by" label is visible
     * only while at least one chip exists.
     */
    private void updateCurrentlyAppliedFilters(List<Filter> filterData) {
        currentlySelectedFiltersComponentDiv.getChildren().clear();
        for(Filter filter: filterData) {
            if(filter.isValueSet()) {
                switch(filter.getType().getInputType()){
                    case TEXT:
                        for(FilterChild filterChild: filter.getChildren()) {
                            VisualFilter visualFilter = new VisualFilter(filter, filterChild.getValue());
                            updateVisualFilter(visualFilter);
                        }
                    break;
                    case OPTIONS:
                        for(FilterChild filterChild: filter.getChildren()) {
                            if(filterChild.isChecked()) {
                                VisualFilter visualFilter = new VisualFilter(filter, filterChild.getValue());
                                updateVisualFilter(visualFilter);
                            }
                        }
                    break;
                }
            }
        }
        filteredByLabel.setVisible(!currentlySelectedFiltersComponentDiv.getChildren().isEmpty());
    }

    /**
     * Each chip gets its own click listener and the "alert-filter-item" style class before it is
     * appended.
     */
    private void updateVisualFilter(VisualFilter visualFilter) {
        visualFilter.setOnClickEventListener(getCurrentFilterOnClickEventListener());
        visualFilter.setZclass("alert-filter-item");
        currentlySelectedFiltersComponentDiv.appendChild(visualFilter);
    }

    private EventListener<Event> getCurrentFilterOnClickEventListener() {
        return new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Clicking a chip removes that value from the selector and removes the chip
                // itself. It does not publish a reload itself: the selector applies the change.
                VisualFilter visualFilter = VisualFilter.getVisualFilterFromEvent(event);
                if(visualFilter != null && visualFilter.getFilter() != null && visualFilter.getFilterValue() != null) {
                    Filter filter = visualFilter.getFilter();
                    String filterValue = visualFilter.getFilterValue();
                    filterSelector.removeSpecificFilter(filter, filterValue);
                    // The event target is the clicked chip itself, so exactly that chip leaves the
                    // div.
                    currentlySelectedFiltersComponentDiv.removeChild(event.getTarget());
                    filteredByLabel.setVisible(!currentlySelectedFiltersComponentDiv.getChildren().isEmpty());
                }
            }
        };
    }

    private void publishReloadFilteredAlertsEvent() {
        // Returns null when no component has created the queue, in which case no reload request is
        // sent.
        EventQueue<Event> eq = EventQueues.lookup(RELOAD_FILTERED_ALERTS_EVENT, EventQueues.SESSION, false);
        if (eq != null) {
            // ON_CLICK is only used as the event name. The payload is the filter request, which
            // may be null.
            eq.publish(new Event(Events.ON_CLICK, null, createFilterRequest()));
        }
    }

    private AlertsFilterRequest createFilterRequest() {
        // Returns null when there are no filters, so subscribers may receive a null request.
        if(CollectionUtils.isEmpty(filters)) {
            return null;
        }

        AlertsFilterRequest alertsFilterRequest = new AlertsFilterRequest();
        for(Filter filter: filters) {
            // Each filter type fills one field of the request. PRODUCT and TAG use the integer
            // form, while the other types use the string form. A second filter of the same type
            // would overwrite the first.
            switch (filter.getType()) {
                case PRODUCT:
                    alertsFilterRequest.setProduct(filter.getFilterIntRequest());
                    break;
                case CATEGORY:
                    alertsFilterRequest.setCategory(filter.getFilterStringRequest());
                    break;
                case SEVERITY:
                    alertsFilterRequest.setSeverity(filter.getFilterStringRequest());
                    break;
                case METRIC:
                    alertsFilterRequest.setMetric(filter.getFilterStringRequest());
                    break;
                case TAG:
                    alertsFilterRequest.setTag(filter.getFilterIntRequest());
                    break;
            }
        }
        return alertsFilterRequest;
    }
}
