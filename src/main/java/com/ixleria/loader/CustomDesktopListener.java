/*
 * Desktop initialiser: copies the currentProduct attribute of the request that creates a ZK
 * desktop onto that desktop. Page code can then read it after the request is gone.
 */
package com.ixleria.loader;

import com.ixleria.cwf.model.Product;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.util.DesktopInit;

public class CustomDesktopListener implements DesktopInit {

    @Override
    public void init(Desktop desktop, Object request) throws Exception {
    	// Assumes a servlet environment, since ZK passes the request as Object; a null attribute
    	// is stored as null.
    	HttpServletRequest req = (HttpServletRequest)(request);

    	// copy the product from the request onto the desktop
         Product currentProduct = (Product) req.getAttribute("currentProduct");

    	desktop.setAttribute("currentProduct", currentProduct);
    }
}
