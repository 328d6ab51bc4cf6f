/* Stand-in for ZK EE's Portalchildren, which no registry serves. */
package org.zkoss.zkmax.zul;

import java.io.Serializable;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.MaximizeEvent;
import org.zkoss.zul.Div;
import org.zkoss.zul.Panel;

/**
 * One column of a {@link Portallayout}, holding panels. Each panel it receives becomes draggable;
 * the column and its panels accept dropped panels and hand the drop and the panels' maximizing to
 * the layout. Width and style come from Div.
 */
public class Portalchildren extends Div {

    private static final long serialVersionUID = 1L;

    private static final String DRAG_TYPE = "portalPanel";

    /** A panel dropped on itself is no move. */
    private static final String GET_DROP = "function (dragged) {"
            + " return this == dragged ? null : this.$getDrop_(dragged); }";
    /** A drop on a panel's lower half goes to the next panel, or to the column after the last. */
    private static final String ON_DROP = "function (drag, evt) { var n = this.$n(), t = this;"
            + " if (evt.data.pageY > jq(n).offset().top + n.offsetHeight / 2)"
            + " t = this.nextSibling || this.parent;"
            + " zk.Widget.prototype.onDrop_.call(t, drag, evt); }";

    private static final EventListener<Event> LISTENER = new PortalListener();

    public Portalchildren() {
        setDroppable(DRAG_TYPE);
        addEventListener(Events.ON_DROP, LISTENER);
    }

    @Override
    public void onChildAdded(Component child) {
        super.onChildAdded(child);
        Panel panel = (Panel) child;
        // A panel moved from another column is set up already; ZK would add its listeners twice.
        if (DRAG_TYPE.equals(panel.getDraggable()))
            return;
        panel.setDraggable(DRAG_TYPE);
        panel.setDroppable(DRAG_TYPE);
        panel.setWidgetOverride("getDrop_", GET_DROP);
        panel.setWidgetOverride("onDrop_", ON_DROP);
        panel.addEventListener(Events.ON_DROP, LISTENER);
        panel.addEventListener(Events.ON_MAXIMIZE, LISTENER);
    }

    private static class PortalListener implements EventListener<Event>, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public void onEvent(Event event) {
            Component target = event.getTarget();
            Portalchildren column = (Portalchildren) (target instanceof Portalchildren ? target : target.getParent());
            Portallayout layout = (Portallayout) column.getParent();
            if (event instanceof DropEvent)
                layout.drop((Panel) ((DropEvent) event).getDragged(), column, target instanceof Panel ? target : null);
            else
                layout.maximize((Panel) target, ((MaximizeEvent) event).isMaximized());
        }
    }
}
