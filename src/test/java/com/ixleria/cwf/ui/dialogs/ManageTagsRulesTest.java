/*
 * Tests ManageTagsViewModel's tag-clash check and its role-based access flags without a page.
 * Private fields and methods are reached by reflection. set and call work on the test's own view
 * model. signIn works on a given view model after putting a user with the given permissions into
 * the security context. Every permission is on instance firstinstance, and the context is cleared
 * after each test.
 */
package com.ixleria.cwf.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.tags.Tag;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

/**
 * The tags page's rules that the browser does not reach: which tags clash, and which roles may
 * add, import and edit tags.
 */
public class ManageTagsRulesTest {

    /**
     * JUnit makes a new test object for each test, so each test starts with a fresh view model.
     */
    private final ManageTagsViewModel vm = new ManageTagsViewModel();

    @After
    public void signOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void localTagClashesWithGlobalNameOrEarlierLocalNameIgnoringCase() throws Exception {
        Tag global = tag("Production", "IxleriaDashboard");
        Tag local = tag("PRODUCTION", "IxleriaMonitor");
        Tag first = tag("Staging", "IxleriaInventory");
        Tag second = tag("staging", "IxleriaMonitor");
        Tag unique = tag("Web Servers", "IxleriaMonitor");
        set("globalTagMap", new HashMap<String, Tag>());
        // The local duplicate comes before the global tag in the list and is still flagged.
        call("checkIfThereAreConflicts", List.class, Arrays.asList(local, global, first, second, unique));

        assertTrue(local.isConflict());
        assertTrue(second.isConflict());
        // Ignoring case, a local tag clashes when it matches the global name or an earlier local
        // name. The first of two same-named local tags, and any unique name, stay unflagged.
        assertFalse(global.isConflict() || first.isConflict() || unique.isConflict());
        // Clashing tags are still kept in the list.
        assertEquals(5, vm.getTagList().size());
    }

    @Test
    public void onlyADashboardAdministratorWhoAdministersAProductMayImport() throws Exception {
        signIn(vm, permission("DashboardAdministrator", "IxleriaDashboard"), permission("ProductAdministrator", "IxleriaMonitor"));
        // A dashboard administrator who also administers a product sees import, add and delete.
        assertTrue(vm.getImportTagVisible() && vm.getAddTagVisible() && vm.getDeleteTagVisible());
        User user = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Instance names match ignoring case, and another instance of the same product gives no
        // admin right.
        assertTrue(user.isProductAdmin("IxleriaMonitor", "FIRSTINSTANCE"));
        assertFalse(user.isProductAdmin("IxleriaMonitor", "prod2"));

        ManageTagsViewModel productAdmin = signIn(new ManageTagsViewModel(), permission("ProductAdministrator", "IxleriaMonitor"));
        assertTrue(productAdmin.getAddTagVisible() && productAdmin.getIsReadonly());
        // A product administrator alone may add tags but sees the page read-only, with no import
        // or delete.
        assertFalse(productAdmin.getImportTagVisible() || productAdmin.getDeleteTagVisible());

        ManageTagsViewModel guest = signIn(new ManageTagsViewModel(), permission("ProductGuest", "IxleriaInventory"));
        // A guest gets no link, edit or add-resources access.
        assertFalse(guest.getIslinkVisible() || guest.getAllowTagEdit() || guest.getAddResourcesVisible());
    }

    private ManageTagsViewModel signIn(ManageTagsViewModel model, Permission... permissions) throws Exception {
        User user = new User();
        user.setPermissions(new ArrayList<Permission>(Arrays.asList(permissions)));
        // The token carries no authorities, only a principal that holds the permissions.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null));
        Method method = ManageTagsViewModel.class.getDeclaredMethod("setAdminAccessLinks");
        method.setAccessible(true);
        // Runs only after the authentication is in place, so the flags are set for this user.
        method.invoke(model);
        return model;
    }

    private static Permission permission(String role, String product) {
        Permission permission = new Permission();
        permission.setRole(role);
        permission.setProduct(product);
        // Every permission is on firstinstance, which the isProductAdmin checks depend on.
        permission.setInstanceName("firstinstance");
        return permission;
    }

    private static Tag tag(String name, String productName) {
        Product product = new Product();
        product.setName(productName);
        Tag tag = new Tag();
        tag.setName(name);
        tag.setProduct(product);
        return tag;
    }

    private void set(String field, Object value) throws Exception {
        Field f = ManageTagsViewModel.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(vm, value);
    }

    private void call(String name, Class<?> type, Object arg) throws Exception {
        // The method is looked up by its exact parameter type, so the caller passes List.class
        // rather than the argument's own class.
        Method method = ManageTagsViewModel.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(vm, arg);
    }
}
