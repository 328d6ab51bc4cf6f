package com.ixleria.cwf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A widget that a dashboard can show: the page that renders it (packageURI), the product whose
 * REST service gives its data (product.restUrl + dataURI), whether it starts collapsed, and its
 * settings. Two configs are equal when their ids are.
 */
public class WidgetConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String packageURI;
    private String dataURI;
    private Product product;
    private boolean collapsed;
    private List<Setting> settings = new ArrayList<Setting>();
    private Map<String, String> settingsMap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageURI() {
        return packageURI;
    }

    public void setPackageURI(String packageURI) {
        this.packageURI = packageURI;
    }

    public String getDataURI() {
        return dataURI;
    }

    public void setDataURI(String dataURI) {
        this.dataURI = dataURI;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public void setSettings(List<Setting> settings) {
        this.settings = settings;
    }

    /**
     * The settings as a map, made once from the list and kept: the widgets change it in place and
     * read their changes back from it.
     */
    @JsonIgnore
    public Map<String, String> getSettingsMap() {
        // The map is built once only. Later changes to the settings list, or a setSettings call,
        // do not reach it. A null settings list makes this throw.
        if (settingsMap == null) {
            settingsMap = new HashMap<String, String>();
            for (Setting setting : settings) {
                // When a key repeats in the list, its last value wins.
                settingsMap.put(setting.getKey(), setting.getValue());
            }
        }
        return settingsMap;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone. Two configs with the same id but different names or settings
        // are equal, and a set keeps only the first one added.
        return o instanceof WidgetConfig && ((WidgetConfig) o).id == id;
    }

    @Override
    public int hashCode() {
        // This agrees with equals: equal ids give equal hashes.
        return id;
    }
}
