/*
 * Takes each AlertsFilterRequest published on the session queue, stores it, fetches the matching
 * alerts through CoreRestClient and turns them into AlertMetric rows. The fetched MetricAlerts are
 * kept, so grouping and detail toggles rebuild or update the rows without fetching again. Only
 * load contacts the server, and build always starts from the kept metrics.
 */
package com.ixleria.cwf.ui.alerts;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.alerts.Alert;
import com.ixleria.core.alerts.AlertsFilterRequest;
import com.ixleria.core.alerts.MetricAlerts;
import com.ixleria.server.web.WebUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;

/**
 * The list of the alerts page: the alerts that match the AlertsFilterRequest published on
 * "reloadFilteredAlerts", fetched from the Core Services, one AlertMetric per metric (or per alert
 * when ungrouped), each with its details shown or hidden.
 */
public class AlertsListViewModel {

    private AlertsFilterRequest request;
    /**
     * Empty until the first load, so a build before any request yields no rows.
     */
    private List<MetricAlerts> metrics = Collections.emptyList();
    private List<AlertMetric> alertMetrics = new ArrayList<AlertMetric>();
    private boolean grouped = true;
    private boolean allDetailsVisible = false;
    private boolean refreshing = false;

    /** Subscribes before the page's view model publishes its first request (its AfterCompose). */
    @Init
    public void init() {
        EventQueues.lookup(AlertsPageViewModel.RELOAD_FILTERED_ALERTS_EVENT, EventQueues.SESSION, true)
                .subscribe(new EventListener<Event>() {
                    @Override
                    public void onEvent(Event event) {
                        // Kept so that reload fetches with the last request again.
                        request = (AlertsFilterRequest) event.getData();
                        load();
                        // Runs outside a bound command, where no @NotifyChange applies, so every
                        // property is posted as changed by hand.
                        BindUtils.postNotifyChange(null, null, AlertsListViewModel.this, "*");
                    }
                });
    }

    /** Shows "refreshing" first, then reloads the alerts of the last request. */
    @Command
    @NotifyChange("refreshing")
    public void refresh(@ContextParam(ContextType.VIEW) Component view) {
        // echoEvent sends onReload back to the view in a later round trip, so the client first
        // shows refreshing=true before the slow fetch begins.
        refreshing = true;
        Events.echoEvent("onReload", view, null);
    }

    @Command
    @NotifyChange("*")
    public void reload() {
        load();
        // Cleared only after the fetch has returned or failed.
        refreshing = false;
    }

    @Command
    @NotifyChange("*")
    public void toggleGrouped() {
        // Regroups from the kept metrics without a new fetch.
        grouped = !grouped;
        build();
    }

    @Command
    @NotifyChange("*")
    public void toggleAllDetails() {
        allDetailsVisible = !allDetailsVisible;
        for (AlertMetric alertMetric : alertMetrics) {
            alertMetric.setDetailsVisible(allDetailsVisible);
        }
    }

    @Command
    public void toggleDetails(@BindingParam("alertMetric") AlertMetric alertMetric) {
        // Only this row's property is notified; the page-wide allDetailsVisible flag is left as it
        // is.
        alertMetric.setDetailsVisible(!alertMetric.isDetailsVisible());
        BindUtils.postNotifyChange(null, null, alertMetric, "detailsVisible");
    }

    private void load() {
        try {
            metrics = CoreRestClient.getInstance().getFilteredAlerts(request);
        } catch (RestException e) {
            // On failure the list is emptied, so stale alerts are not shown beside the error box.
            metrics = Collections.emptyList();
            WebUtil.showErrorBox(e.getMsgKey());
        }
        build();
    }

    private void build() {
        alertMetrics = new ArrayList<AlertMetric>();
        for (MetricAlerts metric : metrics) {
            if (grouped) {
                // A metric with 3 alerts gives 1 row here but 3 rows when ungrouped, each row with
                // the same metadata.
                alertMetrics.add(new AlertMetric(metric.getMetadata(), metric.getAlerts()));
            } else {
                for (Alert alert : metric.getAlerts()) {
                    alertMetrics.add(new AlertMetric(metric.getMetadata(), Collections.singletonList(alert)));
                }
            }
        }
        // Fresh rows take the page-wide flag, so visibility toggled on single rows is lost on each
        // rebuild.
        for (AlertMetric alertMetric : alertMetrics) {
            alertMetric.setDetailsVisible(allDetailsVisible);
        }
    }

    public List<AlertMetric> getAlertMetrics() {
        return alertMetrics;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public boolean isAllDetailsVisible() {
        return allDetailsVisible;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
