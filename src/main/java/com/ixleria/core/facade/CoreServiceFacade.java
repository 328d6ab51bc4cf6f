package com.ixleria.core.facade;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.ServiceStatusResponse;

import java.io.IOException;

/**
 * Where the Core Services are and whether they can serve the dashboard.
 */
public class CoreServiceFacade {

    /** Reads the Core Services address from the settings again. */
    public static void refreshServiceBaseUrl() throws IOException {
        CoreRestClient.getInstance().refreshServiceBaseUrl();
    }

    public static String getServiceUrl() {
        return CoreRestClient.getInstance().getServiceUrl();
    }

    /**
     * Not caught, so a RestException means the status is unknown, which is not the same as
     * canRun() returning false.
     */
    public static ServiceStatusResponse getServiceStatus() throws RestException {
        return CoreRestClient.getInstance().getServiceStatus();
    }
}
