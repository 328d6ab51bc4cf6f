/*
 * Picks a localized column header for an alert grid from the first element of the bound
 * collection, using that alert's most specific non-empty scope; later elements never affect the
 * result. Empty, null or non-Collection input, or a non-Alert first element, gives an empty
 * string, and writing back yields null.
 */
package com.ixleria.cwf.ui.converter.alerts;

import com.google.common.base.Strings;
import com.ixleria.core.alerts.Alert;
import com.ixleria.server.web.ELFunctions;

import java.util.Collection;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class AlertMetricGridHeaderConverter implements Converter {
	
	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		if (value != null && (value instanceof Collection) && !((Collection) value).isEmpty()) {
			Object alertObject = ((Collection) value).iterator().next();
			if (alertObject != null && (alertObject instanceof Alert)) {
				Alert alert = ((Alert) alertObject);
				// An alert with both a table and a database set gets the tables header, because
				// the table test runs first.
				if (!Strings.isNullOrEmpty(alert.getTable())) {
					return ELFunctions.getLabel("Labels.tables");
				} else if (!Strings.isNullOrEmpty(alert.getDatabase())) {
					return ELFunctions.getLabel("Labels.databases");
				} else if (!Strings.isNullOrEmpty(alert.getInstance())) {
					return ELFunctions.getLabel("Labels.instances");
				} else {
					return ELFunctions.getLabel("Labels.objects");
				}
			} else {
				return "";
			}
		} else {
			return "";
		}
	}
}
