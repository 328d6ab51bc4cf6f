/*
 * Turns a bound Boolean into a localized caption: the show-alerts message for true and the
 * hide-alerts label for false. Null or non-Boolean input gives an empty string, and writing back
 * yields null.
 */
package com.ixleria.cwf.ui.converter.alerts;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class AlertsWidgetShowHideLabelConverter implements Converter {
	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		if (value != null && (value instanceof Boolean)) {
			return ELFunctions.getLabel(((Boolean) value) ? "Messages.show-alerts" : "Labels.hide-alerts");
		} else {
			return "";
		}
	}
}
