/*
 * Drives user administration through the inherited client and UserFacade, and checks each result
 * by reading users back from the service. Each test signs in as administrator first. Whoever is
 * signed in when a call runs is the one the service acts for, so onlyAnAdministratorDeletesUsers
 * switches sign-in between two identical deletes. Registrations that must fail are declared
 * through the expected exception. createUser builds the request for a domain account, and user
 * finds a listed user by id, failing the test when none matches.
 */
package com.ixleria.common.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.facade.UserFacade;
import com.ixleria.core.user.CreateUser;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.core.user.UserAlreadyExistException;
import com.ixleria.core.user.UserDoesNotExistException;
import com.ixleria.core.user.UserHasNoActiveDirectoryAccess;
import com.ixleria.cwf.model.UpdateUser;
import com.ixleria.cwf.model.UpdateUserPermissions;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Users, their permissions and the directory checks on registration; licences and roles.
 */
public class UsersAndLicensesTest extends CoreServicesTestBase {

    @Test
    public void directoryAccountBecomesUserWithPermission() throws Exception {
        signInAsAdmin();
        // The doubled backslash in the literal is a single backslash between domain and account
        // name. The returned id is reused for the permission and for the look-ups below.
        int id = client.createUser(createUser("IXLERIA\\asmith")).getUserID();
        Permission permission = new Permission();
        permission.setUserid(id);
        permission.setProductid(3);
        // These product and role ids must grant product-admin rights on IxleriaInventory's
        // firstinstance in the service's data, as the assertion after the look-up expects.
        permission.setRoleid(3);
        client.assignPermission(permission);
        User created = user(client.getUsersWithPermission(), id);
        assertEquals("Anna Smith", created.getDisplayName());
        assertTrue(created.isProductAdmin("IxleriaInventory", "firstinstance"));
        // the new user signs in with the directory password
        assertEquals(id, client.signIn("asmith", "asmith123").getId());
    }

    @Test(expected = UserAlreadyExistException.class)
    public void registeredAccountIsDuplicate() throws Exception {
        signInAsAdmin();
        // The account differs only in letter case from the registered jdoe, and it is still
        // expected to count as a duplicate.
        client.createUser(createUser("ixleria\\JDOE"));
    }

    @Test(expected = UserDoesNotExistException.class)
    public void unknownAccountDoesNotExist() throws Exception {
        signInAsAdmin();
        client.createUser(createUser("IXLERIA\\nobody"));
    }

    @Test(expected = UserHasNoActiveDirectoryAccess.class)
    public void accountWithoutDirectoryAccessIsRefused() throws Exception {
        signInAsAdmin();
        client.createUser(createUser("IXLERIA\\contractor"));
    }

    @Test
    public void updateReplacesPermissionsAndDisables() throws Exception {
        signInAsAdmin();
        UpdateUserPermissions guest = new UpdateUserPermissions();
        guest.setProductId(1);
        guest.setRoleId(2);
        UpdateUser update = new UpdateUser();
        update.setPermissions(Collections.singletonList(guest));
        update.setIsEnabled(false);
        client.updateUser(2, update);
        User jdoe = user(client.getUsersWithPermission(), 2);
        assertFalse(jdoe.isEnabled());
        // A single permission afterwards shows that the update replaces the permission list
        // instead of adding to it.
        assertEquals(1, jdoe.getPermissions().size());
        assertTrue(jdoe.isCoreGuest());
    }

    @Test(expected = UserDoesNotExistException.class)
    public void updatingAnUnknownUserFails() throws Exception {
        signInAsAdmin();
        // An empty update is enough here, because the unknown id alone must make the call fail.
        client.updateUser(99, new UpdateUser());
    }

    @Test
    public void onlyAnAdministratorDeletesUsers() throws Exception {
        signInAsAdmin();
        List<User> users = client.getUsersWithPermission();
        // The user to delete is read while still signed in as administrator, before switching to
        // jdoe.
        User olduser = user(users, 3);
        signIn("jdoe", "jdoe123");
        try {
            UserFacade.deleteUsers(Collections.singletonList(olduser));
            // This is thrown inside the try but not caught by it, since only UnauthorizedException
            // is caught. A delete that succeeds therefore fails the test.
            throw new AssertionError("a plain user deleted a user");
        } catch (UnauthorizedException expected) {
        }
        signInAsAdmin();
        UserFacade.deleteUsers(Collections.singletonList(olduser));
        // Two users remain after the administrator removes one.
        assertEquals(2, client.getUsers().size());
    }

    @Test
    public void licencesAndRolesAreListed() throws Exception {
        signInAsAdmin();
        assertEquals("Trial", client.getLicense().get(2).getLicenseType());
        assertEquals("DashboardAdministrator", client.getRoles().get(0).getRoleName());
    }

    private static CreateUser createUser(String account) {
        CreateUser user = new CreateUser();
        user.setAccount(account);
        // The type code U marks a plain, unmonitored user account, as accountTypeCodes in
        // EditUserMVVMDialogTest shows.
        user.setType("U");
        return user;
    }

    /**
     * Linear search. An id missing from the list throws AssertionError, so the test fails with the
     * id in its message rather than with a null pointer later.
     */
    private static User user(List<User> users, int id) {
        for (User user : users) {
            if (user.getId() == id) {
                return user;
            }
        }
        throw new AssertionError("no user " + id);
    }
}
