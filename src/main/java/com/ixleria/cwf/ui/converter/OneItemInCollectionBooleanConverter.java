/*
 * Shows true in a ZK binding only for a Collection of exactly one item, so empty or two-item
 * collections, null and other types show false. Writing back yields null.
 */
package com.ixleria.cwf.ui.converter;

import java.util.Collection;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class OneItemInCollectionBooleanConverter implements Converter {

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		return (value != null && (value instanceof Collection && ((Collection) value).size() == 1));
	}

}
