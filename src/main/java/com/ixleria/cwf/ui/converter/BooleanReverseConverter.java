/*
 * Negates a Boolean for a zkplus databinding TypeConverter. Null or any non-Boolean shows as
 * false, and writing back always yields null.
 */
package com.ixleria.cwf.ui.converter;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class BooleanReverseConverter implements TypeConverter {
	@Override
	public Object coerceToBean(Object value, Component component) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component) {
		if (value != null && (value instanceof Boolean)) {
			return !((Boolean) value);
		}
		return false;
	}
}
