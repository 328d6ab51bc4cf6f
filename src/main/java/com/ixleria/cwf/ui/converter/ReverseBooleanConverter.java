/*
 * Negates a Boolean for a ZK MVVM binding, so true shows as false and false as true. Null or any
 * non-Boolean also shows as false, and writing back yields null.
 */
package com.ixleria.cwf.ui.converter;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class ReverseBooleanConverter implements Converter {

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		if (value != null && (value instanceof Boolean)) {
			return !((Boolean) value);
		}
		return false;
	}

}
