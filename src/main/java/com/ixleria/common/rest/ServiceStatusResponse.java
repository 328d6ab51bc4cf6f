package com.ixleria.common.rest;

import java.util.List;

/**
 * The Core Services' answer to a status request: the state of each of its parts.
 */
public class ServiceStatusResponse {

    private List<ServiceStatus> serviceStatuses;

    public List<ServiceStatus> getServiceStatuses() {
        return serviceStatuses;
    }

    public void setServiceStatuses(List<ServiceStatus> serviceStatuses) {
        this.serviceStatuses = serviceStatuses;
    }

    /**
     * The dashboard can run when every part of the Core Services is running.
     */
    public boolean canRun() {
        // A missing list counts as all running, and so does an empty one.
        if (serviceStatuses != null) {
            for (ServiceStatus status : serviceStatuses) {
                // A null state is not RUNNING, so it also stops the dashboard.
                if (status.getState() != ServiceStatus.State.RUNNING) {
                    return false;
                }
            }
        }
        return true;
    }
}
