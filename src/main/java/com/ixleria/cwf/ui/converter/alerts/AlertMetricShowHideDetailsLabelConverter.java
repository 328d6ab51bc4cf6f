/*
 * Turns a bound Boolean into a localized toggle caption: true yields the hide-details label and
 * false the show-details label. Null or non-Boolean values give an empty string, and writing back
 * yields null.
 */
package com.ixleria.cwf.ui.converter.alerts;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class AlertMetricShowHideDetailsLabelConverter implements Converter {
	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		if (value != null && (value instanceof Boolean)) {
			return ELFunctions.getLabel(((Boolean) value) ? "Labels.hide-details" : "Labels.show-details");
		} else {
			return "";
		}
	}
}
