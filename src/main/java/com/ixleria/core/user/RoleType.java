package com.ixleria.core.user;

/**
 * The kind of a role, whichever product it is on: "DashboardAdministrator" and
 * "ProductAdministrator" are both Administrator.
 */
public enum RoleType {
    Administrator, User, Guest;

    /**
     * The type that the role name ends with, or null for a name that ends with none.
     */
    public static RoleType getRoleType(String role) {
        for (RoleType type : values()) {
            // Matches by suffix, so any product prefix is ignored. A null role throws
            // NullPointerException. Only a role ending in none of the three names gives null.
            if (role.endsWith(type.name())) {
                return type;
            }
        }
        return null;
    }
}
