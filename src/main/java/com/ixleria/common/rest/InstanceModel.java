package com.ixleria.common.rest;

import com.ixleria.cwf.model.RestCoreInstance;

import java.util.List;

/**
 * One instance picker row in the tag dialog: the instances it offers and the one picked.
 */
public class InstanceModel {

    private List<RestCoreInstance> instances;
    /**
     * Null until the user picks an instance.
     */
    private RestCoreInstance selectedInstance;

    /**
     * Keeps the caller's list itself, so changes to that list show in the picker.
     */
    public InstanceModel(List<RestCoreInstance> instances) {
        this.instances = instances;
    }

    public List<RestCoreInstance> getInstances() {
        return instances;
    }

    public void setInstances(List<RestCoreInstance> instances) {
        this.instances = instances;
    }

    public RestCoreInstance getSelectedInstance() {
        return selectedInstance;
    }

    public void setSelectedInstance(RestCoreInstance selectedInstance) {
        this.selectedInstance = selectedInstance;
    }
}
