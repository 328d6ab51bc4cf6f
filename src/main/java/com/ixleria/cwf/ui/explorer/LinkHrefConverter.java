/*
 * Turns a bound DetailsViewInstance into a relative details-view link, so id 7 gives
 * "/detailsview?id=7". Any other value, or null, yields an empty string.
 */
package com.ixleria.cwf.ui.explorer;

import com.ixleria.core.instances.DetailsViewInstance;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class LinkHrefConverter implements TypeConverter {

    @Override
    public Object coerceToUi(Object obj, Component comp) {
        if (obj != null && obj instanceof DetailsViewInstance) {
            DetailsViewInstance instance = (DetailsViewInstance) obj;
            return "/detailsview?id=" + instance.getId();
        } else {
            return "";
        }
    }

    @Override
    public Object coerceToBean(Object value, Component comp) {
        // One-way only: values from the UI are never converted back.
        return null;
    }

}
