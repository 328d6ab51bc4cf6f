package com.ixleria.cwf.ui.converter;

import com.ixleria.core.instances.InstanceStatusIdentifier;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

/**
 * Shows the monitoring status of a product on an instance as a check box: checked when Managed;
 * unchecked stores Unmanaged.
 */
public class ManagedStatusBooleanConverter implements Converter {

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		// Only Boolean.TRUE maps to Managed. False and null both store Unmanaged.
		return Boolean.TRUE.equals(value) ? InstanceStatusIdentifier.Managed.getValue()
				: InstanceStatusIdentifier.Unmanaged.getValue();
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		// Any value other than Managed's, null included, shows unchecked.
		return value != null && value.equals(InstanceStatusIdentifier.Managed.getValue());
	}

}
