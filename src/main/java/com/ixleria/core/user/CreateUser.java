package com.ixleria.core.user;

/**
 * A request to register a user or group, and the Core Services' answer to it, which carries the
 * new user's id.
 */
public class CreateUser {

    /**
     * Left at zero in a request; the Core Services answer carries the new user's id here.
     */
    private int userID;
    private String account;
    private String displayName;
    /**
     * Only the one-letter codes listed on getType are expected.
     */
    private String type;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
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

    /** U user, N monitored user, G group, M monitored group. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
