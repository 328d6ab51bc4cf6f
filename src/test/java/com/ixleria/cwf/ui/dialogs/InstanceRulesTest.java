/*
 * Tests two rules of the instance composers without the service. The signed-in user is put
 * straight into Spring Security's SecurityContextHolder and cleared after each test, so no
 * principal carries into the next one. filterInstances is fed instances built by the helpers. The
 * private setInstanceStatusCheckboxAccessibility is called by reflection once the selected
 * instance is set, and then each product's access flag is read.
 */
package com.ixleria.cwf.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.RestCoreInstance;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

/**
 * The rules of the instance dialogs that the browser tests do not reach: the managed filter of the
 * instances dialog, and which products' monitoring status a product user may change.
 */
public class InstanceRulesTest {

    @After
    public void signOut() {
        // The context is bound to the thread, so without clearing it the principal would stay for
        // the next test on that thread.
        SecurityContextHolder.clearContext();
    }

    @Test
    public void managedFilterSplitsInstancesByWhetherAProductMonitorsThem() {
        CoreInstance managed = instance(product(2));
        CoreInstance unmanaged = instance();
        List<CoreInstance> all = Arrays.asList(managed, unmanaged);
        InstanceDialogComposer composer = new InstanceDialogComposer();
        // An instance with at least one product counts as managed, and one with none as unmanaged.
        assertEquals(Collections.singletonList(managed), composer.filterInstances(all, true));
        assertEquals(Collections.singletonList(unmanaged), composer.filterInstances(all, false));
    }

    @Test
    public void aProductUserMayChangeOnlyTheStatusOfTheirProduct() throws Exception {
        Permission permission = new Permission();
        permission.setProductid(2);
        permission.setRole("ProductUser");
        User user = new User();
        user.setPermissions(Collections.singletonList(permission));
        // The authorities come from the user's own permissions.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));

        ManageInstancesComposer composer = new ManageInstancesComposer();
        Product theirs = product(2);
        Product other = product(3);
        composer.setSelectedInstance(instance(theirs, other));
        Method access = ManageInstancesComposer.class.getDeclaredMethod("setInstanceStatusCheckboxAccessibility");
        access.setAccessible(true);
        // Access is granted for product 2, where the user holds ProductUser, and refused for
        // product 3.
        access.invoke(composer);
        assertTrue(theirs.isUserHasAccess());
        assertFalse(other.isUserHasAccess());
    }

    private static Product product(int id) {
        Product product = new Product();
        product.setProductId(id);
        return product;
    }

    /**
     * Passing no products gives an empty list, which makes the instance unmanaged.
     */
    private static CoreInstance instance(Product... products) {
        RestCoreInstance instance = new RestCoreInstance();
        instance.setProducts(Arrays.asList(products));
        return instance;
    }
}
