/*
 * Holds a dashboard account with its type, enabled flag, permission list and, after sign-in, the
 * Core Services token and its expiry. The same object is the Spring Security principal:
 * getUsername maps to the account, getAuthorities turns the held roles into ROLE_ authorities, and
 * the account-status checks all pass. The role helpers scan the permission list. Dashboard roles
 * match on name alone, and product roles also match on product and instance name.
 */
package com.ixleria.core.user;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.userdetails.UserDetails;

/**
 * A dashboard user as the Core Services know it, and the Spring Security principal of a signed-in
 * session. After sign-in it carries the token that every Core Services call presents, valid until
 * expiryTime.
 */
public class User implements UserDetails {

    private static final long serialVersionUID = 1L;

    private int id;
    private String account;
    private String displayName;
    private String userType;
    /**
     * Defaults to true, so a user built without calling setEnabled can sign in; Spring Security
     * reads it through isEnabled.
     */
    private boolean enabled = true;
    /**
     * Starts empty rather than null, so a new user answers false to every role check and gets no
     * authorities.
     */
    private List<Permission> permissions = new ArrayList<Permission>();
    private String token;
    private Date expiryTime;
    private boolean disAllowPermissionUpdates;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** DOMAIN\name. */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Date expiryTime) {
        this.expiryTime = expiryTime;
    }

    public boolean isDisAllowPermissionUpdates() {
        return disAllowPermissionUpdates;
    }

    public void setDisAllowPermissionUpdates(boolean disAllowPermissionUpdates) {
        this.disAllowPermissionUpdates = disAllowPermissionUpdates;
    }

    /** The sign-in name is the account. */
    @Override
    @JsonIgnore
    public String getUsername() {
        return account;
    }

    @JsonIgnore
    public void setUsername(String username) {
        this.account = username;
    }

    @JsonIgnore
    public boolean isTokenExpired() {
        // A missing expiry counts as expired. Because after is strict, a token whose expiry equals
        // the current instant is already expired: an expiry of 10:00:00.000 checked at
        // 10:00:00.000 gives true.
        return expiryTime == null || !expiryTime.after(new Date());
    }

    @JsonIgnore
    public boolean isCoreAdmin() {
        // Matches the role name exactly, on whatever product it is held; "ProductAdministrator"
        // does not count.
        return hasRole("DashboardAdministrator");
    }

    @JsonIgnore
    public boolean isCoreGuest() {
        return hasRole("DashboardGuest");
    }

    public boolean isProductAdmin(String productName, String instanceName) {
        // productName and instanceName must not be null, since equals is called on them. The
        // product match is case-sensitive and the instance match is not, so "PROD01" matches a
        // permission on "prod01".
        return hasRole("ProductAdministrator", productName, instanceName);
    }

    public boolean isProductGuest(String productName, String instanceName) {
        return hasRole("ProductGuest", productName, instanceName);
    }

    public boolean isProductUser(String productName, String instanceName) {
        return hasRole("ProductUser", productName, instanceName);
    }

    private boolean hasRole(String role) {
        for (Permission permission : permissions) {
            if (role.equals(permission.getRole())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasRole(String role, String productName, String instanceName) {
        for (Permission permission : permissions) {
            if (role.equals(permission.getRole()) && productName.equals(permission.getProduct())
                    && instanceName.equalsIgnoreCase(permission.getInstanceName())) {
                return true;
            }
        }
        return false;
    }

    /** One authority per role held, e.g. ROLE_DashboardAdministrator. */
    @Override
    @JsonIgnore
    public GrantedAuthority[] getAuthorities() {
        // The LinkedHashSet drops repeated roles and keeps first-seen order. ProductUser on two
        // instances plus DashboardGuest gives two authorities, ROLE_ProductUser then
        // ROLE_DashboardGuest.
        Set<String> roles = new LinkedHashSet<String>();
        for (Permission permission : permissions) {
            roles.add("ROLE_" + permission.getRole());
        }
        // Sized after de-duplication, so the array has no null slots.
        GrantedAuthority[] authorities = new GrantedAuthority[roles.size()];
        int i = 0;
        for (String role : roles) {
            authorities[i++] = new GrantedAuthorityImpl(role);
        }
        return authorities;
    }

    /** The password stays with the Core Services; the session holds the token instead. */
    @Override
    @JsonIgnore
    public String getPassword() {
        // Null because sign-in never checks a password held here; the Core Services do that, and
        // the token stands in afterwards.
        return null;
    }

    @Override
    @JsonIgnore
    public boolean isAccountNonExpired() {
        // Only the enabled flag can turn the account away; expiry, locking and credential age are
        // not tracked on this object.
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isCredentialsNonExpired() {
        return true;
    }
}
