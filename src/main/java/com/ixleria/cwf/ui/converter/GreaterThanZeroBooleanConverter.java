/*
 * Tells a ZK binding whether a numeric value is strictly positive by testing boxed primitives,
 * then atomic counters, then arbitrary-precision numbers, each against zero. Null shows as false,
 * and a value written back from the UI becomes null.
 */
package com.ixleria.cwf.ui.converter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.zk.ui.Component;

public class GreaterThanZeroBooleanConverter implements Converter {

	@Override
	public Object coerceToBean(Object value, Component component, BindContext binding) {
		return null;
	}

	@Override
	public Object coerceToUi(Object value, Component component, BindContext binding) {
		if (value == null) {
			return false;
		}
		if (short.class.equals(value.getClass()) || value instanceof Short) {
			return ((Short) value) > 0;
		}

		if (byte.class.equals(value.getClass()) || value instanceof Byte) {
			return ((Byte) value) > 0;
		}

		if (int.class.equals(value.getClass()) || value instanceof Integer) {
			return ((Integer) value) > 0;
		}

		if (long.class.equals(value.getClass()) || value instanceof Long) {
			return ((Long) value) > 0;
		}

		if (float.class.equals(value.getClass()) || value instanceof Float) {
			// A NaN float or double compares false against zero, so NaN shows as false.
			return ((Float) value) > 0;
		}

		if (double.class.equals(value.getClass()) || value instanceof Double) {
			return ((Double) value) > 0;
		}

		if (value instanceof AtomicInteger) {
			return ((AtomicInteger) value).get() > 0;
		}

		if (value instanceof AtomicLong) {
			return ((AtomicLong) value).get() > 0;
		}

		// compareTo ignores scale, so 0.00 counts as zero and 0.01 as positive.
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).compareTo(BigDecimal.ZERO) > 0;
		}

		if (value instanceof BigInteger) {
			return ((BigInteger) value).compareTo(BigInteger.ZERO) > 0;
		}
		// Types not listed above, including any other Number subclass, fall through to false.
		return false;
	}

}
