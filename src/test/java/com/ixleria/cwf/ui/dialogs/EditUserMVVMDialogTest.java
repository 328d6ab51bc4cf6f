/*
 * Tests EditUserMVVMDialog outside a page and calls its commands directly against the service,
 * signed in as administrator. open builds the argument map that init reads: the operation and, for
 * edits, the user. Product rows (ProductRole) are checked for the roles offered once a product is
 * chosen and for the products offered to added rows. A loop over a radio group and a checkbox
 * collects the account type codes. In edit mode, Cancel is checked, as is an update that fails
 * after the service is stopped.
 */
package com.ixleria.cwf.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixleria.common.rest.CoreServicesTestBase;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Role;
import com.ixleria.cwf.ui.dialogs.EditUserMVVMDialog.Operation;
import com.ixleria.cwf.ui.dialogs.EditUserMVVMDialog.ProductRole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

/**
 * The rules of the add/edit user panel that the browser test does not take: the roles offered per
 * product, the products offered to further rows, the account type codes, and in edit mode Cancel
 * and a failed update.
 */
public class EditUserMVVMDialogTest extends CoreServicesTestBase {

    @Test
    public void rolesFollowTheChosenProductAndFurtherRowsOfferTheOtherProductNames() throws Exception {
        signInAsAdmin();
        EditUserMVVMDialog dialog = open(Operation.Add, null);
        ProductRole row = dialog.getProductRoles().get(0);
        // IxleriaMonitor appears twice, once for each instance.
        assertEquals("[IxleriaDashboard, IxleriaMonitor, IxleriaInventory, IxleriaMonitor]", names(row.getAllProducts()));

        row.setProduct(row.getAllProducts().get(0));
        // The dashboard product offers the dashboard roles.
        assertEquals("[DashboardAdministrator, DashboardGuest]", roleNames(row.getAllRoles()));
        row.setSelectedRole("DashboardGuest");
        row.setProduct(row.getAllProducts().get(1));
        assertEquals("[ProductAdministrator, ProductUser, ProductGuest]", roleNames(row.getAllRoles()));
        // Changing the product clears the chosen role and leaves the role box enabled.
        assertEquals("", row.getSelectedRole());
        assertFalse(row.isRoleToBeDisabled());
        row.setProduct(null);
        assertNull(row.getProduct());
        // IxleriaMonitor is chosen again so that the next row has a name to leave out.
        row.setProduct(row.getAllProducts().get(1));

        // products are told apart by name: the second instance of IxleriaMonitor is not offered again
        dialog.addMore();
        assertEquals("[IxleriaDashboard, IxleriaInventory]", names(dialog.getProductRoles().get(1).getAllProducts()));
    }

    @Test
    public void accountTypeCodes() throws Exception {
        signInAsAdmin();
        EditUserMVVMDialog dialog = open(Operation.Add, null);
        Radiogroup type = new Radiogroup();
        for (String value : new String[] {"User", "Group"}) {
            Radio radio = new Radio();
            radio.setValue(value);
            type.appendChild(radio);
        }
        Checkbox monitored = new Checkbox();
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // i / 2 picks User for i = 0 and 1 and Group for 2 and 3, while i % 2 turns monitored
            // off, then on. The four codes are therefore User, User monitored, Group, Group
            // monitored.
            type.setSelectedIndex(i / 2);
            monitored.setChecked(i % 2 == 1);
            dialog.assignUserType(monitored, type);
            // The user field is read directly, which works because the test shares the dialog's
            // package.
            codes.append(dialog.user.getType());
        }
        assertEquals("UNGM", codes.toString());
        assertFalse(dialog.getIsDisabled());
    }

    @Test
    public void editOffersTheProductsTheUserLacksAndCancelPutsTheUserBack() throws Exception {
        signInAsAdmin();
        // jdoe is the second user in the list.
        User jdoe = client.getUsersWithPermission().get(1);
        EditUserMVVMDialog dialog = open(Operation.Edit, jdoe);
        assertTrue(dialog.getEdit());
        Button addPermission = new Button();
        dialog.addPerm(addPermission);
        // Adding a row disables the add button.
        assertTrue(addPermission.isDisabled());
        assertEquals("[IxleriaDashboard, IxleriaMonitor]", names(dialog.getProductRoles().get(0).getAllProducts()));
        // The IxleriaMonitor offered is its prod2 instance.
        assertEquals("prod2", dialog.getProductRoles().get(0).getAllProducts().get(1).getInstanceName());

        dialog.setDisplayName("Someone else");
        dialog.setIsUserEnabled(false);
        dialog.getSelectedUser().setDisplayName("Someone else");
        // Cancel restores the name and the enabled flag both in the dialog and on the selected
        // user. It also drops the added rows, enables the add button again and sets getIsDisabled.
        dialog.discardChanges(null, addPermission);
        assertEquals("John Doe", dialog.getDisplayName());
        assertEquals("John Doe", dialog.getSelectedUser().getDisplayName());
        assertTrue(dialog.getIsUserEnabled());
        assertTrue(dialog.getProductRoles().isEmpty());
        assertFalse(addPermission.isDisabled());
        assertTrue(dialog.getIsDisabled());

        // an update that fails keeps the new row for the next try
        dialog.addPerm(addPermission);
        ProductRole row = dialog.getProductRoles().get(0);
        row.setProduct(row.getAllProducts().get(0));
        // Product and role are filled in so that the update has a permission to send.
        row.setRole(row.getAllRoles().get(1));
        // Stopping the service makes the update below fail.
        stopCoreServices();
        try {
            // The failure surfaces as a RuntimeException, which is caught so that the row count
            // can still be checked.
            dialog.update(null, null);
        } catch (RuntimeException noPageForTheMessage) {
        }
        // The new row is still there after the failed update.
        assertEquals(1, dialog.getProductRoles().size());
    }

    /**
     * Only the operation and, when a user is given, editUser go into the map. Add passes no user.
     */
    private static EditUserMVVMDialog open(Operation operation, User user) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("operation", operation);
        if (user != null) {
            map.put("editUser", user);
        }
        EditUserMVVMDialog dialog = new EditUserMVVMDialog();
        dialog.init(map);
        return dialog;
    }

    private static String names(List<Product> products) {
        return products.stream().map(Product::getName).collect(Collectors.toList()).toString();
    }

    private static String roleNames(List<Role> roles) {
        return roles.stream().map(Role::getRoleName).collect(Collectors.toList()).toString();
    }
}
