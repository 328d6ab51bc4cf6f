/*
 * Maps an AlertSeverity to the path of a 48x48 status image for a ZK binding. Null or non-severity
 * input gives an empty string, and writing back yields null.
 */
package com.ixleria.cwf.ui.converter.alerts;

import com.ixleria.cwf.ui.alerts.AlertSeverity;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class AlertsWidgetSeverityImageConverter implements Converter {
	public static final String CRITICAL_IMAGE = "/images/status-critical-48x48.png";
	public static final String WARNING_IMAGE = "/images/status-warning-48x48.png";
	public static final String INFORMATIONAL_IMAGE = "/images/status-information-48x48.png";
	public static final String OK_IMAGE = "/images/status-ok-48x48.png";

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		if (value != null && (value instanceof AlertSeverity)) {
			switch ((AlertSeverity) value) {
			// The NULL severity constant falls through to the critical image, as does any unlisted
			// constant through the default, so only WARNING, INFO and OK get other images.
			case NULL:
			case CRITICAL:
				return CRITICAL_IMAGE;
			case WARNING:
				return WARNING_IMAGE;
			case INFO:
				return INFORMATIONAL_IMAGE;
			case OK:
				return OK_IMAGE;
			default:
				return CRITICAL_IMAGE;
			}
		} else {
			return "";
		}
	}
}
