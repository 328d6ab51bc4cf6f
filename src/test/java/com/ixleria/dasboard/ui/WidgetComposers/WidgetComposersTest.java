/*
 * Unit tests that build widget composers directly and check what they compute: the data URI (with
 * its count limit), a product row's alert text and icon, and a category row's total and chart
 * series. Each URI test sets a WidgetConfig on the composer through an anonymous subclass's
 * instance initializer. It then changes that config's settings map between calls. The static
 * helpers build the model objects, with severity counts always given in the order critical,
 * warning, info, ok.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import static org.junit.Assert.assertEquals;

import com.ixleria.cwf.model.AlertCategory;
import com.ixleria.cwf.model.AlertCounts;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.ProductsAlerts;
import com.ixleria.cwf.model.WidgetConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.zkoss.zul.CategoryModel;

/**
 * The widgets' data addresses and the rows and bars they compute from the data.
 */
public class WidgetComposersTest {

    @Test
    public void dataAddressCarriesTheLimitOrTenWhenItIsNoNumber() {
        final WidgetConfig categories = config("/alerts/categories");
        // The instance initializer assigns the inherited config field. The composer and the test
        // therefore share one WidgetConfig, and later edits to its settings map show up in the
        // next getDataURI call.
        AlertsByCategoryComposer composer = new AlertsByCategoryComposer() {
            {
                config = categories;
            }
        };
        // The URI is the product's rest URL "/rest/1" plus the data URI "/alerts/categories" plus
        // "?count=" and the Limit. A Limit that is not a number, such as "three", gives a count of
        // 10.
        categories.getSettingsMap().put("Limit", "3");
        assertEquals("/rest/1/alerts/categories?count=3", composer.getDataURI());
        categories.getSettingsMap().put("Limit", "three");
        assertEquals("/rest/1/alerts/categories?count=10", composer.getDataURI());

        // The counts widget's URI gets no count query, even though its config carries the same
        // product.
        final WidgetConfig counts = config("/alerts/counts");
        assertEquals("/rest/1/alerts/counts", new AlertCountsComposer() {
            {
                config = counts;
            }
        }.getDataURI());
    }

    @Test
    public void productRowNamesItsCountsBySeverityAndTheWorstIcon() {
        ProductsAlertsComposer composer = new ProductsAlertsComposer();
        // ProductsUIAlerts is an inner class, so it is created through a composer instance. With
        // counts 2 critical, 0 warning, 1 info and 3 ok, the zero warning count is left out of the
        // text, and the icon is "critical".
        ProductsAlertsComposer.ProductsUIAlerts row = composer.new ProductsUIAlerts(product(2, 0, 1, 3));
        assertEquals("2 critical, 3 OK, 1 info alerts", row.getAlerts());
        assertEquals("critical", row.getImageName());
        // With every count zero, the text becomes "0 alerts" and the icon falls back to "ok".
        ProductsAlertsComposer.ProductsUIAlerts quiet = composer.new ProductsUIAlerts(product(0, 0, 0, 0));
        assertEquals("0 alerts", quiet.getAlerts());
        assertEquals("ok", quiet.getImageName());
    }

    @Test
    public void categoryRowTotalsItsAlertsAndBarsOnlyTheSeveritiesItHas() {
        AlertCategory category = new AlertCategory();
        category.setCategory("Performance");
        category.setOccurrences(counts(2, 0, 0, 1));
        // The row's occurrences are 2 + 0 + 0 + 1 = 3. Its chart series hold only the two
        // severities with a non-zero count, as label keys.
        AlertsByCategoryComposer.UIAlertCategoty row = new AlertsByCategoryComposer().new UIAlertCategoty(category, 9);
        assertEquals(3, row.getOccurrences());
        // The series are copied into an ArrayList so that they compare by List equality, whatever
        // collection type getSeries returns.
        assertEquals(Arrays.asList("Labels.critical", "Messages.ok"), new ArrayList<Object>(((CategoryModel) row.getModel()).getSeries()));
    }

    /**
     * The product's rest URL set here is the "/rest/1" prefix that every expected data URI starts
     * with.
     */
    private static WidgetConfig config(String dataUri) {
        Product product = new Product();
        product.setRestUrl("/rest/1");
        WidgetConfig config = new WidgetConfig();
        config.setProduct(product);
        config.setDataURI(dataUri);
        return config;
    }

    private static ProductsAlerts product(int critical, int warning, int info, int ok) {
        ProductsAlerts alerts = new ProductsAlerts();
        alerts.setCritical(critical);
        alerts.setWarning(warning);
        alerts.setInfo(info);
        alerts.setOk(ok);
        return alerts;
    }

    private static AlertCounts counts(int critical, int warning, int info, int ok) {
        AlertCounts counts = new AlertCounts();
        counts.setCritical(critical);
        counts.setWarning(warning);
        counts.setInfo(info);
        counts.setOk(ok);
        return counts;
    }
}
