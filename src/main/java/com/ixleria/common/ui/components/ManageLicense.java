package com.ixleria.common.ui.components;

import com.ixleria.cwf.model.LicenseDetail;

import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Div;

/**
 * The detail panel of the licence dialog: its children show the fields of the licence bound as
 * "license" (@{license.productName}, ...) through the data binder it is given.
 */
public class ManageLicense extends Div {

    private static final long serialVersionUID = 1L;

    private AnnotateDataBinder binder;
    private LicenseDetail license;

    public void setAnnotateDataBinder(AnnotateDataBinder binder) {
        this.binder = binder;
    }

    public LicenseDetail getLicense() {
        return license;
    }

    /** Shows the licence; the binder must be set first. */
    public void setLicense(LicenseDetail license) {
        this.license = license;
        // Binds "license" to the new bean first, then reloads every binding so the children read
        // that bean rather than the old one.
        binder.bindBean("license", license);
        binder.loadAll();
    }
}
