/*
 * Builds AlertMetric objects straight from AlertMetadata and Alert beans, with no service. It
 * checks the title text, preview and severity for one alert, several alerts and none. The single
 * alert is changed in place between checks and then reused in the list of two.
 */
package com.ixleria.cwf.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixleria.core.alerts.Alert;
import com.ixleria.core.alerts.AlertMetadata;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The title, preview and severity of one line of the alerts list.
 */
public class AlertMetricTest {

    @Test
    public void titlesForOneAndForSeveralAlerts() {
        AlertMetadata metadata = new AlertMetadata();
        metadata.setMessage("{0} is down");
        metadata.setPreview("one");
        metadata.setPluralMessage("servers are down");
        metadata.setPluralPreview("several");

        Alert first = alert("warning", "srv1", "db1", "IxleriaMonitor", "prod2");
        AlertMetric one = new AlertMetric(metadata, Collections.singletonList(first));
        // With one alert, the title is a leading space, the message with {0} replaced by the
        // instance, then the product name and product instance in parentheses. Lower-case warning
        // still maps to WARNING.
        assertEquals(" srv1 is down (IxleriaMonitor - prod2)", one.getTitleMessage());
        assertEquals("one", one.getTitlePreview());
        assertEquals(AlertSeverity.WARNING, one.getSeverity());

        first.setInstance(null);
        first.setProductInstance(null);
        // With no instance, the database fills {0}. With no product instance, only the product
        // name is shown.
        assertEquals(" db1 is down (IxleriaMonitor)", new AlertMetric(metadata, Collections.singletonList(first)).getTitleMessage());

        AlertMetric several = new AlertMetric(metadata, Arrays.asList(first, alert("CRITICAL", "srv2", null, "Other", "x")));
        // With several alerts, the count comes first with the plural message, and the product
        // named is the first alert's, not Other.
        assertEquals("2 servers are down (IxleriaMonitor)", several.getTitleMessage());
        assertEquals("several", several.getTitlePreview());
        assertEquals(AlertSeverity.WARNING, several.getSeverity());

        AlertMetric none = new AlertMetric(metadata, Collections.<Alert>emptyList());
        // An empty list gives no title and INFO severity.
        assertNull(none.getTitleMessage());
        assertEquals(AlertSeverity.INFO, none.getSeverity());
    }

    private static Alert alert(String severity, String instance, String database, String product, String productInstance) {
        Alert alert = new Alert();
        alert.setSeverity(severity);
        alert.setInstance(instance);
        alert.setDatabase(database);
        alert.setProductName(product);
        alert.setProductInstance(productInstance);
        return alert;
    }
}
