/*
 * Holds what registering a product needs: its name and display name, the host and port of its
 * service, its version, and an administrator account with password used to sign in there. The
 * object has no checks of its own. The no-argument constructor plus setters and the all-fields
 * constructor are two ways to fill the same seven fields.
 */
package com.ixleria.cwf.model;

/**
 * A request to register a product with the service at host and port, signing in there as
 * administrator.
 */
public class AddProduct {

    /**
     * The product name; the display name is kept apart for showing.
     */
    private String name;
    private int servicePort;
    private String displayName;
    private String serviceHost;
    private String version;
    private String administrator;
    private String password;

    /**
     * Leaves the strings null and the port 0 until the setters fill them.
     */
    public AddProduct() {
    }

    /**
     * Arguments follow the field order with the port second. The two String pairs on either side
     * of it have the same type, so swapping, say, displayName and serviceHost still compiles.
     */
    public AddProduct(String name, int servicePort, String displayName, String serviceHost, String version,
            String administrator, String password) {
        this.name = name;
        this.servicePort = servicePort;
        this.displayName = displayName;
        this.serviceHost = serviceHost;
        this.version = version;
        this.administrator = administrator;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getServicePort() {
        return servicePort;
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAdministrator() {
        return administrator;
    }

    public void setAdministrator(String administrator) {
        this.administrator = administrator;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
