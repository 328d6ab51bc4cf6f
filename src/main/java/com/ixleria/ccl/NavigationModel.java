package com.ixleria.ccl;

import org.zkoss.zul.A;

/**
 * One link of the NavigationBar: its name, its address, whether it is the page being shown and
 * whether it is visible. A change of visibility shows or hides the link at once.
 */
public class NavigationModel {

    private final String linkName;
    private final String url;
    private final boolean current;
    private boolean visible;
    private A link;

    public NavigationModel(String linkName, String url, boolean current, boolean visible) {
        this.linkName = linkName;
        this.url = url;
        this.current = current;
        this.visible = visible;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Before the bar has built the link, only the flag is kept; setLink applies it later.
        if (link != null) {
            link.setVisible(visible);
        }
    }

    void setLink(A link) {
        this.link = link;
        // Applies the stored visibility at once, so a model hidden before the bar was built starts
        // hidden.
        link.setVisible(visible);
    }
}
