/*
 * Reports to a ZK binding whether a List-bound value has no items, so an empty list or null gives
 * true and a one-item list gives false. Writing back yields null.
 */
package com.ixleria.cwf.ui.converter;

import java.util.List;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class ListEmptyBooleanConverter implements Converter {

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		// anything other than a non-empty list counts as empty
		return !(value != null && (value instanceof List && (value != null && !((List) value).isEmpty())));
	}

}
