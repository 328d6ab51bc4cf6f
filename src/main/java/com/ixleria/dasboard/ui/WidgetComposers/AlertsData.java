/*
 * Builds one shared category model when the class loads, filled with fixed whole numbers for three
 * series over the same five categories, and returns that single instance to every caller.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import org.zkoss.chart.model.CategoryModel;
import org.zkoss.chart.model.DefaultCategoryModel;

public class AlertsData {

    /**
     * Static, so every caller shares it, and any change made through one reference is seen by all.
     */
    private static CategoryModel model = new DefaultCategoryModel();

    static {

        model.setValue("John","Apples", new Integer(5));
        model.setValue("John","Oranges", new Integer(3));
        model.setValue("John","Pears", new Integer(4));
        model.setValue("John","Grapes", new Integer(7));
        model.setValue("John","Bananas", new Integer(2));

        model.setValue("Jane","Apples", new Integer(2));
        model.setValue("Jane","Oranges", new Integer(2));
        model.setValue("Jane","Pears", new Integer(3));
        model.setValue("Jane","Grapes", new Integer(2));
        model.setValue("Jane","Bananas", new Integer(1));

        model.setValue("Joe","Apples", new Integer(3));
        model.setValue("Joe","Oranges", new Integer(4));
        model.setValue("Joe","Pears", new Integer(4));
        model.setValue("Joe","Grapes", new Integer(2));
        model.setValue("Joe","Bananas", new Integer(5));
    }
    /**
     * Returns the shared instance itself, not a copy.
     */
    public static CategoryModel getCategoryModel() {
        return model;
    }

}
