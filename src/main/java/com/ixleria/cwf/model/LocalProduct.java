/*
 * Holds an installed but unregistered product: name, display name, service host and port, and
 * administrator account. It has no version or password, so building an AddProduct from it takes
 * those from elsewhere.
 */
package com.ixleria.cwf.model;

/**
 * A product installed on this machine that is not registered yet, with the address of its service.
 */
public class LocalProduct {

    private String name;
    private String displayName;
    private String serviceHost;
    /**
     * 0 until set, as with AddProduct.
     */
    private int servicePort;
    /**
     * Only the account name; the password is not part of this object.
     */
    private String administrator;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getServiceHost() {
        return serviceHost;
    }

    public void setServiceHost(String serviceHost) {
        this.serviceHost = serviceHost;
    }

    public int getServicePort() {
        return servicePort;
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
    }

    public String getAdministrator() {
        return administrator;
    }

    public void setAdministrator(String administrator) {
        this.administrator = administrator;
    }
}
