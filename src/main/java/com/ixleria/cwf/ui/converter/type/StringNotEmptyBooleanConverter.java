/*
 * Gives true only for a String with at least one character, and whitespace-only strings count as
 * non-empty. Null, non-String values and the empty string give false, and write-back yields null.
 */
package com.ixleria.cwf.ui.converter.type;

import com.google.common.base.Strings;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class StringNotEmptyBooleanConverter implements TypeConverter{

	@Override
	public Object coerceToUi(Object beanProp, Component comp) {
		
		return (beanProp != null && beanProp instanceof String && !Strings.isNullOrEmpty((String)beanProp)); //String is non-null && non-empty
	}

	@Override
	public Object coerceToBean(Object compAttr, Component comp) {
		return null;
	}

}
