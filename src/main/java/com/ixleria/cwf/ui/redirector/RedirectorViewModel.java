/*
 * On init, builds the iframe path for the product whose id comes from the request's "id"
 * parameter. When that product is among those returned by the REST client, its location and root
 * context are added as query parameters.
 */
package com.ixleria.cwf.ui.redirector;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;

import java.util.List;

import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;

public class RedirectorViewModel {

    private String iframePath;

    public String getIframePath() {
        return iframePath;
    }

    public void setIframePath(String iframePath) {
        this.iframePath = iframePath;
    }

    @Init
    public void init() throws RestException {
        Execution exec = Executions.getCurrent();
        // A missing or non-numeric id makes parseInt throw, so init fails.
        int currentProductID = Integer.parseInt(exec.getParameter("id"));
        iframePath = "/redirector/" + currentProductID + "/cwf";
        for (Product product :
                loadProducts()) {
            if (product.getProductId() == currentProductID) {
                // For example, id 3 with a matching product gives
                // "/redirector/3/cwf?urlPath=<location>&rootContext=<rootContext>". With no match
                // the path stays bare.
                iframePath += "?urlPath=" + product.getLocation() + "&" + "rootContext" + "=" + product.getRootContext();
                break;
            }
        }
    }

    private List<Product> loadProducts() throws RestException {
        return CoreRestClient.getInstance().getProducts();
    }
}
