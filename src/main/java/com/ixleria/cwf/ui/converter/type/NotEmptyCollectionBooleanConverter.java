/*
 * Gives true only for a non-null Collection holding at least one element, so null, other types and
 * empty collections all show false; write-back yields null.
 */
package com.ixleria.cwf.ui.converter.type;

import java.util.Collection;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class NotEmptyCollectionBooleanConverter implements TypeConverter {

	@Override
	public Object coerceToUi(Object beanProp, Component comp) {

		return beanProp != null && (beanProp instanceof Collection) && !((Collection<?>) beanProp).isEmpty(); // non null and non empty

	}

	@Override
	public Object coerceToBean(Object compAttr, Component comp) {
		return null;
	}

}
