/*
 * Composer for the licence-expired window. After ZK composes the window, it builds a data binder
 * on it and exposes the vendor website address as vendorWebsiteString. It then loads every binding
 * so annotated components show that address.
 */
package com.ixleria.server.web;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

public class LicenseExpired extends SelectorComposer<Window> {
    
    public static final String ZUL_URL = "/licenseExpired.zul";
    
    private static final long serialVersionUID = 1L;
    protected static final Logger logger = LoggerFactory.getLogger(LicenseExpired.class);
    
    protected AnnotateDataBinder binder;
    
    @Override
    public void doAfterCompose(Window window) throws Exception {
        super.doAfterCompose(window);
        
        binder = new AnnotateDataBinder(this.getSelf());
        
        binder.bindBean("vendorWebsiteString", "http://www.vendor.example");
        // Must follow bindBean; only loadAll pushes the bound value into the components.
        binder.loadAll();
    }
    
}
