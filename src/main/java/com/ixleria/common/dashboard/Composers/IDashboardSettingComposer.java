package com.ixleria.common.dashboard.Composers;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Composer;

/**
 * The composer of a widget's settings form, told which widget's settings it edits before it is
 * composed.
 */
public interface IDashboardSettingComposer extends Composer<Component> {

    /**
     * Keys and values are strings; a form parses any number it needs from them.
     */
    void setSetting(Map<String, String> setting);

    void setViewId(int viewId);

    void setWidgetId(int widgetId);
}
