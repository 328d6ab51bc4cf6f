/*
 * Tests the static session helpers of DashboardUtils and two composers against a fake ZK session
 * whose attributes live in a plain map; the fake is installed before each test and cleared after
 * it. Filter text and tag lists are stored and read back, and removing one attribute leaves the
 * other in place. A view is stored, then fetched whole or narrowed by product id, and a widget's
 * position in a column is looked up. The composers have their private fields set by reflection and
 * are then driven directly: the Overview's clear-filter handler must redirect, and dragged widgets
 * must land in a column whose widget list starts as null.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.tags.Tag;
import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.ViewColumn;
import com.ixleria.cwf.model.ViewColumnWidgets;
import com.ixleria.cwf.model.WidgetConfig;
import com.ixleria.dasboard.ui.Composers.OverviewComposer;
import com.ixleria.dasboard.ui.Composers.ViewComposer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.sys.SessionsCtrl;
import org.zkoss.zkmax.ui.event.PortalMoveEvent;
import org.zkoss.zkmax.zul.Portalchildren;
import org.zkoss.zkmax.zul.Portallayout;
import org.zkoss.zul.Bandbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Textbox;

/**
 * The dashboards' state in the session: the filters under their attributes and keys, cleared on
 * the Overview even when no view comes back, the views, and a widget's place in its column, also
 * after a drag.
 */
public class DashboardUtilsTest {

    /**
     * Backing store for the proxied session. JUnit 4 creates a new test instance for each test
     * method, so every test starts with an empty map.
     */
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();

    @Before
    public void openSession() {
        // The proxy answers only the three attribute calls from the map and returns null for every
        // other method. A Session method with a primitive return type would therefore fail when
        // the proxy machinery unboxes that null.
        SessionsCtrl.setCurrent((Session) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Session.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAttribute":
                        return attributes.get(args[0]);
                    case "setAttribute":
                        // Returns the previous value, just as Map.put does.
                        return attributes.put(args[0], args[1]);
                    case "removeAttribute":
                        return attributes.remove(args[0]);
                    default:
                        return null;
                    }
                }));
    }

    @After
    public void closeSession() {
        // Both current objects are reset so that the next test never sees this test's proxies.
        SessionsCtrl.setCurrent((Session) null);
        ExecutionsCtrl.setCurrent(null);
    }

    @Test
    public void filtersAreKeptUnderTheirAttributeAndKeyUntilTheAttributeIsRemoved() {
        // the overview keeps its search text under "searchText" and reads it back by its key alone
        DashboardUtils.updateTextInSession("searchText", "filterText", "Products:Monitor, ");
        // The text is read back by the key alone, although it was stored with the "searchText"
        // attribute as well.
        assertEquals("Products:Monitor, ", DashboardUtils.getFilterTextFromSession("filterText"));
        // the tags dialog keeps its filtered tags under "filteredTags"
        List<Tag> tags = Collections.singletonList(new Tag());
        DashboardUtils.updateFilteredTagsInSession("filteredTags", "filteredTagsKey", tags);
        assertSame(tags, DashboardUtils.getFilteredTagsFromSession("filteredTagsKey"));

        // Removal applies only to the attribute named: the tags disappear, while the text stored
        // under "searchText" is still returned.
        DashboardUtils.removeFilterSessionAttributes("filteredTags");
        assertNull(DashboardUtils.getFilteredTagsFromSession("filteredTagsKey"));
        assertEquals("Products:Monitor, ", DashboardUtils.getFilterTextFromSession("filterText"));
    }

    @Test
    public void viewIsKeptInTheSessionAndNarrowedToTheChosenProducts() {
        // widget(id, productId): widget 1 belongs to product 1 and widget 2 to product 2.
        WidgetConfig dashboardWidget = widget(1, 1);
        WidgetConfig monitorWidget = widget(2, 2);
        DashboardView view = new DashboardView();
        view.setId(1);
        view.setWidgetConfigs(Arrays.asList(dashboardWidget, monitorWidget));
        DashboardUtils.updateDashboardViewInSession(view);

        assertSame(view, DashboardUtils.getDashboardView(1));
        // An empty product list returns the same view object, not a filtered copy.
        assertSame(view, DashboardUtils.getDashboardView(1, Collections.<String>emptyList()));
        // Product ids are passed as strings: "2" matches product id 2, so only widget 2 remains.
        assertEquals(Arrays.asList(monitorWidget), DashboardUtils.getDashboardView(1, Arrays.asList("2")).getWidgetConfigs());

        // Arguments are view 1, widget 2 and the settings. The new value shows on the same
        // WidgetConfig instance that was stored in the view.
        DashboardUtils.updateWidgetSettings(1, 2, Collections.singletonMap("Limit", "3"));
        assertEquals("3", monitorWidget.getSettingsMap().get("Limit"));
    }

    @Test
    public void widgetIndexIsItsPlaceInTheColumnOrMinusOne() {
        // Widget ids 4 then 2: id 2 sits at index 1, and id 3 is absent, so the result is -1.
        List<ViewColumnWidgets> column = Arrays.asList(placed(4), placed(2));
        assertEquals(1, DashboardUtils.getWidgetIndexInViewColumn(column, 2));
        assertEquals(-1, DashboardUtils.getWidgetIndexInViewColumn(column, 3));
    }

    @Test
    public void clearedOverviewFilterReloadsThePageWhenNoViewComesBack() throws Exception {
        // no Core Services answer here, so the view lookup gives none
        OverviewComposer overview = new OverviewComposer();
        // The starting text holds a tag filter, so the clear handler has something to clear.
        wire(overview, OverviewComposer.class, "filterText", new Textbox("Tags:Finance,"));
        wire(overview, OverviewComposer.class, "tagFilterBox", new Bandbox());
        wire(overview, OverviewComposer.class, "productFiterBox", new Bandbox());
        wire(overview, OverviewComposer.class, "filterProdutList", new Listbox());
        wire(overview, OverviewComposer.class, "filterTagList", new Listbox());
        // getDeclaredField sees only the fields declared by the class given, so this field is
        // looked up on ViewComposer.
        wire(overview, ViewComposer.class, "layout", new Portallayout());
        List<Object> redirects = new ArrayList<Object>();
        // The fake execution records the target of each sendRedirect call; every other call
        // returns null.
        ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Execution.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendRedirect")) {
                        redirects.add(args[0]);
                    }
                    return null;
                }));
        // The event argument is null. The assert below requires exactly one redirect, with an
        // empty string as its target.
        overview.onClickClearFilter(null);
        assertEquals(Arrays.asList(""), redirects);
    }

    @Test
    public void widgetDroppedInAColumnWithoutWidgetsOrPastItsEndIsMovedThere() throws Exception {
        ViewColumn from = new ViewColumn();
        from.getWidgets().addAll(Arrays.asList(placed(1), placed(2)));
        ViewColumn to = new ViewColumn();
        // The target column starts with a null widget list. The final assert shows the handler
        // creates a list there.
        to.setWidgets(null);
        DashboardView view = new DashboardView();
        view.setColumns(Arrays.asList(from, to));
        Portallayout layout = new Portallayout();
        Portalchildren fromColumn = new Portalchildren();
        Portalchildren toColumn = new Portalchildren();
        layout.appendChild(fromColumn);
        // Layout children are appended in the same order as the view's columns.
        layout.appendChild(toColumn);
        ViewComposer composer = new ViewComposer();
        wire(composer, ViewComposer.class, "layout", layout);
        wire(composer, ViewComposer.class, "view", view);

        // The copy is taken before the loop because each move removes an entry from the source
        // list.
        List<ViewColumnWidgets> placedWidgets = new ArrayList<ViewColumnWidgets>(from.getWidgets());
        for (ViewColumnWidgets placed : placedWidgets) {
            Panel panel = new Panel();
            // The panel id is the widget id as a string; that id ties the dragged panel to its
            // column entry.
            panel.setId(Integer.toString(placed.getWidgetId()));
            // Drop index 3 lies past the end of the target column, which holds 0 and then 1
            // entries. Each widget is therefore appended, and the column ends as 1, 2.
            composer.changeWidgetOrder(new PortalMoveEvent(layout, panel, fromColumn, toColumn, 3));
        }
        assertEquals(placedWidgets, to.getWidgets());
        assertTrue(from.getWidgets().isEmpty());
    }

    /**
     * Sets a private field declared on owner on the given object, bypassing access checks.
     */
    private static void wire(Object composer, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(composer, value);
    }

    private static WidgetConfig widget(int id, int productId) {
        Product product = new Product();
        product.setProductId(productId);
        WidgetConfig config = new WidgetConfig();
        config.setId(id);
        config.setProduct(product);
        return config;
    }

    private static ViewColumnWidgets placed(int widgetId) {
        ViewColumnWidgets widget = new ViewColumnWidgets();
        widget.setWidgetId(widgetId);
        return widget;
    }
}
