/*
 * Closable ZK panel with its own ID space, configured by a WidgetConfig whose settings are
 * searched by key to set the border.
 */
package com.ixleria.cwf.ui.widgets;

import com.ixleria.cwf.model.Setting;
import com.ixleria.cwf.model.WidgetConfig;

import org.zkoss.zk.ui.IdSpace;
import org.zkoss.zul.Panel;

public class AdminWidget extends Panel implements IdSpace {

    private static final long serialVersionUID = -1069404661533116089L;

    private WidgetConfig config;

    public void setConfig(WidgetConfig config) {
        this.config = config;
    }

    public WidgetConfig getConfig() {
        return config;
    }

    /**
     * Case-insensitive linear search that returns null when the key is absent. It needs config to
     * be set first.
     */
    private String getProperty(String key) {
        for (Setting setting : config.getSettings()) {
            if (setting.getKey().equalsIgnoreCase(key)) {
                return setting.getValue();
            }
        }
        return null;
    }

    public void setBorder() {
        String border = getProperty("border");
        // Without a border setting, the panel keeps its current border.
        if (border != null)
            super.setBorder(border);
    }

    public void onClose() {
        // Closing removes the panel from the component tree.
        detach();
    }
}
