package com.ixleria.common.dashboard.Composers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.CoreConfiguration;
import com.ixleria.core.tags.Tag;
import com.ixleria.cwf.model.WidgetConfig;
import com.ixleria.dashboard.ui.widget.DashboardWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;

/**
 * Base of the dashboard widgets' composers. The widget page is created with the arguments
 * "widgetConfig" and "viewId"; the widget's data is read from the Core Services at getDataURI as
 * getModelType and handed to setWidgetData, null when it could not be read.
 */
public abstract class DashboardBaseWidgetComposer extends SelectorComposer<DashboardWidget> {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(DashboardBaseWidgetComposer.class);

    protected WidgetConfig config;
    protected int viewId;

    public abstract TypeReference<?> getModelType();

    public abstract void setWidgetData(Object obj);

    /** The name of the desktop's queue on which the widget's data is loaded; one per widget. */
    public abstract String getEventName();

    public abstract String getDataURI();

    @Override
    public void doAfterCompose(DashboardWidget widget) throws Exception {
        super.doAfterCompose(widget);
        Map<?, ?> args = Executions.getCurrent().getArg();
        config = (WidgetConfig) args.get("widgetConfig");
        // Unboxing: the viewId argument must be present, or this throws.
        viewId = (Integer) args.get("viewId");
        widget.setConfig(config);
        widget.setViewId(viewId);
        // A widget drawn again (the view rendered anew) takes the queue over from the earlier one.
        EventQueues.remove(getEventName(), EventQueues.DESKTOP);
        // Creates the queue if it is missing; every event later published on it reloads this
        // widget's data.
        EventQueues.lookup(getEventName(), EventQueues.DESKTOP, true).subscribe(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                loadWidgetData();
            }
        });
        // Goes through the queue instead of loading directly, so the first load also waits for the
        // current event to finish.
        refresh();
    }

    /**
     * Loads the data once the current event is done, so after the widget's own composer has
     * finished too.
     */
    @Listen("onClick = #refreshButton")
    public void refresh() {
        EventQueues.lookup(getEventName(), EventQueues.DESKTOP, true).publish(new Event(getEventName()));
    }

    public void loadWidgetData() {
        Object data = null;
        String uri = getDataURI();
        // the tags chosen in the dashboard's filter narrow every widget's data
        Map<?, ?> tagSettings = (Map<?, ?>) Sessions.getCurrent().getAttribute("widgetTagSettings");
        List<?> tags = tagSettings == null ? null : (List<?>) tagSettings.get("selectedTags");
        if (tags != null && !tags.isEmpty()) {
            List<String> ids = new ArrayList<String>();
            for (Object tag : tags) {
                // Each selected tag must be a Tag, or the cast throws.
                ids.add(((Tag) tag).getID());
            }
            // "/x?y=1" with tags 3 and 7 becomes "/x?y=1&tags=3,7"; "/x" becomes "/x?tags=3,7".
            uri += (uri.contains("?") ? "&" : "?") + "tags=" + StringUtils.join(ids, ",");
        }
        try {
            // A non-2xx answer gives a null result with no exception. An unreachable service or an
            // unreadable body is logged and also leaves data null.
            data = CoreRestClient.getInstance().get(uri, getModelType()).getResultObject();
        } catch (RestException e) {
            logger.error(String.format("Unable to load the data of widget %s on view %d", config.getName(), viewId), e);
        }
        // Called on failure too, so every setWidgetData must accept null.
        setWidgetData(data);
    }

    /** The largest number of items a widget may list (the widget.upper.bound setting). */
    public int getUpperBound() {
        try {
            // A setting that is not a whole number throws NumberFormatException; an IOException
            // while reading it is rethrown unchecked.
            return Integer.parseInt(CoreConfiguration.getWidgetUpperBound());
        } catch (IOException e) {
            throw UiException.Aide.wrap(e);
        }
    }
}
