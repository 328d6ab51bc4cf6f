/*
 * Holds one registered product instance: identity and version, where its web application and REST
 * service live, the connection the Core Services use, a status, and dialog row state. It is
 * Serializable and Cloneable. A clone gives a dialog its own copy whose selected and userHasAccess
 * flags can change without touching the original.
 */
package com.ixleria.cwf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * A registered product instance: where its web application lives (location, rootContext,
 * defaultPage), where its REST service answers (restUrl), and the connection the Core Services use
 * for it. Inside a monitored instance, status is the product's InstanceStatusIdentifier value
 * there. selected and userHasAccess belong to the dialogs that list products.
 */
public class Product implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * The numeric id; other requests carry product ids as Strings.
     */
    private int productId;
    private String name;
    private String version;
    private String instanceName;
    private String shortName;
    private String location;
    private String rootContext;
    private String defaultPage;
    private String restUrl;
    /**
     * The getter is getIsredirectable rather than isIsredirectable, so bean and JSON tools name
     * the property "isredirectable".
     */
    private boolean isredirectable;
    private String connectingUser;
    /**
     * Part of the serialized form like every non-transient field, so it goes wherever the object
     * is serialized.
     */
    private String connectionPassword;
    /**
     * 0 until set.
     */
    private int status;
    /**
     * Not transient, so it is serialized and cloned along with the rest.
     */
    private boolean selected;
    private boolean userHasAccess;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRootContext() {
        return rootContext;
    }

    public void setRootContext(String rootContext) {
        this.rootContext = rootContext;
    }

    public String getDefaultPage() {
        return defaultPage;
    }

    public void setDefaultPage(String defaultPage) {
        this.defaultPage = defaultPage;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = restUrl;
    }

    public boolean getIsredirectable() {
        return isredirectable;
    }

    public void setIsredirectable(boolean isredirectable) {
        this.isredirectable = isredirectable;
    }

    public String getConnectingUser() {
        return connectingUser;
    }

    public void setConnectingUser(String connectingUser) {
        this.connectingUser = connectingUser;
    }

    public String getConnectionPassword() {
        return connectionPassword;
    }

    public void setConnectionPassword(String connectionPassword) {
        this.connectionPassword = connectionPassword;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUserHasAccess() {
        return userHasAccess;
    }

    public void setUserHasAccess(boolean userHasAccess) {
        this.userHasAccess = userHasAccess;
    }

    /** The name never carries the instance; instanceName holds it. */
    @JsonIgnore
    public String getProductNameWithoutInstanceName() {
        // Returns name as it is; JsonIgnore keeps it out of the JSON.
        return name;
    }

    /**
     * Object.clone makes a shallow copy. Every field is a primitive or an immutable String, so the
     * copy shares nothing that can change: calling setSelected(true) on the clone leaves the
     * original false.
     */
    @Override
    public Product clone() {
        try {
            return (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, since the class implements Cloneable. Wrapping it unchecked
            // spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
