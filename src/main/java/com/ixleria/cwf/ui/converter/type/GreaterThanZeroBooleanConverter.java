package com.ixleria.cwf.ui.converter.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * One-way converter that shows true only when a numeric property is strictly positive; null, zero,
 * negatives and unlisted types show false.
 */
public class GreaterThanZeroBooleanConverter implements TypeConverter{

	@Override
	public Object coerceToUi(Object beanProp, Component comp) {

		if (beanProp == null) {
			return false;
		}
		// Beans arrive boxed, so the primitive class checks never match; the instanceof test does
		// the work.
		if (short.class.equals(beanProp.getClass()) || beanProp instanceof Short) {
			Short result = ((Short)beanProp);
			return (result.shortValue() > 0) ? true: false;
		}
		if (byte.class.equals(beanProp.getClass()) || beanProp instanceof Byte) {
			Byte result = ((Byte)beanProp);
			return (result.byteValue() > 0) ? true: false;
		}
		if (int.class.equals(beanProp.getClass()) || beanProp instanceof Integer) {
			Integer result = ((Integer)beanProp);
			return (result.intValue() > 0) ? true: false;
		}

		if (long.class.equals(beanProp.getClass()) || beanProp instanceof Long) {
			Long result = ((Long)beanProp);
			return (result.longValue() > 0) ? true: false;
		}

		// NaN compares false against zero, so a NaN float or double displays as false.
		if (float.class.equals(beanProp.getClass()) || beanProp instanceof Float) {
			Float result = ((Float)beanProp);
			return (result > 0F) ? true: false;
		}

		if (double.class.equals(beanProp.getClass()) || beanProp instanceof Double) {
			Double result = ((Double)beanProp);
			return (result > 0D) ? true: false;
		}
		if (beanProp instanceof AtomicInteger) {
			AtomicInteger result = (AtomicInteger)beanProp; 
			return (result.get() > 0) ? true : false;
		}
		if (beanProp instanceof AtomicLong) {
			AtomicLong result = (AtomicLong)beanProp; 
			return (result.get() > 0L) ? true : false;
		}
		// compareTo ignores scale, so 0.00 counts as zero and 0.01 as positive.
		if (beanProp instanceof BigDecimal) {
			BigDecimal result = (BigDecimal)beanProp; 
			return (result.compareTo(BigDecimal.ZERO) > 0) ? true : false;
		}
		if (beanProp instanceof BigInteger) {
			BigInteger result = (BigInteger)beanProp; 
			return (result.compareTo(BigInteger.ZERO) > 0) ? true : false;
		}
		return false;
	}

	@Override
	public Object coerceToBean(Object compAttr, Component comp) {
		return null;
	}

}
