/*
 * Shows true in a ZK binding only for a String with at least one character, so a lone space counts
 * as non-empty. Null and other types show false, and writing back yields null.
 */
package com.ixleria.cwf.ui.converter;

import com.google.common.base.Strings;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class StringNotEmptyBooleanConverter implements Converter {

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		return (value != null && (value instanceof String && !Strings.isNullOrEmpty((String) value)));
	}

}
