/*
 * Shows true for null, for a non-List value or for an empty List, and false only for a List with
 * at least one element; write-back yields null.
 */
package com.ixleria.cwf.ui.converter.type;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class ListEmptyBooleanConverter implements TypeConverter{

	@Override
	public Object coerceToUi(Object beanProp, Component comp) {
		
		if (beanProp != null && (beanProp instanceof List) && (beanProp != null && !((List<?>)beanProp).isEmpty())) {
			return false;
		}
		return true;
	}


	@Override
	public Object coerceToBean(Object compAttr, Component comp) {
		return null;
	}

}
