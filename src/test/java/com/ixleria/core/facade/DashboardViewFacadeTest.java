/*
 * Checks DashboardViewFacade's static calls against the service: reading view 1 with its columns
 * and widget configs, saving and resetting its layout, storing widget and per-user settings, and
 * the dashboard visibility value. The @Before step signs in as administrator, so every call runs
 * with admin rights unless a test signs in as jdoe. The last test expects jdoe's layout changes to
 * be refused or ignored.
 */
package com.ixleria.core.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixleria.common.rest.CoreServicesTestBase;
import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.Setting;
import com.ixleria.cwf.model.UpdateWidget;
import com.ixleria.cwf.model.ViewColumn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Dashboard views, widgets, widget and user settings, and the dashboard's visibility.
 */
public class DashboardViewFacadeTest extends CoreServicesTestBase {

    @Before
    public void signInFirst() throws Exception {
        signInAsAdmin();
    }

    @Test
    public void viewCarriesColumnsAndTheConfigsOfItsWidgets() {
        DashboardView overview = DashboardViewFacade.getViewConfig(1);
        assertEquals("Overview", overview.getName());
        assertEquals(2, overview.getColumns().size());
        assertEquals(4, overview.getWidgetConfigs().size());
        assertEquals("5", overview.getWidgetConfigs().get(1).getSettingsMap().get("Limit"));
        // Eight widgets exist in all, and four of them are on view 1, matching its four widget
        // configs.
        assertEquals(8, DashboardViewFacade.getWidgets().size());
        assertEquals(4, DashboardViewFacade.getWidgets(1).size());
    }

    @Test
    public void savedLayoutIsReadBackUntilReset() {
        DashboardView overview = DashboardViewFacade.getViewConfig(1);
        ViewColumn first = overview.getColumns().get(0);
        // The lists are changed in place, so the columns passed to UpdateViewConfig carry the
        // move. Copying before clearing matters, because clearing first would leave nothing to
        // move.
        first.getWidgets().addAll(overview.getColumns().get(1).getWidgets());
        overview.getColumns().get(1).getWidgets().clear();
        DashboardViewFacade.UpdateViewConfig(1, overview.getColumns());
        // Each column held two widgets before, so the first column holds four once saved.
        // ResetWidgets returns the reset view, whose first column is back to two.
        assertEquals(4, DashboardViewFacade.getViewConfig(1).getColumns().get(0).getWidgets().size());
        assertEquals(2, DashboardViewFacade.ResetWidgets(1).getColumns().get(0).getWidgets().size());
    }

    @Test
    public void widgetSettingsAndVisibilityAreStored() {
        Setting limit = new Setting();
        limit.setKey("Limit");
        limit.setValue("3");
        UpdateWidget update = new UpdateWidget();
        update.setCollapsed(true);
        update.setSettings(Collections.singletonList(limit));
        // The change is read back below through view 1: the collapsed flag on the second widget of
        // the second column, and the Limit of the fourth widget config.
        DashboardViewFacade.UpdateWidgetSettings(2, 4, update);
        DashboardView overview = DashboardViewFacade.getViewConfig(1);
        assertTrue(overview.getColumns().get(1).getWidgets().get(1).getCollapsed());
        assertEquals("3", overview.getWidgetConfigs().get(3).getSettingsMap().get("Limit"));

        DashboardViewFacade.UpdateDashboardVisibility(2);
        assertEquals(2, DashboardViewFacade.getDashboardVisibility());
    }

    @Test
    public void userWidgetSettingsBelongToTheUser() throws Exception {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("metrics", "CPU Usage,Blocking");
        DashboardViewFacade.UpdateUserWidgetSettings(5, settings);
        // Settings are stored as a string map, so the metric names go in as one comma-joined
        // value.
        assertEquals(settings, DashboardViewFacade.getUserWidgetSettings(5));
        signIn("jdoe", "jdoe123");
        // Settings are kept per signed-in user, so jdoe sees none of the administrator's.
        assertTrue(DashboardViewFacade.getUserWidgetSettings(5).isEmpty());
    }

    @Test
    public void plainUserCannotChangeTheLayout() throws Exception {
        signIn("jdoe", "jdoe123");
        // A plain user gets null instead of a reset view.
        assertEquals(null, DashboardViewFacade.ResetWidgets(1));
        DashboardViewFacade.UpdateDashboardVisibility(1);
        // After jdoe's update the visibility reads 0, not the 1 just sent.
        assertEquals(0, DashboardViewFacade.getDashboardVisibility());
    }
}
