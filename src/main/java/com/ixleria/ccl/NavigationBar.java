package com.ixleria.ccl;

import java.util.List;

import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;

/**
 * The bar of links to the dashboard's own pages (Overview, Details View, Alerts,
 * Administration), the current page marked.
 */
public class NavigationBar extends Hlayout {

    private static final long serialVersionUID = 1L;

    private static final String ELEMENT_CLASS = "padding-t-16 padding-lr-24 nav-bar-element nav-bar-height ";

    /**
     * Replaces the links with one per model, in the list's order.
     */
    public void setNavigationModels(List<NavigationModel> models) {
        // Earlier links are dropped first, so a second call replaces the bar instead of appending
        // to it.
        getChildren().clear();
        for (NavigationModel model : models) {
            Label label = new Label(model.getLinkName());
            label.setSclass("nav-bar-label");
            Div element = new Div();
            // The trailing space in ELEMENT_CLASS keeps it apart from the page-state class
            // appended here.
            element.setSclass(ELEMENT_CLASS
                    + (model.isCurrent() ? "nav-bar-element-current-page" : "nav-bar-element-other-page"));
            element.appendChild(label);
            A link = new A();
            link.setHref(model.getUrl());
            link.appendChild(element);
            // The model keeps its link so that a later setVisible shows or hides it directly.
            model.setLink(link);
            appendChild(link);
        }
    }
}
