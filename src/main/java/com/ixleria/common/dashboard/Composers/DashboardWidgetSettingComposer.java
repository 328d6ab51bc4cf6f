package com.ixleria.common.dashboard.Composers;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;

/**
 * Base of the settings forms that a widget's settings popup shows (GenericPopupComposer loads the
 * class that the widget's popupContent template names): it holds the widget's settings, its id and
 * the view it is on.
 */
public class DashboardWidgetSettingComposer extends SelectorComposer<Component> implements IDashboardSettingComposer {

    private static final long serialVersionUID = 1L;

    /**
     * Subclasses read these three fields; they stay null or 0 until the setters are called.
     */
    protected Map<String, String> setting;
    protected int viewId;
    protected int widgetId;

    @Override
    public void setSetting(Map<String, String> setting) {
        this.setting = setting;
    }

    @Override
    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
}
