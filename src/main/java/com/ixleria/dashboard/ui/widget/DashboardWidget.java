package com.ixleria.dashboard.ui.widget;

import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.ViewColumn;
import com.ixleria.cwf.model.ViewColumnWidgets;
import com.ixleria.cwf.model.WidgetConfig;
import com.ixleria.server.web.DashboardUtils;

import org.zkoss.zk.ui.IdSpace;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zul.Panel;

/**
 * The panel of a dashboard widget: it knows its widget's configuration and the view it is shown
 * on, and keeps its own ids apart from the other widgets'.
 */
public class DashboardWidget extends Panel implements IdSpace {

    private static final long serialVersionUID = 1L;

    private WidgetConfig config;
    private int viewId;

    public WidgetConfig getConfig() {
        return config;
    }

    public void setConfig(WidgetConfig config) {
        this.config = config;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Collapsing or expanding is kept in the session's view, so the widget is drawn that way again.
     */
    public void onOpen(OpenEvent event) {
        // The view is read through the session's store and loaded from the Core Services on first
        // use.
        DashboardView view = DashboardUtils.getDashboardView(viewId);
        // With no view or config the change is not kept, and the next draw ignores it.
        if (view == null || config == null)
            return;
        // Both the config and each placement of the widget in the columns are updated, since
        // either may be read when it is drawn again. An open panel means not collapsed.
        config.setCollapsed(!event.isOpen());
        for (ViewColumn column : view.getColumns()) {
            for (ViewColumnWidgets widget : column.getWidgets()) {
                if (widget.getWidgetId() == config.getId())
                    widget.setCollapsed(!event.isOpen());
            }
        }
    }
}
