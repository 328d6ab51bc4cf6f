package com.ixleria.core.facade;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.UnauthorizedException;
import com.ixleria.core.user.User;

import java.util.List;

/**
 * User changes that take more than one Core Services call.
 */
public class UserFacade {

    /** Deletes the users one by one; the first failure stops the rest. */
    public static void deleteUsers(List<User> users) throws RestException, UnauthorizedException {
        // Not atomic: users before the failing one stay deleted. An empty list makes no call.
        for (User user : users) {
            CoreRestClient.getInstance().deleteUser(user.getId());
        }
    }
}
