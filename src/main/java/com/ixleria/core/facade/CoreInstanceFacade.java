package com.ixleria.core.facade;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.cwf.model.InstanceSearchRequest;

import java.util.List;

/**
 * The monitored instances, as the instance dialogs read them from the Core Services.
 */
public class CoreInstanceFacade {

    /** The instances that are not deleted. */
    public static List<CoreInstance> getCoreInstances() throws RestException {
        return getCoreInstances(false);
    }

    /** The instances, deleted ones too when asked. */
    public static List<CoreInstance> getCoreInstances(boolean includeDeleted) throws RestException {
        // Nothing is caught here, so a failed call reaches the dialog as a RestException;
        // DashboardViewFacade logs and returns defaults instead.
        return CoreRestClient.getInstance().getCoreInstances(includeDeleted);
    }

    public static List<CoreInstance> getFilteredInstances(InstanceSearchRequest request) throws RestException {
        return CoreRestClient.getInstance().getFilteredInstances(request);
    }
}
