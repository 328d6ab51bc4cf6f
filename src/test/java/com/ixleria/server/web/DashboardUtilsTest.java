package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixleria.core.tags.Tag;
import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.ViewColumnWidgets;
import com.ixleria.cwf.model.WidgetConfig;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.sys.SessionsCtrl;

/**
 * The dashboards' state in the session: the filters under their attributes and keys, the views,
 * and a widget's place in its column.
 */
public class DashboardUtilsTest {

    private final Map<Object, Object> attributes = new HashMap<Object, Object>();

    @Before
    public void openSession() {
        SessionsCtrl.setCurrent((Session) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Session.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAttribute":
                        return attributes.get(args[0]);
                    case "setAttribute":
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
        SessionsCtrl.setCurrent((Session) null);
    }

    @Test
    public void filtersAreKeptUnderTheirAttributeAndKeyUntilTheAttributeIsRemoved() {
        // the overview keeps its search text under "searchText" and reads it back by its key alone
        DashboardUtils.updateTextInSession("searchText", "filterText", "Products:Monitor, ");
        assertEquals("Products:Monitor, ", DashboardUtils.getFilterTextFromSession("filterText"));
        // the tags dialog keeps its filtered tags under "filteredTags"
        List<Tag> tags = Collections.singletonList(new Tag());
        DashboardUtils.updateFilteredTagsInSession("filteredTags", "filteredTagsKey", tags);
        assertSame(tags, DashboardUtils.getFilteredTagsFromSession("filteredTagsKey"));

        DashboardUtils.removeFilterSessionAttributes("filteredTags");
        assertNull(DashboardUtils.getFilteredTagsFromSession("filteredTagsKey"));
        assertEquals("Products:Monitor, ", DashboardUtils.getFilterTextFromSession("filterText"));
    }

    @Test
    public void viewIsKeptInTheSessionAndNarrowedToTheChosenProducts() {
        WidgetConfig dashboardWidget = widget(1, 1);
        WidgetConfig monitorWidget = widget(2, 2);
        DashboardView view = new DashboardView();
        view.setId(1);
        view.setWidgetConfigs(Arrays.asList(dashboardWidget, monitorWidget));
        DashboardUtils.updateDashboardViewInSession(view);

        assertSame(view, DashboardUtils.getDashboardView(1));
        assertSame(view, DashboardUtils.getDashboardView(1, Collections.<String>emptyList()));
        assertEquals(Arrays.asList(monitorWidget), DashboardUtils.getDashboardView(1, Arrays.asList("2")).getWidgetConfigs());

        DashboardUtils.updateWidgetSettings(1, 2, Collections.singletonMap("Limit", "3"));
        assertEquals("3", monitorWidget.getSettingsMap().get("Limit"));
    }

    @Test
    public void widgetIndexIsItsPlaceInTheColumnOrMinusOne() {
        List<ViewColumnWidgets> column = Arrays.asList(placed(4), placed(2));
        assertEquals(1, DashboardUtils.getWidgetIndexInViewColumn(column, 2));
        assertEquals(-1, DashboardUtils.getWidgetIndexInViewColumn(column, 3));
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
