/*
 * Maps an AlertSeverity to a space-separated pair of style class names for a colored heart icon:
 * critical gives red, warning yellow, info gray and OK green. Writing back yields null.
 */
package com.ixleria.cwf.ui.converter.alerts;

import com.ixleria.cwf.ui.alerts.AlertSeverity;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class AlertsWidgetHeaderImageConverter implements Converter {
	public static final String OK_IMAGE = "img-healthcheck-heart img-healthcheck-heart-green";
	public static final String CRITICAL_IMAGE = "img-healthcheck-heart img-healthcheck-heart-red";
	public static final String WARNING_IMAGE = "img-healthcheck-heart img-healthcheck-heart-yellow";
	public static final String INFORMATIONAL_IMAGE = "img-healthcheck-heart img-healthcheck-heart-gray";

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		if (value != null && (value instanceof AlertSeverity)) {
			switch ((AlertSeverity) value) {
			case CRITICAL:
				return CRITICAL_IMAGE;
			case WARNING:
				return WARNING_IMAGE;
			case INFO:
				return INFORMATIONAL_IMAGE;
			case OK:
				return OK_IMAGE;
			// The NULL severity constant, and any other unlisted constant, reaches this default
			// and gets the gray informational heart.
			default:
				return INFORMATIONAL_IMAGE;
			}
		} else {
			// Null or a non-severity value gives an empty string.
			return "";
		}
	}
}
