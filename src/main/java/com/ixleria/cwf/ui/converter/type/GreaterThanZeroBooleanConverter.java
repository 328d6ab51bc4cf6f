/*
 * Maps a numeric bean property to true only when it is strictly positive. It tests boxed
 * primitives, atomic counters and arbitrary-precision types in turn. Null and any other type give
 * false, and the reverse direction yields null.
 */
package com.ixleria.cwf.ui.converter.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class GreaterThanZeroBooleanConverter implements TypeConverter{

	@Override
	public Object coerceToUi(Object beanProp, Component comp) {

		if (beanProp == null) {
			return false;
		}
		// getClass() on an object never returns a primitive class such as short.class, so here and
		// in the checks below only the instanceof test can match.
		if (short.class.equals(beanProp.getClass()) || beanProp instanceof Short) {
			return ((Short) beanProp).shortValue() > 0;
		}
		if (byte.class.equals(beanProp.getClass()) || beanProp instanceof Byte) {
			return ((Byte) beanProp).byteValue() > 0;
		}
		if (int.class.equals(beanProp.getClass()) || beanProp instanceof Integer) {
			return ((Integer) beanProp).intValue() > 0;
		}

		if (long.class.equals(beanProp.getClass()) || beanProp instanceof Long) {
			return ((Long) beanProp).longValue() > 0;
		}

		if (float.class.equals(beanProp.getClass()) || beanProp instanceof Float) {
			// A NaN Float or Double fails the comparison and gives false.
			return ((Float) beanProp) > 0F;
		}

		if (double.class.equals(beanProp.getClass()) || beanProp instanceof Double) {
			return ((Double) beanProp) > 0D;
		}
		if (beanProp instanceof AtomicInteger) {
			return ((AtomicInteger) beanProp).get() > 0;
		}
		if (beanProp instanceof AtomicLong) {
			return ((AtomicLong) beanProp).get() > 0L;
		}
		// compareTo ignores scale, so 0.00 counts as zero and 0.01 as positive.
		if (beanProp instanceof BigDecimal) {
			return ((BigDecimal) beanProp).compareTo(BigDecimal.ZERO) > 0;
		}
		if (beanProp instanceof BigInteger) {
			return ((BigInteger) beanProp).compareTo(BigInteger.ZERO) > 0;
		}
		return false;
	}

	@Override
	public Object coerceToBean(Object compAttr, Component comp) {
		return null;
	}

}
