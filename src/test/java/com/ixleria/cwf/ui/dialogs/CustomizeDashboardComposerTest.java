/*
 * Tests CustomizeDashboardComposer without a page: the fields its handlers read are injected by
 * reflection, and ZK components are created directly. The setup gives a three-column view and runs
 * renderWidth, which fills widthBox with a Doublebox for each column. widths then writes into
 * those boxes, and applyWidth copies them back to the columns. For ordering, placed gives each
 * column its widgets, and portal builds the Portallayout columns as they stand after a drag, one
 * call per column in column order. changeWidgetOrder then reads the layout back into the view.
 */
package com.ixleria.cwf.ui.dialogs;

import static org.junit.Assert.assertEquals;

import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.ViewColumn;
import com.ixleria.cwf.model.ViewColumnWidgets;
import com.ixleria.cwf.model.WidgetConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkmax.zul.Portalchildren;
import org.zkoss.zkmax.zul.Portallayout;
import org.zkoss.zul.Div;
import org.zkoss.zul.Doublebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Textbox;

/**
 * The layout rules of the dashboard dialog that the browser does not show: the stored widths and
 * the order numbers of the placed widgets.
 */
public class CustomizeDashboardComposerTest {

    /**
     * The composer is created without a page, so its fields are set by hand in the setup.
     */
    private final CustomizeDashboardComposer composer = new CustomizeDashboardComposer();

    private final Portallayout layout = new Portallayout();

    /**
     * Receives a Doublebox for each column from renderWidth, and the tests read and write those
     * boxes by position.
     */
    private final Div widthBox = new Div();

    private DashboardView view;

    @Before
    public void dialogWithThreeColumns() throws Exception {
        view = new DashboardView();
        List<ViewColumn> columns = new ArrayList<ViewColumn>();
        for (int order = 1; order <= 3; order++) {
            ViewColumn column = new ViewColumn();
            column.setOrder(order);
            column.setWidth("33.33%");
            columns.add(column);
        }
        view.setColumns(columns);
        set("view", view);
        set("layout", layout);
        set("widthBox", widthBox);
        set("totalWidgetsCount", new Textbox());
        set("noWidgetsLabel", new Label());
        set("widgets", new ArrayList<ViewColumnWidgets>());
        set("listOfAllWidgets", new ArrayList<WidgetConfig>());
        // This must run after the fields are set, since it fills widthBox from the view's columns.
        // widths relies on the boxes it creates.
        composer.renderWidth();
    }

    @Test
    public void widthsThatRoundToAHundredAreStored() {
        // 99.9 in all
        widths(33.4, 33.2, 33.3);
        // 33.4 + 33.2 + 33.3 is 99.9, which rounds to 100, so each width is stored with a percent
        // sign in place of 33.33%.
        composer.applyWidth();
        assertEquals("33.4%", view.getColumns().get(0).getWidth());
        assertEquals("33.3%", view.getColumns().get(2).getWidth());
        // The box keeps the value that was typed in.
        assertEquals(33.2, ((Doublebox) widthBox.getChildren().get(1)).getValue(), 0);
    }

    @Test
    public void layoutPositionsBecomeEachColumnsOrderFromOne() {
        placed(view.getColumns().get(0), 7, 3);
        placed(view.getColumns().get(1), 12);
        // as the layout shows after widget 3 was dragged to the top of the second column
        portal(7);
        portal(3, 12);
        portal();
        // Each column's widgets are rebuilt from the panel ids in its layout column and numbered
        // from 1. Widget 3 leaves the first column, which keeps only 7 as order 1, and joins the
        // second column ahead of 12.
        composer.changeWidgetOrder();
        assertEquals("[7:1]", ordered(view.getColumns().get(0)));
        assertEquals("[3:1, 12:2]", ordered(view.getColumns().get(1)));
        assertEquals("[]", ordered(view.getColumns().get(2)));
    }

    /**
     * Values go to the boxes in box order. Passing fewer values than there are boxes would run
     * past the array.
     */
    private void widths(double... values) {
        int index = 0;
        for (Component box : widthBox.getChildren())
            ((Doublebox) box).setValue(values[index++]);
    }

    private void placed(ViewColumn column, int... widgetIds) {
        List<ViewColumnWidgets> placed = new ArrayList<ViewColumnWidgets>();
        for (int id : widgetIds) {
            ViewColumnWidgets widget = new ViewColumnWidgets();
            widget.setWidgetId(id);
            // Orders run 1, 2 and so on, in the order the ids are given.
            widget.setOrder(placed.size() + 1);
            placed.add(widget);
        }
        column.setWidgets(placed);
        // The rendered Portalchildren is not added to the layout. The layout the composer reads is
        // built separately by portal.
        composer.renderPortalChildren(new Portalchildren(), column);
    }

    private void portal(int... widgetIds) {
        Portalchildren column = new Portalchildren();
        for (int id : widgetIds) {
            Panel panel = new Panel();
            // The panel id is the widget id as text, which the ordering check reads back as widget
            // ids.
            panel.setId(Integer.toString(id));
            column.appendChild(panel);
        }
        layout.appendChild(column);
    }

    /**
     * Gives id:order pairs in list order, for example [3:1, 12:2].
     */
    private static String ordered(ViewColumn column) {
        List<String> placed = new ArrayList<String>();
        for (ViewColumnWidgets widget : column.getWidgets())
            placed.add(widget.getWidgetId() + ":" + widget.getOrder());
        return placed.toString();
    }

    private void set(String name, Object value) throws Exception {
        // Looks the field up by name on the composer class. A renamed field makes the setup throw
        // NoSuchFieldException.
        Field field = CustomizeDashboardComposer.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(composer, value);
    }
}
