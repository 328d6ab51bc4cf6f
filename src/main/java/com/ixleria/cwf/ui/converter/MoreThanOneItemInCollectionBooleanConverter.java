/*
 * Shows true in a ZK binding only for a Collection of two or more items, so a one-item list gives
 * false. Null and non-Collection values give false, and writing back yields null.
 */
package com.ixleria.cwf.ui.converter;

import java.util.Collection;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class MoreThanOneItemInCollectionBooleanConverter implements Converter {

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		return (value != null && (value instanceof Collection && ((Collection) value).size() > 1));
	}

}
