/* Stand-in for ZK EE's Portallayout, which no registry serves. */
package org.zkoss.zkmax.zul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkmax.ui.event.PortalMoveEvent;
import org.zkoss.zul.Div;
import org.zkoss.zul.Panel;

/**
 * Lays its {@link Portalchildren} columns side by side and lets a person drag panels between and
 * within them. After a move it posts an onPortalMove {@link PortalMoveEvent}. In maximized mode
 * "whole" a maximized panel takes the whole layout; in any other mode it fills its column.
 */
public class Portallayout extends Div {

    private static final long serialVersionUID = 1L;

    private static final String LAYOUT_STYLE = "display:flex;";

    private String maximizedMode = "column";
    private final List<Component> hidden = new ArrayList<Component>();
    private String columnWidth;

    public Portallayout() {
        setStyle(null);
    }

    /** Keeps the columns side by side whatever style the page adds. */
    @Override
    public void setStyle(String style) {
        super.setStyle(style == null ? LAYOUT_STYLE : LAYOUT_STYLE + style);
    }

    public void setMaximizedMode(String mode) {
        maximizedMode = mode;
    }

    /** Puts the panel before the given one, or last in the column when there is none. */
    void drop(Panel dragged, Portalchildren to, Component before) {
        if (dragged == before)
            return;
        Portalchildren from = (Portalchildren) dragged.getParent();
        to.insertBefore(dragged, before);
        Events.postEvent(new PortalMoveEvent(this, dragged, from, to, to.getChildren().indexOf(dragged)));
    }

    void maximize(Panel panel, boolean maximized) {
        if (!"whole".equals(maximizedMode))
            return;
        HtmlBasedComponent column = (HtmlBasedComponent) panel.getParent();
        if (maximized) {
            for (Component col : getChildren())
                for (Component c : col == column ? col.getChildren() : Collections.singletonList(col))
                    if (c != panel && c.isVisible()) {
                        c.setVisible(false);
                        hidden.add(c);
                    }
            columnWidth = column.getWidth();
            column.setWidth("100%");
        } else {
            for (Component c : hidden)
                c.setVisible(true);
            hidden.clear();
            column.setWidth(columnWidth);
        }
        // The panel sizes itself to its column again.
        Clients.resize(this);
    }
}
