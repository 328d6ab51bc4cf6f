/*
 * Builds the selector's rows from the given filters and remembers which check box stands for which
 * option and which text box for which filter. Apply, Clear and removeSpecificFilter change those
 * shared Filter objects in place and then publish the same ListModelList on the session queue.
 * Subscribers receive the list object itself, not a copy, so they read the values as they are now.
 * setFilters must run before any button or removeSpecificFilter is used, since publishing sends
 * the stored list.
 */
package com.ixleria.cwf.ui.alerts;

import com.ixleria.cwf.ui.filter.model.Filter;
import com.ixleria.cwf.ui.filter.model.FilterChild;
import com.ixleria.server.web.ELFunctions;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

/**
 * The filter selector of the alerts page: one line per filter, a check box per option of an
 * option filter and a box to type a value into for a text filter. Apply takes what is chosen into
 * the filters and publishes them on the session queue "changeFilter"; Clear drops every value.
 */
public class AlertsFilterSelector extends Vlayout {

    private static final long serialVersionUID = 1L;

    public static final String CHANGE_FILTER_EVENT = "changeFilter";

    private ListModelList<Filter> filters;
    private final List<Checkbox> optionBoxes = new ArrayList<Checkbox>();
    private final List<Textbox> textBoxes = new ArrayList<Textbox>();

    /** Shows the filters with their current values. */
    public void setFilters(ListModelList<Filter> filters) {
        this.filters = filters;
        // Clears the old rows and both box lists first; otherwise apply would read boxes from an
        // earlier call that are no longer shown.
        getChildren().clear();
        optionBoxes.clear();
        textBoxes.clear();
        for (Filter filter : filters) {
            Hlayout line = new Hlayout();
            line.setValign("middle");
            Label name = new Label(ELFunctions.getLabel(filter.getName()));
            name.setSclass("alert-filter-name " + filter.getType().getIconClass());
            line.appendChild(name);
            switch (filter.getType().getInputType()) {
            case OPTIONS:
                for (FilterChild child : filter.getChildren()) {
                    Checkbox box = new Checkbox(child.getLabel());
                    box.setChecked(child.isChecked());
                    // The box keeps its FilterChild, so apply writes the state back without a
                    // lookup.
                    box.setValue(child);
                    optionBoxes.add(box);
                    line.appendChild(box);
                }
                break;
            case TEXT:
                // The box starts empty; values already applied live only as children of the
                // filter.
                Textbox box = new Textbox();
                // Links the box to its filter so apply knows where to add the typed value.
                box.setAttribute(Filter.class.getName(), filter);
                textBoxes.add(box);
                line.appendChild(box);
                break;
            }
            appendChild(line);
        }
        Hlayout buttons = new Hlayout();
        buttons.appendChild(button("Labels.apply", new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                apply();
            }
        }));
        buttons.appendChild(button("Labels.clear", new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                for (Filter filter : AlertsFilterSelector.this.filters) {
                    // Loops over a copy because removeValue removes children from a text filter
                    // while the loop runs.
                    for (FilterChild child : new ArrayList<FilterChild>(filter.getChildren())) {
                        removeValue(filter, child);
                    }
                }
                publish();
            }
        }));
        appendChild(buttons);
    }

    /** Drops one value (unchecks an option, removes a typed text) and applies the filters. */
    public void removeSpecificFilter(Filter filter, String filterValue) {
        // Null when the filter has no such value; nothing is removed, but the filters are still
        // published.
        FilterChild child = filter.getFilterChildForValue(filterValue);
        if (child != null) {
            removeValue(filter, child);
        }
        publish();
    }

    private void apply() {
        // Writes every option box back, so unchecking a box clears its option as well as checking
        // sets it.
        for (Checkbox box : optionBoxes) {
            ((FilterChild) box.getValue()).setChecked(box.isChecked());
        }
        for (Textbox box : textBoxes) {
            Filter filter = (Filter) box.getAttribute(Filter.class.getName());
            // Trimmed first, so "  disk " is added as "disk"; an empty value or one already
            // present adds nothing.
            String value = box.getValue().trim();
            if (!value.isEmpty() && filter.getFilterChildForValue(value) == null) {
                filter.addTextFilterChild(value);
            }
        }
        publish();
    }

    /**
     * An option stays in the filter but is unchecked; a typed text exists only as a child, so it
     * is removed.
     */
    private static void removeValue(Filter filter, FilterChild child) {
        switch (filter.getType().getInputType()) {
        case OPTIONS:
            child.setChecked(false);
            break;
        case TEXT:
            filter.removeFilterChild(child);
            break;
        }
    }

    private void publish() {
        // Creates the session queue if it is missing; the event carries the whole filter list as
        // its data.
        EventQueues.lookup(CHANGE_FILTER_EVENT, EventQueues.SESSION, true)
                .publish(new Event(CHANGE_FILTER_EVENT, null, filters));
    }

    private static Button button(String labelKey, EventListener<Event> listener) {
        Button button = new Button(ELFunctions.getLabel(labelKey));
        button.addEventListener(Events.ON_CLICK, listener);
        return button;
    }
}
