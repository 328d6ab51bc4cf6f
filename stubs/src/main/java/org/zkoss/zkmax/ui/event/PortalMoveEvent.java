/* Stand-in for ZK EE's PortalMoveEvent, which no registry serves. */
package org.zkoss.zkmax.ui.event;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkmax.zul.Portalchildren;
import org.zkoss.zkmax.zul.Portallayout;
import org.zkoss.zul.Panel;

/**
 * The onPortalMove event a {@link Portallayout} posts after a panel was dragged to another place.
 * It is posted once the panel has moved, so the columns already show the new order.
 */
public class PortalMoveEvent extends Event {

    private static final long serialVersionUID = 1L;

    private final Panel dragged;
    private final Portalchildren from;
    private final Portalchildren to;
    private final int droppedIndex;

    public PortalMoveEvent(Portallayout layout, Panel dragged, Portalchildren from, Portalchildren to,
            int droppedIndex) {
        super("onPortalMove", layout);
        this.dragged = dragged;
        this.from = from;
        this.to = to;
        this.droppedIndex = droppedIndex;
    }

    public Panel getDragged() {
        return dragged;
    }

    public Portalchildren getFrom() {
        return from;
    }

    public Portalchildren getTo() {
        return to;
    }

    /** The panel's index in its new column. */
    public int getDroppedIndex() {
        return droppedIndex;
    }
}
