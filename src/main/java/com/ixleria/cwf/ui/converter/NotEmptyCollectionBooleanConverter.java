/*
 * Shows true in a ZK binding when the value is a Collection with at least one item. Null,
 * non-Collection values and empty collections show false, and writing back yields null.
 */
package com.ixleria.cwf.ui.converter;

import java.util.Collection;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class NotEmptyCollectionBooleanConverter implements Converter {

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		return (value != null && (value instanceof Collection && !((Collection) value).isEmpty()));
	}

}
