package com.ixleria.cwf.ui.filter.components;

import com.ixleria.cwf.ui.filter.model.Filter;
import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

/**
 * A chip that shows one applied value of a filter, e.g. "Severity: Critical"; clicking it calls
 * the listener given, which removes that value.
 */
public class VisualFilter extends Div {

    private static final long serialVersionUID = 1L;

    private final Filter filter;
    private final String filterValue;

    public VisualFilter(Filter filter, String filterValue) {
        this.filter = filter;
        this.filterValue = filterValue;
        setTooltiptext(ELFunctions.getLabel("Labels.remove-filter"));
        // The chip reads e.g. "Severity: Critical ×". The filter's name goes through the label
        // lookup, but the value is shown as it is.
        Label label = new Label(ELFunctions.getLabel(filter.getName()) + ": " + filterValue + " \u00d7");
        label.setSclass(filter.getType().getIconClass());
        appendChild(label);
    }

    public Filter getFilter() {
        return filter;
    }

    public String getFilterValue() {
        return filterValue;
    }

    /**
     * This adds a listener rather than replacing one, so calling it twice runs both on each click.
     */
    public void setOnClickEventListener(EventListener<Event> listener) {
        addEventListener(Events.ON_CLICK, listener);
    }

    /** The chip that an event was sent to, or null when its target is no chip. */
    public static VisualFilter getVisualFilterFromEvent(Event event) {
        return event.getTarget() instanceof VisualFilter ? (VisualFilter) event.getTarget() : null;
    }
}
