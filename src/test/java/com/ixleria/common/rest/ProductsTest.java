/*
 * Covers product management through CoreRestClient against the local services: the product lists,
 * tab order, registering a local product, updates, unregistering, and migration to another
 * dashboard. The helpers build the Setting and AddProduct arguments and reduce results to id
 * lists. In the service's data the dashboard is product 1 and four products are registered, so a
 * newly registered one lands fifth.
 */
package com.ixleria.common.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.cwf.model.AddProduct;
import com.ixleria.cwf.model.InstanceAlreadyExistsException;
import com.ixleria.cwf.model.LocalProduct;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Setting;
import com.ixleria.cwf.model.UpdateProduct;

import coreservice.CoreServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.security.BadCredentialsException;

/**
 * Registered and local products: listing, tab order, registration, updates, removal, migration.
 */
public class ProductsTest extends CoreServicesTestBase {

    @Test
    public void productListIsOpenAndStartsWithTheDashboard() throws Exception {
        // No sign-in has happened yet, so getProducts must answer without a token. The second
        // product's REST URL carries the port the base class got from starting on port 0.
        List<Product> products = client.getProducts();
        assertEquals("IxleriaDashboard", products.get(0).getName());
        assertTrue(products.get(1).getRestUrl().startsWith("http://127.0.0.1:" + CoreServices.getPort() + "/"));
        signInAsAdmin();
        // Looking up the dashboard by name, version and instance name gives the same id as the
        // first listed product.
        assertEquals(products.get(0).getProductId(),
                client.getProductInstances("IxleriaDashboard", "3.1.0.2", "firstinstance").get(0).getProductId());
    }

    @Test
    public void tabOrderOrdersAllProductsUntilReset() throws Exception {
        signInAsAdmin();
        // Each Setting's key is a product id and its value a tab position: product 2 goes to 4 and
        // product 3 to 3. Product 4 fills slot 2, giving 1, 4, 3, 2, and resetTabOrder restores id
        // order.
        client.updateTabOrder(Arrays.asList(setting("2", "4"), setting("3", "3")));
        assertEquals(Arrays.asList(1, 4, 3, 2), ids(client.getAllProducts()));
        client.resetTabOrder();
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(client.getAllProducts()));
    }

    @Test
    public void registeringALocalProductChecksItsAdministrator() throws Exception {
        signInAsAdmin();
        // Registration checks the administrator's password: "wrong" gives 401, "audit-pw" gives
        // 200. The product then appears fifth and leaves the local list, and registering it a
        // second time gives 400.
        LocalProduct audit = client.getLocalProducts().get(0);
        assertEquals("IxleriaAudit", audit.getName());
        assertEquals(401, client.registerProduct(add(audit, "wrong")).getHttpReturnCode());
        assertEquals(200, client.registerProduct(add(audit, "audit-pw")).getHttpReturnCode());
        assertEquals("IxleriaAudit", client.getProducts().get(4).getName());
        assertFalse(client.getLocalProducts().stream().anyMatch(l -> l.getName().equals("IxleriaAudit")));
        assertEquals(400, client.registerProduct(add(audit, "audit-pw")).getHttpReturnCode());
    }

    @Test
    public void updateChecksConnectionPasswordAndInstanceName() throws Exception {
        // A wrong connection password makes updateSpecificProduct throw BadCredentialsException,
        // not return a status. The update object is reused, so the third call still carries the
        // good password and short name, and its instance name PROD2 makes it throw
        // InstanceAlreadyExistsException.
        signInAsAdmin();
        UpdateProduct update = new UpdateProduct();
        update.setShortName("Monitor One");
        update.setConnectionPassword("wrong");
        try {
            client.updateSpecificProduct(2, update);
            fail();
        } catch (BadCredentialsException expected) {
        }
        update.setConnectionPassword("monitor-pw");
        assertEquals("Monitor One", client.updateSpecificProduct(2, update).getResultObject().getShortName());
        update.setInstanceName("PROD2");
        try {
            client.updateSpecificProduct(2, update);
            fail();
        } catch (InstanceAlreadyExistsException expected) {
        }
    }

    @Test
    public void unregisterKeepsTheDashboard() throws Exception {
        // Unregistering product 1, the dashboard, throws RestException. Product 4 can be removed,
        // leaving ids 1, 2, 3.
        signInAsAdmin();
        try {
            client.unRegisterSpecifiedProduct(1);
            fail();
        } catch (RestException expected) {
        }
        client.unRegisterSpecifiedProduct(4);
        assertEquals(Arrays.asList(1, 2, 3), ids(client.getProducts()));
        // its tags go with it
        assertTrue(client.getAllTags().stream().noneMatch(t -> t.getProduct().getProductId() == 4));
    }

    @Test
    public void migrationNeedsAReachableDashboard() throws Exception {
        // The last argument 1 is answered with UnableToMigrate. With 2 and port 1 the answer is
        // DashboardUnreachable. With 2 and the service's own port the call returns 200, and the
        // second product's location becomes that service's address.
        signInAsAdmin();
        assertEquals("UnableToMigrate", client.migrateCurrentProduct("127.0.0.1", 1, "u", "p", 1).getMessage());
        assertEquals("DashboardUnreachable", client.migrateCurrentProduct("127.0.0.1", 1, "u", "p", 2).getMessage());
        assertEquals(200, client.migrateCurrentProduct("127.0.0.1", CoreServices.getPort(), "u", "p", 2).getHttpReturnCode());
        assertEquals("http://127.0.0.1:" + CoreServices.getPort(), client.getProducts().get(1).getLocation());
    }

    /**
     * Key and value stay strings, as the tab-order call takes them.
     */
    private static Setting setting(String key, String value) {
        Setting setting = new Setting();
        setting.setKey(key);
        setting.setValue(value);
        return setting;
    }

    /**
     * Copies name, port, display name, host and administrator from the local product, passing null
     * fifth and the password last; the constructor's argument order must be kept.
     */
    private static AddProduct add(LocalProduct local, String password) {
        return new AddProduct(local.getName(), local.getServicePort(), local.getDisplayName(), local.getServiceHost(),
                null, local.getAdministrator(), password);
    }

    /**
     * Product ids in list order, so assertions check order as well as membership.
     */
    private static List<Integer> ids(List<Product> products) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Product product : products) {
            ids.add(product.getProductId());
        }
        return ids;
    }
}
