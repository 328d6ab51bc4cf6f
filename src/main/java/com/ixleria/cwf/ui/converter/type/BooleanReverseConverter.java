/*
 * Negates a Boolean bean property for display, so any non-Boolean value, including null, shows as
 * false; writing back to the bean yields null.
 */
package com.ixleria.cwf.ui.converter.type;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class BooleanReverseConverter implements TypeConverter{

	@Override
	public Object coerceToUi(Object beanProp, Component comp) {
		if (beanProp == null || !(beanProp instanceof Boolean)) {
			return false;
		}
		return !((Boolean)beanProp);
	}

	@Override
	public Object coerceToBean(Object compAttr, Component comp) {
		return null;
	}

}
